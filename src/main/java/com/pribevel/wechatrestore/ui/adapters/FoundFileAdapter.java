package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * What the lists of found files share: the rows of the finder's growing list; on a list of files
 * to recover (isRecoverd false) a tap selects or unselects a row, on the recovered list it opens
 * the file.
 */
public abstract class FoundFileAdapter extends RecyclerView.Adapter<FoundFileAdapter.FileHolder> {
    protected final boolean isRecoverd;
    protected UnqliteArray files;
    /** The rows announced so far; the finder may have added more to files since. */
    private int count;
    protected final Map<Integer, File> selectedFiles = new HashMap<>();

    protected FoundFileAdapter(boolean isRecoverd) {
        this.isRecoverd = isRecoverd;
    }

    protected abstract int getItemLayout();

    protected abstract void bindFile(FileHolder holder, File file);

    protected abstract void openRecovered(Context context, int position);

    protected abstract void onSelectChanged(boolean isSelected, int index, File file, int selectCount);

    /** Shows the rows the list has gained since the last call. */
    public void addFiles(UnqliteArray list) {
        files = list;
        int size = list.size();
        if (count < size) {
            int start = count;
            count = size;
            notifyItemRangeInserted(start, size - start);
        }
    }

    public void selectAll() {
        for (int i = 0; i < count; i++) {
            selectedFiles.put(i, files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedFiles() {
        return selectedFiles.values();
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolder holder, int position) {
        bindFile(holder, files.get(position));
        holder.setSelected(selectedFiles.containsKey(position));
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (isRecoverd) {
                openRecovered(v.getContext(), index);
                return;
            }
            boolean selected = selectedFiles.remove(index) == null;
            if (selected) {
                selectedFiles.put(index, files.get(index));
            }
            holder.setSelected(selected);
            onSelectChanged(selected, index, files.get(index), selectedFiles.size());
        });
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /** A row: the file's picture or icon, its name and size where the row shows them, and the selection marks. */
    public static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvFileName, tvFileSize;
        final View selectFrame, selectCheckIcon;

        FileHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
        }

        void setSelected(boolean selected) {
            selectFrame.setVisibility(selected ? View.VISIBLE : View.GONE);
            selectCheckIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
