package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A sent file (type 49, app message type 6): its name, its size as text and where WeChat downloads it.
 */
public class FileContent extends MessageContent {
    private String filename;
    private String filedesc;
    private String filePath;

    public FileContent(String realUsername, String filename, String filedesc, String filePath) {
        super(realUsername);
        this.filename = filename;
        this.filedesc = filedesc;
        this.filePath = filePath;
    }

    public String getFilename() {
        return filename;
    }

    public String getFiledesc() {
        return filedesc;
    }

    public String getFilePath() {
        return filePath;
    }
}
