/*
 * Room entity for zip_item_order: each row ties one file name to its taskId.
 * ZipItemOrderDao.getByTaskId returns a task's rows sorted by orderNo, which gives back the order
 * of the files in the zip.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * The position (orderNo, from 0) of one file in a task's uploaded zip.
 */
@Entity(tableName = "zip_item_order")
public class ZipItemOrder {
    @PrimaryKey(autoGenerate = true)
    public long id;
    private long taskId;
    private String filename;
    private int orderNo;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
