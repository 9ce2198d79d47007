/*
 * Holds a voice row's views: the writer's picture, found by MessageHolder, plus the tappable voice
 * bubble, its icon and the length text.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Voice row: tapping llVoice plays it.
 */
public class SpeakMessageHolder extends MessageHolder {
    public LinearLayout llVoice;
    /**
     * Separate from ivContactPic, the writer's picture that MessageHolder finds.
     */
    public ImageView ivVoiceIcon;
    public TextView tvVoiceLength;

    public SpeakMessageHolder(View itemView) {
        super(itemView);
        llVoice = itemView.findViewById(R.id.llVoice);
        ivVoiceIcon = itemView.findViewById(R.id.ivVoiceIcon);
        tvVoiceLength = itemView.findViewById(R.id.tvVoiceLength);
    }
}
