/*
 * Holds the text row's views: the writer's picture, found by MessageHolder, and tvMessage for the
 * text itself.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Text row.
 */
public class TextMessageHolder extends MessageHolder {
    public TextView tvMessage;

    public TextMessageHolder(View itemView) {
        super(itemView);
        tvMessage = itemView.findViewById(R.id.tvMessage);
    }
}
