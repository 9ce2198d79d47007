/*
 * Holds a file row's views, found once when the row is created: the tappable container, the file's
 * icon, its name and its size.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * File row: tapping ll_file_container opens the file.
 */
public class FileMessageHolder extends MessageHolder {
    public LinearLayout ll_file_container;
    public ImageView ivFileIcon;
    public TextView tvFileName;
    public TextView tvFileSize;

    public FileMessageHolder(View itemView) {
        super(itemView);
        // findViewById gives null when the inflated layout has no view with that id.
        ll_file_container = itemView.findViewById(R.id.ll_file_container);
        ivFileIcon = itemView.findViewById(R.id.ivFileIcon);
        tvFileName = itemView.findViewById(R.id.tvFileName);
        tvFileSize = itemView.findViewById(R.id.tvFileSize);
    }
}
