/*
 * Holds a mini program row's views: the writer's picture, found by MessageHolder, plus the sharing
 * user's icon and name and the title.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Mini program row.
 */
public class MiniProgramShareMessageHolder extends MessageHolder {
    /**
     * Separate from ivContactPic, the writer's picture that MessageHolder finds.
     */
    public ImageView ivUserIcon;
    public TextView tvUserName;
    public TextView tvTitle;

    public MiniProgramShareMessageHolder(View itemView) {
        super(itemView);
        ivUserIcon = itemView.findViewById(R.id.ivUserIcon);
        tvUserName = itemView.findViewById(R.id.tvUserName);
        tvTitle = itemView.findViewById(R.id.tvTitle);
    }
}
