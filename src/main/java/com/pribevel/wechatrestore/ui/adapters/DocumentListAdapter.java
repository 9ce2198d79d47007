/*
 * Shows found documents as rows with an icon chosen from the file name, the name and a formatted
 * size, and leaves row count, selection and tap handling to FoundFileAdapter. It fills in the base
 * class's hooks: the row layout, how one file is bound, what opening a recovered row does, and how
 * a selection change is reported. The listener may stay unset; selection changes are then dropped.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;

import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;

/** List of found documents with icon, name and size; a recovered one opens in the file view. */
public class DocumentListAdapter extends FoundFileAdapter {
    private DocumentSelectChangedListener documentSelectChangedListener;

    public interface DocumentSelectChangedListener {
        void onDocumentSelectChanged(boolean isSelected, int index, ExtFile file, int selectCount);
    }

    public DocumentListAdapter(boolean isRecoverd) {
        super(isRecoverd);
    }

    public void setDocumentSelectChangedListener(DocumentSelectChangedListener documentSelectChangedListener) {
        this.documentSelectChangedListener = documentSelectChangedListener;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.rv_document_list;
    }

    @Override
    protected void bindFile(FileHolder holder, File file) {
        holder.ivImage.setImageResource(FileUtil.getFileIcon(file.getName()));
        holder.tvFileName.setText(file.getName());
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
    }

    @Override
    protected void openRecovered(Context context, int position) {
        // The position comes from the base class's click handler, so it indexes the same list the
        // row was bound from.
        NavigateUtil.goFileViewActivity(context, files.get(position).getAbsolutePath(), false, true);
    }

    @Override
    protected void onSelectChanged(boolean isSelected, int index, File file, int selectCount) {
        if (documentSelectChangedListener != null) {
            // The cast only holds while every element of the finder's list is an ExtFile; any
            // other File throws ClassCastException here.
            documentSelectChangedListener.onDocumentSelectChanged(isSelected, index, (ExtFile) file, selectCount);
        }
    }
}
