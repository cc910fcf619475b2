/*
 * Holds one Room database per process in the file app_database and hands out its ItemDao.
 */
package com.garvinix.template;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.ItemDao;

/**
 * The user's liked items. One instance per process.
 */
@Database(entities = {Item.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static volatile AppDatabase INSTANCE;

    public abstract ItemDao itemDao();

    public static AppDatabase getDatabase(Context context) {
        // Double-checked locking on the volatile field means two first callers cannot both build a
        // database, and the application context keeps no activity alive.
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "app_database").build();
                }
            }
        }
        return INSTANCE;
    }
}
