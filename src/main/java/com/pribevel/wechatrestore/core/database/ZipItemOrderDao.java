/*
 * Room data access for zip_item_order rows, which store the file order of each task's zip and read
 * it back.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ZipItemOrderDao {

    @Query("SELECT * FROM zip_item_order")
    List<ZipItemOrder> getAll();

    @Query("SELECT * FROM zip_item_order where id = :id")
    ZipItemOrder getById(long id);

    /**
     * Sorted by ascending orderNo, so the first element is the first zip entry; a task with no
     * rows gives an empty list.
     */
    @Query("SELECT * FROM zip_item_order where taskId = :taskId order by orderNo asc")
    List<ZipItemOrder> getByTaskId(long taskId);

    /**
     * Ids with no row are skipped, so the list can be shorter than the array.
     */
    @Query("SELECT * FROM zip_item_order WHERE id IN (:ids)")
    List<ZipItemOrder> loadAllByIds(long[] ids);

    @Insert
    void insertAll(ZipItemOrder... zipItemOrders);

    @Insert
    void insertAll(List<ZipItemOrder> zipItemOrders);

    @Update
    void updateAll(ZipItemOrder... zipItemOrders);

    /**
     * The row is matched by its primary key, id.
     */
    @Delete
    void delete(ZipItemOrder zipItemOrder);
}
