/*
 * Backs a grid of voice files held in an UnqliteArray, in one of two modes chosen at construction.
 * With isRecoverd false, a tap toggles selection, which is kept in a position-keyed map and
 * reported to an ImageSelectChangedListener, and a long press plays the file. With isRecoverd
 * true, a tap plays the file. Playback goes through a shared Mp3Palyer2 and is limited by a
 * per-file play counter unless the voice service is available; it is stopped when the row playing
 * it is recycled or detached. The number of rows shown is tracked apart from the array size and
 * advanced through notifyChanged.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.VoicePlayCounter;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.VoiceListItemHolder> {
    private UnqliteArray files;
    /**
     * Row count already announced to RecyclerView. getItemCount returns this rather than
     * files.size(), so rows appear only after notifyChanged.
     */
    AtomicInteger count=new AtomicInteger(0);
    /**
     * Selected files keyed by adapter position; onBindViewHolder reads it to restore each row's
     * check state.
     */
    Map<Integer,File> selectedImages= new HashMap<>();
    private Context context;
    private Mp3Palyer2 mp3Palyer;

    /**
     * True for the recovered-files screen: taps play instead of selecting, and no long-press
     * handler is attached.
     */
    private boolean isRecoverd;


    public VoiceListAdapter(Context context,boolean isRecoverd,Mp3Palyer2 mp3Palyer){
        this.context=context;
        this.isRecoverd=isRecoverd;
        this.mp3Palyer=mp3Palyer;
    }


    @NonNull
    @Override
    public VoiceListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_voice_list, parent, false);
        VoiceListItemHolder viewholder = new VoiceListItemHolder(itemview);

        return viewholder;
    }


    private String formatFileSize(long size){
        return size>1024*1024 ? (size*1.0)/(1024*1024)+"MB" : size>1024 ? (size*1.0)/1024+"KB":( size+"B");
    }


    @Override
    public void onBindViewHolder(@NonNull VoiceListItemHolder holder, final int position) {
        if(files!=null){
            File file= files.get(position);
            holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
            // The check overlay is reset from the map on every bind, since the holder may last
            // have shown another position.
            holder.setSelected(selectedImages.containsKey(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRecoverd){
                        ExtFile f= (ExtFile)files.get(position);

                        playVoice(f,holder);

                    }else{
                        // The holder's flag and the map are flipped together. The listener then
                        // gets the new state and the map size as the selection count.
                        holder.setSelected(!holder.isSelected());
                        if (holder.isSelected()) {

                            selectedImages.put(position, files.get(position));
                        } else {
                            selectedImages.remove(position);

                        }
                        if (imageSelectChangedListener != null) {
                            imageSelectChangedListener.onImageSelectChanged(holder.isSelected(), position, files.get(position), selectedImages.size());
                        }



                    }
                }
            });

            if(!isRecoverd) {
                holder.itemView.setLongClickable(true);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        ExtFile f = (ExtFile) files.get(position);

                        playVoice(f, holder);

                        // Returning false leaves the long press unconsumed, so the platform can
                        // still deliver the normal click on release, which toggles selection.
                        return false;
                    }
                });
            }

        }
    }

    private void playVoice(ExtFile f, VoiceListItemHolder holder) {
        try {

            // Without the voice service, each file may be played at most 3 times
            if(!CacheUtil.canRecoverVoice()){

                // A file already played 3 times shows the purchase tip and returns without playing
                // or counting; a file at 2 plays and becomes 3.
                if(VoicePlayCounter.getInstance().getPlayCount(f.getAbsolutePath())>=3){
                    NavigateUtil.showBuyVoiceVipTip(context,"购买语音恢复服务");
                    return;
                }

            }

            // .amr files are not passed to the player directly. It gets a .mp3 path in the unzip
            // directory built from the full name, so note.amr becomes note.amr.mp3 there. When
            // that file is missing, the fixed temporary aaa.pcm in the same directory is deleted
            // first.
            if(".amr".equalsIgnoreCase(f.getExtension())) {
                String mp3File = PathUtil.getVoiceFileUnzipDir() + File.separator + f.getName() + ".mp3";
                if (!new File(mp3File).exists()) {
                    String tempPCM = PathUtil.getVoiceFileUnzipDir() + File.separator + "aaa.pcm";
                    new File(tempPCM).delete();
                }
                // Recorded before playing so onViewRecycled and onViewDetachedFromWindow can tell
                // which holder owns the current sound.
                mp3Palyer.setCurrenViewHolder(holder);
                mp3Palyer.playMp3(context, mp3File, holder.ivImage);
            }
                else{
                mp3Palyer.setCurrenViewHolder(holder);
                mp3Palyer.playMp3(context, f.getAbsolutePath(), holder.ivImage);
            }
          // Counted only after playMp3 returns without throwing. Any exception is printed and
          // swallowed, which leaves the count unchanged.
          VoicePlayCounter.getInstance().increasePlayCount(f.getAbsolutePath());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(@NonNull VoiceListItemHolder holder) {
        super.onViewRecycled(holder);
        // Stops playback only if this holder is the one playing, so reusing the row for another
        // file does not leave its sound running.
        if(holder==mp3Palyer.getCurrenViewHolder()){
            mp3Palyer.stop();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VoiceListItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder==mp3Palyer.getCurrenViewHolder()){
            if(mp3Palyer!=null)
            mp3Palyer.stop();
        }
    }

    /**
     * Stores the array by reference. The activity calls this repeatedly with the same growing
     * array, and notifyChanged announces only what is new.
     */
    public void addVoices(UnqliteArray imgs){
        files=imgs;
        notifyChanged();
    }

    /**
     * Growth signals only the new range, starting at the old count. Example: count 10 and size 25
     * inserts positions 10 to 24. Shrinking redraws everything; an equal size does nothing.
     */
    public void notifyChanged(){
        if(files!=null){
            int i= count.get();
            int size=files.size();
            if(i< size ){
                // count is updated before notifying, so getItemCount already reports the new size
                // when RecyclerView applies the insertion.
                count.set(size);
                notifyItemRangeInserted(i,size-i);
            }else if(i> size ){
                count.set(size);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * files must be non-null. Every position from 0 to files.size()-1 is added, including any
     * beyond count that are not yet shown.
     */
    public void selectAll(){
        for(int i=0;i<files.size(); i++){
            selectedImages.put(i,files.get(i));
        }
        this.notifyDataSetChanged();
    }

    public void cancelSelectAll(){
        // Emptying the map and redrawing hides every check overlay; the listener is not called
        // here.
        selectedImages.clear();
        this.notifyDataSetChanged();
    }


    /**
     * Live view of the map's values rather than a copy; its order follows the HashMap, not the
     * positions.
     */
    public Collection<File> getSelectedImages(){
        return selectedImages.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    private ImageSelectChangedListener imageSelectChangedListener;

    /**
     * Reports a tap-driven selection change; selectCount is the map size after the change.
     */
    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount);
    }

    public ImageSelectChangedListener getImageSelectChangedListener() {
        return imageSelectChangedListener;
    }

    public VoiceListAdapter setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }

    public class VoiceListItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final View selectFrame,selectCheckIcon;
        private boolean selected=false;
        public final TextView tvFileSize;
        public VoiceListItemHolder(View itemView) {
            super(itemView);
            ivImage= (ImageView) itemView.findViewById(R.id.ivImage);
            selectFrame=itemView.findViewById(R.id.selectFrame);
            selectCheckIcon=itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize=(TextView)itemView.findViewById(R.id.tvFileSize);

        }

        /**
         * Shows or hides the frame and check icon together and records the flag that isSelected
         * returns.
         */
        public void setSelected(boolean isselected){
            selected=isselected;
            if(isselected){
                selectFrame.setVisibility(View.VISIBLE);
                selectCheckIcon.setVisibility(View.VISIBLE);
            }else{
                selectFrame.setVisibility(View.GONE);
                selectCheckIcon.setVisibility(View.GONE);
            }
        }

        public boolean isSelected(){
            return selected;
        }

    }
}
