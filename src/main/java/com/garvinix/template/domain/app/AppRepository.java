/*
 * Synchronously fetches a list of other apps for a given app, category and language from the
 * remote service, blocking the calling thread.
 */
package com.garvinix.template.domain.app;

import android.content.Context;

import com.garvinix.template.domain.RemoteDataSource;
import com.garvinix.template.utils.AppUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;

public class AppRepository {

    /**
     * Returns null if offline, if a socket to the API host can't open within a second, or on an
     * IOException.
     */
    public static List<App> fetchMoreApps(Context context, String app, String category, String language) {
        try {
            if (AppUtils.isNetworkAvailable(context) && AppUtils.isHostAvailable()) {
                Call<List<App>> call = RemoteDataSource.service.fetchMoreApps(app, category, language);
                return call.execute().body();
            }
        } catch (IOException e) {}
        return null;
    }

}
