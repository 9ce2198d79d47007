/*
 * Shows found images as a grid of square cells whose side, in pixels, is fixed at construction.
 * FoundFileAdapter keeps the rows and the selection, and this class adds the cell size, the
 * thumbnail loading and what a tap on a recovered image does. Selection changes are passed on to
 * the optional ImageSelectChangedListener.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Grid of found images in square cells of the given size; a recovered one opens among the others. */
public class ImageListAdapter extends FoundFileAdapter {
    /**
     * Side of each cell in pixels, used both as the cell's layout size and as the decode size of
     * its thumbnail.
     */
    private final int size;
    private ImageSelectChangedListener imageSelectChangedListener;

    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount);
    }

    public ImageListAdapter(boolean isRecoverd, int size) {
        super(isRecoverd);
        this.size = size;
    }

    public void setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
    }

    public void addImages(UnqliteArray images) {
        addFiles(images);
    }

    public Collection<File> getSelectedImages() {
        return getSelectedFiles();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.rv_image_list;
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FileHolder holder = super.onCreateViewHolder(parent, viewType);
        // The inflated view already carries layout params from the parent, so they are overwritten
        // here and every cell becomes size by size, e.g. 270 by 270.
        holder.itemView.getLayoutParams().width = size;
        holder.itemView.getLayoutParams().height = size;
        return holder;
    }

    @Override
    protected void bindFile(FileHolder holder, File file) {
        // Decoding at the cell size and cropping to the center keeps each thumbnail square and
        // small instead of loading the full picture.
        GlideApp.with(holder.itemView.getContext()).load(file).override(size, size).centerCrop().into(holder.ivImage);
    }

    @Override
    protected void openRecovered(Context context, int position) {
        // Only the rows announced so far (getItemCount) go into the viewer's list, not entries the
        // finder added since, so the tapped position lies inside it.
        List<File> allImages = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            allImages.add(files.get(i));
        }
        NavigateUtil.goImageViewActivity(context, files.get(position).getAbsolutePath(), true, allImages);
    }

    @Override
    protected void onSelectChanged(boolean isSelected, int index, File file, int selectCount) {
        if (imageSelectChangedListener != null) {
            imageSelectChangedListener.onImageSelectChanged(isSelected, index, file, selectCount);
        }
    }
}
