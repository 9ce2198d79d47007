/*
 * Holds the call notice row's one text view; it extends RecyclerView.ViewHolder directly, so it
 * has no writer's picture.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Centred call notice row.
 */
public class YuyinTipHolder extends RecyclerView.ViewHolder {
    public TextView tvText;

    public YuyinTipHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tvText);
    }
}
