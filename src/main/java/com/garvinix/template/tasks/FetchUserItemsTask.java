/*
 * Pairs a background read through ItemRepository.fetchUserItems with a main-thread callback: the
 * list goes to ok, and a failure goes to ko.
 */
package com.garvinix.template.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.ItemRepository;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Reads the items the user liked from the local database on a background thread.
 */
public class FetchUserItemsTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    private TaskResponse response;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground finishes.
     */
    private List<Item> list;

    public FetchUserItemsTask(Context context, TaskResponse response) {
        contextRef = new WeakReference<>(context);
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Context context = contextRef.get();
            if (context != null) {
                list = ItemRepository.fetchUserItems(context);
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (response != null) {
            // Null means the context was gone or the read threw; an empty list is a success and
            // goes to ok.
            if (list == null) response.ko();
            else response.ok(list);
        }
    }
}
