/*
 * Holds a chat record row's views: the writer's picture, found by MessageHolder, plus the record's
 * title and description text views.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Chat record row.
 */
public class QunliaoRecordMessageHolder extends MessageHolder {
    public TextView tvTitle;
    public TextView tvDesc;

    public QunliaoRecordMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        tvDesc = itemView.findViewById(R.id.tvDesc);
    }
}
