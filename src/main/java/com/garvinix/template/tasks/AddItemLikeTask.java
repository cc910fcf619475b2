/*
 * Background task that records a like. It first saves the item to the local database, then reports
 * a "likes" stat to the remote service, and finally tells the listener "ok".
 */
package com.garvinix.template.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.ItemRepository;

import java.lang.ref.WeakReference;

public class AddItemLikeTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    private String app;
    private Item item;
    private TaskResponse response;

    public AddItemLikeTask(Context context, String app, Item item, TaskResponse response) {
        contextRef = new WeakReference<>(context);
        this.app = app;
        this.item = item;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // If the context has been collected, nothing is saved or sent, yet onPostExecute still
        // reports ok.
        Context context = contextRef.get();
        if (context != null) {
            ItemRepository.addUserItem(context, app, item);
            ItemRepository.addItemStat(context, app, item._id, "likes");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread and reports success unconditionally, since the repository calls
        // return no status.
        if (response != null) response.ok("ok");
    }
}
