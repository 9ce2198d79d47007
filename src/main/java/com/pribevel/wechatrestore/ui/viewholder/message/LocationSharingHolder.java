/*
 * Holds the location-sharing row's views: the writer's picture, found by MessageHolder, and one
 * text view for its message.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Location-sharing row.
 */
public class LocationSharingHolder extends MessageHolder {
    public TextView tvMessage;

    public LocationSharingHolder(View itemView) {
        super(itemView);
        tvMessage = itemView.findViewById(R.id.tvMessage);
    }
}
