/*
 * Holds a location row's views: the writer's picture, found by MessageHolder, plus the title and
 * description text views of the inflated layout.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Location row.
 */
public class LocationMessageHolder extends MessageHolder {
    public TextView tvTitle;
    public TextView tvDesc;

    public LocationMessageHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tvTitle);
        tvDesc = itemView.findViewById(R.id.tvDesc);
    }
}
