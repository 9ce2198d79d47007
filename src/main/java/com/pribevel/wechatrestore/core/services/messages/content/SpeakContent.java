package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A voice message (type 34): the voice file's name in WeChat's voice2 folder and its length in ms.
 */
public class SpeakContent extends MessageContent {
    private String fileName;
    private int voiceLength;

    public SpeakContent(String realUsername, String fileName, int voiceLength) {
        super(realUsername);
        this.fileName = fileName;
        this.voiceLength = voiceLength;
    }

    public String getFileName() {
        return fileName;
    }

    public int getVoiceLength() {
        return voiceLength;
    }
}
