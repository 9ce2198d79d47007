package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A video message (type 43, 62): the video file and its preview image in WeChat's video folder.
 */
public class VideoContent extends MessageContent {
    private String videoPath;
    private String imgPath;

    public VideoContent(String realUsername, String videoPath, String imgPath) {
        super(realUsername);
        this.videoPath = videoPath;
        this.imgPath = imgPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImgPath() {
        return imgPath;
    }
}
