/*
 * Declares the Room queries for ocr_extra_file rows: read all rows, one id or a set of ids, and
 * insert, update or delete by entity.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface OcrExtraFileDao {

    @Query("SELECT * FROM ocr_extra_file")
    List<OcrExtraFile> getAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM ocr_extra_file where id = :id")
    OcrExtraFile getById(long id);

    @Query("SELECT * FROM ocr_extra_file WHERE id IN (:ids)")
    List<OcrExtraFile> loadAllByIds(long[] ids);

    /**
     * Under the default conflict strategy, inserting an id that already exists aborts with a
     * constraint exception.
     */
    @Insert
    void insertAll(OcrExtraFile... extrafiles);

    @Update
    public void updateAll(OcrExtraFile... extrafiles);

    @Delete
    void delete(OcrExtraFile extrafiles);

}
