/*
 * Loads the items of the given app through ItemRepository on a background thread. It then passes
 * the list to ok, or calls ko when no list came back.
 */
package com.garvinix.template.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.ItemRepository;

import java.lang.ref.WeakReference;
import java.util.List;

public class FetchAppItemsTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    private String app;
    private TaskResponse response;
    private List<Item> list;

    public FetchAppItemsTask(Context context, String app, TaskResponse response) {
        contextRef = new WeakReference<>(context);
        this.app = app;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Context context = contextRef.get();
            if (context != null) {
                // Any exception here is swallowed and leaves list null, which onPostExecute turns
                // into ko; a collected context does the same.
                list = ItemRepository.fetchAppItems(context, app);
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (response != null) {
            // An empty list still counts as a result and goes to ok.
            if (list == null) response.ko();
            else response.ok(list);
        }
    }
}
