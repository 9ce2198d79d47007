/*
 * Room entity for the task table, with one row per conversion task. TaskDao_Impl binds the columns
 * by position in a fixed order and reads them back by column name, so adding or renaming a field
 * means changing those statements and the converter together.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One conversion task as the app keeps it: the server's task id, the signed-in user, the result's
 * name, server path and saved path, the ability and FileTaskStatusEnum names, times in epoch
 * milliseconds, and the uploaded file.
 */
@Entity(tableName = "task")
public class Task {
    @PrimaryKey
    public long id;
    private String username;
    private String filename;
    private String targetPath;
    private String ability;
    /**
     * Stored as text, so FileTaskStatusEnum.valueOf(status) recovers the constant; a string that
     * is not one of the enum's names would make valueOf throw.
     */
    private String status;
    /**
     * getByUsername sorts on this value, largest first.
     */
    private long createTime;
    private long completeTime;
    private String savedPath;
    private long fileSize;
    private String originalFilePath;
    private int originalFileCount;

    /**
     * TaskDao_Impl reads and writes the public id field directly rather than going through these
     * accessors.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    public int getOriginalFileCount() {
        return originalFileCount;
    }

    public void setOriginalFileCount(int originalFileCount) {
        this.originalFileCount = originalFileCount;
    }
}
