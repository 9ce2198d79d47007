package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Plays one sound file at a time for a list of messages: the icon of the playing row is selected
 * until the sound ends or stop is called, and the row's holder is kept so that the list can stop
 * the sound when that row goes away.
 */
public class Mp3Palyer {
    private MediaPlayer mediaPlayer;
    private ImageView playingIcon;
    private RecyclerView.ViewHolder currenViewHolder;

    /** Stops what plays and plays the file; throws when the file cannot be played. */
    public void playMp3(Context context, String filePath, ImageView icon) throws IOException {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        player.setOnCompletionListener(mp -> stop());
        player.start();
        mediaPlayer = player;
        playingIcon = icon;
        icon.setSelected(true);
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingIcon != null) {
            playingIcon.setSelected(false);
            playingIcon = null;
        }
    }

    public RecyclerView.ViewHolder getCurrenViewHolder() {
        return currenViewHolder;
    }

    public void setCurrenViewHolder(RecyclerView.ViewHolder currenViewHolder) {
        this.currenViewHolder = currenViewHolder;
    }
}
