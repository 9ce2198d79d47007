/*
 * Builds its extension list once, at construction, from the Word, Excel, PowerPoint and PDF
 * entries of FileTypeEnum, and hands it to FileByExtensionFinder, which does the matching.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.constants.FileTypeEnum;

import java.util.ArrayList;
import java.util.List;

/** Finds Word, Excel, PowerPoint and PDF documents on the whole device. */
public class DocumentFinder extends FileByExtensionFinder {

    public DocumentFinder(String name) {
        super(name, documentExtensions());
    }

    /**
     * The extensions carry their dot, because FileByExtensionFinder compares them with the output
     * of FileUtil.getFileExtension.
     */
    private static List<String> documentExtensions() {
        List<String> extensions = new ArrayList<>();
        for (FileTypeEnum type : new FileTypeEnum[]{FileTypeEnum.WORD, FileTypeEnum.EXCEL, FileTypeEnum.PPT, FileTypeEnum.PDF}) {
            extensions.addAll(type.getFileExtensionWithDot());
        }
        return extensions;
    }
}
