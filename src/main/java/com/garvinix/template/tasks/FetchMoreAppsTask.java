/*
 * Background task that loads the other-apps list for an app, category and language into a field.
 * On the UI thread it then hands that list to the listener or signals failure.
 */
package com.garvinix.template.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvinix.template.domain.app.App;
import com.garvinix.template.domain.app.AppRepository;

import java.lang.ref.WeakReference;
import java.util.List;

public class FetchMoreAppsTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    private String app;
    private String category;
    private String language;
    private TaskResponse response;
    private List<App> list;

    public FetchMoreAppsTask(Context context, String app, String category, String language, TaskResponse response) {
        contextRef = new WeakReference<>(context);
        this.category = category;
        this.language = language;
        this.app = app;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Catching every exception leaves list null, which onPostExecute turns into ko.
        try {
            Context context = contextRef.get();
            if (context != null) {
                list = AppRepository.fetchMoreApps(context, app, category, language);
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (response != null) {
            // Null covers a collected context, no network, an unreachable host, an error or an
            // empty response body; an empty list still counts as ok.
            if (list == null) response.ko();
            else response.ok(list);
        }
    }
}
