/*
 * Deletes the given item through ItemRepository.deleteUserItemById off the main thread, then
 * reports back through TaskResponse.
 */
package com.garvinix.template.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.ItemRepository;

import java.lang.ref.WeakReference;

/**
 * Removes the item from the user's liked items on a background thread.
 */
public class RemoveItemLikeTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    private Item item;
    private TaskResponse response;

    public RemoveItemLikeTask(Context context, Item item, TaskResponse response) {
        contextRef = new WeakReference<>(context);
        this.item = item;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = contextRef.get();
        if (context != null) {
            ItemRepository.deleteUserItemById(context, item);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // ok receives the string "ok" on every completion, even when the context was collected and
        // no delete ran; ko is never called.
        if (response != null) response.ok("ok");
    }
}
