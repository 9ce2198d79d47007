package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;
import cn.jzvd.JZVideoPlayerStandard;

import com.pribevel.wechatrestore.ui.R;

/**
 * Video row: the player, and the layer that covers it with the preview for users who may not view it.
 */
public class VideoMessageHolder extends MessageHolder {
    public JZVideoPlayerStandard videoplayer;
    public View shaderLayer;
    public ImageView shaderLayerVideoImg;

    public VideoMessageHolder(View itemView) {
        super(itemView);
        videoplayer = itemView.findViewById(R.id.videoplayer);
        shaderLayer = itemView.findViewById(R.id.shaderLayer);
        shaderLayerVideoImg = itemView.findViewById(R.id.shaderLayerVideoImg);
    }
}
