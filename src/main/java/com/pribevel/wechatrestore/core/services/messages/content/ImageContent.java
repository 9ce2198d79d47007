package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * An image message (type 3): the thumbnail shown, its size from the message, and the large image.
 */
public class ImageContent extends MessageContent {
    private String thumbPath;
    private String bigImgPath;
    private int thumbWidth;
    private int thumbHeight;

    public ImageContent(String realUsername, String thumbPath, String bigImgPath, int thumbWidth, int thumbHeight) {
        super(realUsername);
        this.thumbPath = thumbPath;
        this.bigImgPath = bigImgPath;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getBigImgPath() {
        return bigImgPath;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }
}
