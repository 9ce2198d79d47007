/*
 * Maps each conversion ability to a numeric permission code, the FileTypeEnum it accepts, the
 * output extension it writes, a display label and the ProductTypeEnum that grants it. The or and
 * allAbility methods join codes into strings where every code is followed by a comma, so a
 * non-empty result always ends with one.
 */
package com.pribevel.wechatrestore.constants;

/**
 * 文档转换枚举
 */

public enum AbilityEnum {

    WORD_TO_PDF(1, FileTypeEnum.WORD, ".pdf", "word转pdf", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    EXCEL_TO_PDF(2, FileTypeEnum.EXCEL, ".pdf", "excel转pdf", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    PPT_TO_PDF(3, FileTypeEnum.PPT, ".pdf", "ppt转pdf", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    IMAGE_TO_PDF(4, FileTypeEnum.IMAGE, ".pdf", "图片转pdf", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    PDF_TO_WORD(5, FileTypeEnum.PDF, ".docx", "pdf转word", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    PDF_TO_EXCEL(6, FileTypeEnum.PDF, ".xlsx", "pdf转excel", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    PDF_TO_PPT(7, FileTypeEnum.PDF, ".pptx", "pdf转ppt", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    /**
     * Conversions that produce images, such as this one and the three X_TO_IMAGE entries below,
     * output a ".zip" rather than an image extension.
     */
    PDF_TO_IMAGE(8, FileTypeEnum.PDF, ".zip", "pdf转图片", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    WORD_TO_IMAGE(9, FileTypeEnum.WORD, ".zip", "word转图片", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    EXCEL_TO_IMAGE(10, FileTypeEnum.EXCEL, ".zip", "excel转图片", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    PPT_TO_IMAGE(11, FileTypeEnum.PPT, ".zip", "ppt转图片", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    PDF_ADD_WATER(12, FileTypeEnum.PDF, ".pdf", "pdf加水印", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),

    /**
     * OCR_COMMON and OCR_COMMON_TEXT share the same label and product, and differ only in code and
     * output, ".docx" versus ".txt".
     */
    OCR_COMMON(13, FileTypeEnum.IMAGE, ".docx", "通用文字识别", ProductTypeEnum.TYPE_OCR_COMMON),

    OCR_COMMON_TEXT(14, FileTypeEnum.IMAGE, ".txt", "通用文字识别", ProductTypeEnum.TYPE_OCR_COMMON),

    PDF_TO_TIFF(16, FileTypeEnum.PDF, ".tiff", "pdf转tiff", ProductTypeEnum.TYPE_DOC_CONVERT_VIP);
    /**
     * This code is the value that or and allAbility write into their strings.
     */
    private int code; //权限码
    private FileTypeEnum srcFileType; //输入文件格式
    private String fileExtension; //输出文件类型
    private String desc;
    private ProductTypeEnum productType;  //产品枚举

    AbilityEnum(int code, FileTypeEnum srcFileType, String fileExtension, String desc, ProductTypeEnum productType) {
        this.code = code;
        this.srcFileType = srcFileType;
        this.fileExtension = fileExtension;
        this.desc = desc;
        this.productType = productType;
    }

    public int getCode() {
        return code;
    }

    public FileTypeEnum getSrcFileType() {
        return srcFileType;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public ProductTypeEnum getProductType(){
        return productType;
    }

    /**
     * 多个权限并存时
     * @param permissions
     * @return 进行权限的拼接
     */
    public String or(AbilityEnum... permissions){
        // Starts with this constant's own code and then appends each argument's code in the order
        // given. For example, WORD_TO_PDF.or(EXCEL_TO_PDF, OCR_COMMON) gives "1,2,13,". With no
        // arguments the result is "1,". Repeated arguments are not removed.
        StringBuilder result = new StringBuilder(getCode()+",");
        for (AbilityEnum permission : permissions){
            result.append(permission.getCode()+",");
        }
        return result.toString();
    }

    public String getDesc() {
        return desc;
    }

    public static String allAbility() {
        StringBuilder result = new StringBuilder();
        // Follows the declaration order of values(), so the string begins "1,2,3," and ends
        // "14,16,".
        for (AbilityEnum permission : AbilityEnum.values()) {
            result.append(permission.getCode()+",");
        }
        return result.toString();
    }
}
