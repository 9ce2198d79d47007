package com.pribevel.wechatrestore.core.services.messages.content;

import android.net.Uri;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A location (type 48): the place's name, its address and its latitude x and longitude y.
 */
public class LocationContent extends MessageContent {
    private String poiname;
    private String label;
    private String x;
    private String y;

    public LocationContent(String realUsername, String poiname, String label, String x, String y) {
        super(realUsername);
        this.poiname = poiname;
        this.label = label;
        this.x = x;
        this.y = y;
    }

    public String getPoiname() {
        return poiname;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A web map marking the place (position is longitude,latitude).
     */
    public String getUrl() {
        return "https://uri.amap.com/marker?position=" + y + "," + x + "&name=" + Uri.encode(poiname);
    }
}
