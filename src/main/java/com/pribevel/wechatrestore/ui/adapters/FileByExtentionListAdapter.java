/*
 * Keeps the whole found list and shows only the files whose lower-cased name contains the
 * lower-cased keyword. addFiles stores a new list and reapplies the current keyword, and
 * filterFiles rebuilds the shown list and redraws every row, so the list and the keyword may
 * change in either order. Selection is tracked by absolute path rather than by row, so it survives
 * refiltering and also covers files that are currently hidden. The listener gets the new selected
 * state, the row position, the file and the selected count after each toggle.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The files found for one conversion ability, limited to those whose name holds the keyword. A tap
 * opens the conversion screen with the file; in select mode a tap selects or deselects it instead.
 */
public class FileByExtentionListAdapter extends RecyclerView.Adapter<FileByExtentionListAdapter.FileItemHolder> {
    private final boolean selectMode;
    private final AbilityEnum convertType;
    private UnqliteArray files;
    /**
     * Every name contains the empty string, so all files show until a keyword is set.
     */
    private String keyword = "";
    /**
     * The files of files whose name holds the keyword (case ignored), in found order.
     */
    private final List<ExtFile> shownFiles = new ArrayList<>();
    /**
     * Keyed by path, so a selection stays with its file when the filter changes the positions.
     */
    private final Map<String, File> selectedFiles = new LinkedHashMap<>();
    private FileByExtentionSelectChangedListener documentSelectChangedListener;

    public FileByExtentionListAdapter(boolean selectMode, AbilityEnum convertType) {
        this.selectMode = selectMode;
        this.convertType = convertType;
    }

    @NonNull
    @Override
    public FileItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_file_by_extention_item, parent, false);
        return new FileItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FileItemHolder holder, int position) {
        ExtFile file = shownFiles.get(position);
        String path = file.getAbsolutePath();
        holder.ivFileIcon.setImageResource(FileUtil.getFileIconByExtension(file.getExtension()));
        holder.tvFileName.setText(file.getName());
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
        // Highlights the row when its path is selected; the row is rebound after each toggle, so
        // the colour follows the map.
        holder.itemView.setBackgroundColor(selectedFiles.containsKey(path) ? 0xFFBBDEFB : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            if (!selectMode) {
                // Outside select mode a tap hands over a one-element, mutable list holding just
                // this file's path.
                NavigateUtil.goConvertFileSelectActivity(v.getContext(), convertType, new ArrayList<>(Collections.singletonList(path)), null);
                return;
            }
            // remove returns null only when the path was not selected, so one lookup both clears
            // an existing selection and decides the new state: a selected file gives false and an
            // unselected one gives true and is put back.
            boolean selected = selectedFiles.remove(path) == null;
            if (selected) {
                selectedFiles.put(path, file);
            }
            // The position is the one captured at bind; filterFiles and cancelSelectAll redraw
            // every row, which rebinds them with fresh positions.
            notifyItemChanged(position);
            if (documentSelectChangedListener != null) {
                documentSelectChangedListener.onDocumentSelectChanged(selected, position, file, selectedFiles.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownFiles.size();
    }

    public void addFiles(UnqliteArray list) {
        files = list;
        filterFiles(keyword);
    }

    public void filterFiles(String keyword) {
        // A null keyword throws NullPointerException; names and keyword are both lower-cased with
        // the default locale, so case is ignored.
        this.keyword = keyword.toLowerCase();
        shownFiles.clear();
        // Before the first addFiles the list is null and nothing is shown.
        for (int i = 0; files != null && i < files.size(); i++) {
            // The list's elements must be ExtFile, or the cast throws.
            ExtFile f = (ExtFile) files.get(i);
            if (f.getName().toLowerCase().contains(this.keyword)) {
                shownFiles.add(f);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the selection is cleared; the keyword and the shown files stay.
     */
    public void cancelSelectAll() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedFiles() {
        // A live view of the map in the order files were selected; a file that is unselected and
        // selected again moves to the end.
        return selectedFiles.values();
    }

    /**
     * Returns the adapter so the setter can be chained after the constructor.
     */
    public FileByExtentionListAdapter setDocumentSelectChangedListener(FileByExtentionSelectChangedListener listener) {
        this.documentSelectChangedListener = listener;
        return this;
    }

    public interface FileByExtentionSelectChangedListener {
        /**
         * selectCount is the number of selected files after the change, hidden ones included.
         */
        void onDocumentSelectChanged(boolean isSelected, int index, ExtFile file, int selectCount);
    }

    public static class FileItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivFileIcon;
        public final TextView tvFileName;
        public final TextView tvFileSize;

        public FileItemHolder(View itemView) {
            super(itemView);
            ivFileIcon = itemView.findViewById(R.id.ivFileIcon);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }
    }
}
