/*
 * Room entity for the ocr_extra_file table: each row links one file, by name and path, to a
 * recognition task through taskId, with a free-text usage.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A file kept beside a recognition task, with what it is used for.
 */
@Entity(tableName = "ocr_extra_file")
public class OcrExtraFile {
    @PrimaryKey
    public long id;
    /**
     * The id of the Task row that owns this file.
     */
    private long taskId;
    private String filename;
    private String filePath;
    private String fileUsage;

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUsage() {
        return fileUsage;
    }

    public void setFileUsage(String fileUsage) {
        this.fileUsage = fileUsage;
    }
}
