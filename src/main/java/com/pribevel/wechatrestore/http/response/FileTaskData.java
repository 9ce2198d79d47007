package com.pribevel.wechatrestore.http.response;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;

/**
 * A conversion task on the server: the uploaded file's name, the ability, its state, and where
 * its result lies under the download address (targetPath) once converted.
 */
public class FileTaskData {
    long id;
    String filename;
    AbilityEnum ability;
    FileTaskStatusEnum status;
    String targetPath;
    long createTime;
    long fileSize;

    public long getId() {
        return id;
    }

    public AbilityEnum getAbility() {
        return ability;
    }

    public FileTaskStatusEnum getStatus() {
        return status;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * The uploaded file's name with the ability's extension, e.g. "a.doc" for WORD_TO_PDF gives
     * "a.pdf".
     */
    public String getConvertedSavedFileName() {
        return baseName() + ability.getFileExtension();
    }

    /**
     * A numbered variant for when the plain name is taken, e.g. "a(2).pdf".
     */
    public String getConvertedSavedFileName(int index) {
        return baseName() + "(" + index + ")" + ability.getFileExtension();
    }

    private String baseName() {
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : filename;
    }
}
