package com.pribevel.wechatrestore.ui.viewholder.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

/**
 * A chat row written by someone: the writer's picture, and in subclasses the content's views.
 */
public class MessageHolder extends RecyclerView.ViewHolder {
    public ImageView ivContactPic;

    public MessageHolder(View itemView) {
        super(itemView);
        ivContactPic = itemView.findViewById(R.id.ivContactPic);
    }
}
