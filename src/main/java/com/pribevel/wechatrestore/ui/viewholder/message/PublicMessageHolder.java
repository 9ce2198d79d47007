package com.pribevel.wechatrestore.ui.viewholder.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Centred row without a writer: time separators and system notices.
 */
public class PublicMessageHolder extends RecyclerView.ViewHolder {
    public TextView tvText;

    public PublicMessageHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tvText);
    }
}
