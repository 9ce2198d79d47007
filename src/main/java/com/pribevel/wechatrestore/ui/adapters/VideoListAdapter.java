/*
 * Shows found videos in the same cell layout as the image grid, each with a frame loaded by Glide
 * and its size in readable form. FoundFileAdapter keeps the rows and the selection, and a tap on a
 * recovered video hands its path to the system's video viewer.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;

/** Grid of found videos with a frame of each and its size; a recovered one plays in the system's player. */
public class VideoListAdapter extends FoundFileAdapter {
    private VideoSelectChangedListener videoSelectChangedListener;

    public interface VideoSelectChangedListener {
        void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount);
    }

    public VideoListAdapter(boolean isRecoverd) {
        super(isRecoverd);
    }

    public void setVideoSelectChangedListener(VideoSelectChangedListener videoSelectChangedListener) {
        this.videoSelectChangedListener = videoSelectChangedListener;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.rv_image_list;
    }

    @Override
    protected void bindFile(FileHolder holder, File file) {
        // With no override, Glide sizes the frame to the image view.
        GlideApp.with(holder.itemView.getContext()).load(file).centerCrop().into(holder.ivImage);
        // file.length() is in bytes and is read on each bind, so the shown size follows the file
        // on disk.
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
    }

    @Override
    protected void openRecovered(Context context, int position) {
        NavigateUtil.goSystemVideoViewActivity(context, files.get(position).getAbsolutePath());
    }

    @Override
    protected void onSelectChanged(boolean isSelected, int index, File file, int selectCount) {
        if (videoSelectChangedListener != null) {
            videoSelectChangedListener.onVideoSelectChanged(isSelected, index, file, selectCount);
        }
    }
}
