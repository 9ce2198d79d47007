/*
 * Describes one entry in a file or directory listing: a path to show, a path to use internally,
 * and a suggested icon. Whether the entry is a folder is taken from that icon alone. Each icon
 * constant maps to a drawable resource id.
 */
package com.zennoza.pdfconverterpro.entity;

import com.zennoza.pdfconverterpro.R;

public class DirectoryFile {
    String mDisplayPath;
    String mInternalPath;
    Icon mSuggestedIcon;

    public DirectoryFile(String pDisplayPath, String pPath, Icon pSuggestedIcon) {
        this.mDisplayPath = pDisplayPath;
        this.mInternalPath = pPath;
        this.mSuggestedIcon = pSuggestedIcon;
    }

    public String getDisplayPath() {
        return mDisplayPath;
    }

    public String getInternalPath() {
        return mInternalPath;
    }

    public Icon getSuggestedIcon() {
        return mSuggestedIcon;
    }

    /**
     * Only entries built with Icon.FOLDER count as directories; the paths are never checked.
     */
    public boolean isDirectory() {
        return getSuggestedIcon() == Icon.FOLDER;
    }

    /**
     * Each constant carries the drawable resource id used to draw that kind of entry.
     */
    public enum Icon {
        PICTURE(R.drawable.ic_image), DOCUMENT(R.drawable.ic_document), FOLDER(R.drawable.ic_folder), PRESENTATION(
                R.drawable.ic_f_ppt), SPREADSHEET(R.drawable.ic_f_excel), WEBSITE(R.drawable.ic_website);

        int mResourceId;

        private Icon(int pResourceId) {
            mResourceId = pResourceId;
        }

        public int getResourceId() {
            return mResourceId;
        }

    }
}
