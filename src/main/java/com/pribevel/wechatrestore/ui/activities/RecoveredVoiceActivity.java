/*
 * Lists recovered voices in a four-column grid, found by a VoiceFinder in the recovered voice
 * folder. The activity owns the one player the adapter plays through, so it can stop playback when
 * the screen leaves the foreground.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.xsl.unqlite.UnqliteArray;

/** A tap on a recovered voice plays it. */
public class RecoveredVoiceActivity extends RecoveredFilesActivity {
    private VoiceListAdapter adapter;
    /**
     * One player for the whole screen is created with the activity and shared with the adapter.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    @Override
    protected String getTitleText() {
        return "已恢复的语音";
    }

    @Override
    protected String getRecoverDir() {
        return PathUtil.getRecoveredVoiceDir();
    }

    @Override
    protected FileFinder initList(RecyclerView list) {
        list.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new VoiceListAdapter(this, true, mp3Palyer);
        list.setAdapter(adapter);
        return new VoiceFinder("recoveredvoicelist");
    }

    @Override
    protected void showFiles(UnqliteArray files) {
        adapter.addVoices(files);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After super.onPause, any voice still playing is stopped.
        mp3Palyer.stop();
    }
}
