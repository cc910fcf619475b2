/*
 * Room entity for a saved item: the id and icon are stored as columns, while the stats are held
 * only in memory.
 */
package com.garvinix.template.domain.item;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class Item {
    @PrimaryKey @NonNull
    public String _id;

    @ColumnInfo(name = "icon")
    public String icon;

    @Ignore
    public Social stats;
}
