/*
 * Room data-access interface for saved items: adding an item whose id already exists overwrites
 * the stored row, and deletion matches rows by primary key.
 */
package com.garvinix.template.domain.item;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface ItemDao {

    @Insert(onConflict = REPLACE)
    void add(Item item);

    @Query("select * from item")
    List<Item> getAll();

    @Delete
    void delete(Item item);

}
