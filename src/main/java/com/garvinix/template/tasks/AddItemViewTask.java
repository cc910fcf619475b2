/*
 * Background task that reports a "views" stat for an item to the remote service, then tells the
 * listener "ok" on the UI thread. Unlike a like, nothing is stored locally.
 */
package com.garvinix.template.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.ItemRepository;

import java.lang.ref.WeakReference;

public class AddItemViewTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    private String app;
    private Item item;
    private TaskResponse response;

    public AddItemViewTask(Context context, String app, Item item, TaskResponse response) {
        contextRef = new WeakReference<>(context);
        this.app = app;
        this.item = item;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The context is held weakly so the task doesn't keep an activity alive; if it is gone,
        // the stat is skipped but ok is still sent.
        Context context = contextRef.get();
        if (context != null) {
            ItemRepository.addItemStat(context, app, item._id, "views");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (response != null) response.ok("ok");
    }
}
