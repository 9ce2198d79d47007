package com.pribevel.wechatrestore.http.response;

/**
 * Per-package switches sent with the login: which of the document and OCR tabs are shown.
 */
public class PackageConfig {
    boolean showDoc;
    boolean showOcr;

    public boolean isShowDoc() {
        return showDoc;
    }

    public boolean isShowOcr() {
        return showOcr;
    }
}
