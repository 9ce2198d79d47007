/*
 * Holds a name card row's views: the writer's picture, found by MessageHolder, plus the card's
 * icon, name and label.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Name card row.
 */
public class NameCardHolder extends MessageHolder {
    /**
     * Separate from ivContactPic, the writer's picture that MessageHolder finds.
     */
    public ImageView ivIcon;
    public TextView tvName;
    public TextView tvLabel;

    public NameCardHolder(View itemView) {
        super(itemView);
        ivIcon = itemView.findViewById(R.id.ivIcon);
        tvName = itemView.findViewById(R.id.tvName);
        tvLabel = itemView.findViewById(R.id.tvLabel);
    }
}
