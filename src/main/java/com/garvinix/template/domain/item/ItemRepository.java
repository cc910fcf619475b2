/*
 * Item operations: remote calls fetch an app's items and bump per-item stats, while the user's own
 * items live in the local Room database. Each method blocks the calling thread.
 */
package com.garvinix.template.domain.item;

import android.content.Context;

import com.garvinix.template.AppDatabase;
import com.garvinix.template.domain.RemoteDataSource;
import com.garvinix.template.utils.AppUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;

public class ItemRepository {

    /**
     * Returns null when offline, when the host is unreachable or on an IOException.
     */
    public static List<Item> fetchAppItems(Context context, String app) {
        try {
            if (AppUtils.isNetworkAvailable(context) && AppUtils.isHostAvailable()) {
                Call<List<Item>> call = RemoteDataSource.service.fetchItems(app);
                return call.execute().body();
            }
        } catch (IOException e) {}
        return null;
    }

    public static List<Item> fetchUserItems(Context context) {
        return AppDatabase.getDatabase(context).itemDao().getAll();
    }

    public static void addUserItem(Context context, String app, Item item) {
        AppDatabase.getDatabase(context).itemDao().add(item);
    }

    /**
     * Sends a stat name such as "likes" or "views" for one item. The response body is read and
     * discarded, and failures are silently dropped.
     */
    public static void addItemStat(Context context, String app, String itemId, String stat) {
        try {
            if (AppUtils.isNetworkAvailable(context) && AppUtils.isHostAvailable()) {
                RemoteDataSource.service.addItemStat(app, itemId, stat).execute().body();
            }
        } catch (IOException e) {}
    }

    public static void deleteUserItemById(Context context, Item item) {
        AppDatabase.getDatabase(context).itemDao().delete(item);
    }

}
