/*
 * Writes canServe as the consent flag in Preferences off the main thread, then calls ok with the
 * caller's type unchanged.
 */
package com.garvinix.template.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvinix.template.Preferences;

import java.lang.ref.WeakReference;

/**
 * Stores the user's consent answer on a background thread.
 */
public class UpdateUserPreferencesTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    /**
     * Not used for the write; it is handed back as the ok value, so a type of 2 gives ok(2).
     */
    private int type;
    private boolean canServe;
    private TaskResponse response;

    public UpdateUserPreferencesTask(Context context, int type, boolean canServe, TaskResponse response) {
        contextRef = new WeakReference<>(context);
        this.type = type;
        this.canServe = canServe;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = contextRef.get();
        // With a collected context nothing is stored, yet ok is still called.
        if (context != null) {
            new Preferences(context).setUserAgreeConsent(canServe);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (response != null) response.ok(type);
    }
}
