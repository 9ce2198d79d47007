package com.pribevel.wechatrestore.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The watermark ("stamp") that PDF_ADD_WATER prints on each page: text, colour, size, spacing
 * of the repeated text, page margin, opacity (0-1), rotation in degrees and alignment. It travels
 * to the settings screen and back as a Parcelable, and goes up with the upload as form fields.
 */
public class StampParam implements Parcelable {

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    private int fontColorR = 128;
    private int fontColorG = 128;
    private int fontColorB = 128;
    private int textSize = 30;
    private int horizontalSpace = 100;
    private int verticalSpace = 100;
    private int margin = 20;
    private float opacity = 0.3f;
    private int rotate = 45;
    private Alignment alignment = Alignment.CENTER;
    private String content = "";

    public StampParam() {
    }

    protected StampParam(Parcel in) {
        fontColorR = in.readInt();
        fontColorG = in.readInt();
        fontColorB = in.readInt();
        textSize = in.readInt();
        horizontalSpace = in.readInt();
        verticalSpace = in.readInt();
        margin = in.readInt();
        opacity = in.readFloat();
        rotate = in.readInt();
        alignment = Alignment.valueOf(in.readString());
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fontColorR);
        dest.writeInt(fontColorG);
        dest.writeInt(fontColorB);
        dest.writeInt(textSize);
        dest.writeInt(horizontalSpace);
        dest.writeInt(verticalSpace);
        dest.writeInt(margin);
        dest.writeFloat(opacity);
        dest.writeInt(rotate);
        dest.writeString(alignment.name());
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StampParam> CREATOR = new Creator<StampParam>() {
        @Override
        public StampParam createFromParcel(Parcel in) {
            return new StampParam(in);
        }

        @Override
        public StampParam[] newArray(int size) {
            return new StampParam[size];
        }
    };

    public int getFontColorR() {
        return fontColorR;
    }

    public void setFontColorR(int fontColorR) {
        this.fontColorR = fontColorR;
    }

    public int getFontColorG() {
        return fontColorG;
    }

    public void setFontColorG(int fontColorG) {
        this.fontColorG = fontColorG;
    }

    public int getFontColorB() {
        return fontColorB;
    }

    public void setFontColorB(int fontColorB) {
        this.fontColorB = fontColorB;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getHorizontalSpace() {
        return horizontalSpace;
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public int getVerticalSpace() {
        return verticalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
