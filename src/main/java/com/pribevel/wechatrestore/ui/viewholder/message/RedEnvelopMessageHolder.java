/*
 * Holds a red envelope row's views: the writer's picture, found by MessageHolder, plus the
 * envelope's icon, title and description.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Red envelope row.
 */
public class RedEnvelopMessageHolder extends MessageHolder {
    /**
     * Separate from ivContactPic, the writer's picture that MessageHolder finds.
     */
    public ImageView ivIcon;
    public TextView tvTitle;
    public TextView tvDesc;

    public RedEnvelopMessageHolder(View itemView) {
        super(itemView);
        ivIcon = itemView.findViewById(R.id.ivIcon);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        tvDesc = itemView.findViewById(R.id.tvDesc);
    }
}
