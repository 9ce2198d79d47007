package com.pribevel.wechatrestore.constants;

/**
 * 产品类型枚举: the server's product type number (producttypeno) and the name shown to the user.
 */
public enum ProductTypeEnum {

    UNKOWN(-1, "未知"),

    TYPE_IMAGE_RECOVER(1, "图片恢复"),

    TYPE_VOICE_RECOVER(2, "语音恢复"),

    TYPE_VIDEO_RECOVER(3, "视频恢复"),

    TYPE_FILE_RECOVER(4, "文档恢复"),

    TYPE_ZIXUN(5, "咨询服务"),

    TYPE_DOC_CONVERT_VIP(6, "文档转换会员"),

    TYPE_OCR_COMMON(7, "文字识别会员");

    private int typeno;
    private String typeDesc;

    ProductTypeEnum(int typeno, String typeDesc) {
        this.typeno = typeno;
        this.typeDesc = typeDesc;
    }

    public int getTypeno() {
        return typeno;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    /**
     * An unknown number gives UNKOWN.
     */
    public static ProductTypeEnum valueOfNo(int typeno) {
        for (ProductTypeEnum type : values()) {
            if (type.typeno == typeno) {
                return type;
            }
        }
        return UNKOWN;
    }
}
