/*
 * Shows conversion tasks in a RecyclerView. The full list is kept in allTasks, and the rows
 * actually displayed are kept in showTasks, which setAllTasks, filter and clear rebuild before
 * redrawing. Each row shows an icon chosen by file extension, plus the name, creation time, size,
 * a status label and a conversion-type label. Tapping a row opens its saved output only when the
 * task status is DOWNLOADED, and a long press offers a context menu item to share that output.
 * Both actions first check that the saved file still exists.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ShareFileUtils;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskItemHolder> {

    /**
     * Complete list as last passed to setAllTasks, held by reference rather than copied.
     */
    private List<Task> allTasks = new ArrayList<Task>();
    /**
     * Rows currently shown, a filtered subset of allTasks; the positions RecyclerView passes in
     * index this list.
     */
    private List<Task> showTasks = new ArrayList<Task>();

    public static final int MENU_ID_SHARE_FILE=374;
    public static final int MENU_ID_OPEN_FILE=903;



    private Context context;

    public TaskAdapter(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public TaskItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_task_item, parent, false);
        TaskItemHolder viewholder = new TaskItemHolder(itemview);

        return viewholder;
    }


    DecimalFormat filesizeFormat=new DecimalFormat(".##");
    @Override
    public void onBindViewHolder(@NonNull TaskItemHolder holder, final int position) {
        if(showTasks== null) return;
        final Task file = showTasks.get(position);

        holder.ivFileIcon.setImageResource(FileUtil.getFileIconByExtension(FileUtil.getFileExtension(file.getFilename())));
        holder.tvFileName.setText(file.getFilename());
        holder.tvConvertTime.setText(formatTime(file.getCreateTime()));
        holder.tvFileSize.setText(FileUtil.formatFileSize(file.getFileSize()));
        holder.tvTaskStatus.setText(formatStatus(file.getStatus()));
        holder.tvConvertType.setText(formatConvertType(file.getAbility()));


        // Recreated on every bind so the captured task matches the row this recycled holder now
        // shows; the click listener below is rebuilt for the same reason.
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // Group 0, order 1; returning true marks the menu click as handled.
                menu.add(0, MENU_ID_SHARE_FILE, 1, "分享文件").setOnMenuItemClickListener(item -> {
                    shareFile(file.getSavedPath());
                    return true;
                });

            }
        });


        holder.itemView.setOnClickListener(v -> {

            // Only a DOWNLOADED task has a finished output. NEW_TASK, RUNNING, CONVERTED and
            // CONVERT_FAILED all end up in the toast branch.
            if(FileTaskStatusEnum.DOWNLOADED.name().equals(file.getStatus())){
                    openFile(file);

            }else{
                ToastUtil.showToast("该文件没完成转换,无法打开");
            }
        });

    }

    /**
     * Checks that the saved file exists, then routes by ability name. A name ending in TO_IMAGE
     * opens the image list screen for that path; any other name is handed to OpenFileUtil.
     */
    private void openFile(Task task) {
        File file=new File(task.getSavedPath());
        if (!file.exists()) {
            ToastUtil.showToast("文件已不存在");
            return;
        }
        if (task.getAbility().endsWith("TO_IMAGE")) {
            NavigateUtil.goZipImageListActivity(context,task.getSavedPath());
        } else {
            OpenFileUtil.openFile(context, task.getSavedPath());
        }
    }

    /**
     * Same existence check as openFile, then passes the path to ShareFileUtils.
     */
    private void shareFile(String path){
        File file=new File(path);
        if (!file.exists()) {
            ToastUtil.showToast("文件已不存在");
            return;
        }

        ShareFileUtils.shareFile(context, path);
    }



    /**
     * Builds and shows a two-button dialog. Touching outside does not cancel it, and autoDismiss
     * closes it when either button is pressed.
     */
    public void showMDialog(String title, String content, String positiveText, MaterialDialog.SingleButtonCallback positiveCallback, String negativeText, MaterialDialog.SingleButtonCallback negativeCallback){
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(positiveCallback)
                .onNegative(negativeCallback)
                .canceledOnTouchOutside(false)
                .autoDismiss(true)
                .show();

    }

    /**
     * abilityName must be non-null, since valueOf throws NullPointerException for null and only
     * IllegalArgumentException is caught. A known ability shows its enum description; an unknown
     * one has _TO_ replaced, so PDF_TO_WORD becomes PDF转WORD.
     */
    private String formatConvertType(String abilityName) {
        AbilityEnum abilityEnum=null;
        try {
            abilityEnum=AbilityEnum.valueOf(abilityName);
        } catch (IllegalArgumentException e) {
            // An ability this version doesn't know falls back to its name below.
        }
        if(abilityEnum==null) return abilityName.replace("_TO_","转");

        return abilityEnum.getDesc();



    }

    /**
     * status must be the exact name of a FileTaskStatusEnum constant, because valueOf throws for
     * anything else. NEW_TASK, RUNNING and CONVERTED share the in-progress label. The trailing
     * return covers any constant not listed in the switch.
     */
    private String formatStatus(String status) {
        FileTaskStatusEnum fileTaskStatusEnum=FileTaskStatusEnum.valueOf(status);
        switch (fileTaskStatusEnum){

            case NEW_TASK:
                return "正在转换";
            case RUNNING:
                return "正在转换";
            case CONVERTED:
                return "正在转换";
            case DOWNLOADED:
                return "已转换";
            case CONVERT_FAILED:
                return "转换失败";

        }
        return "转换失败";
    }


    /**
     * time is in epoch milliseconds and is formatted in the device's default time zone. A new
     * formatter is made per call, so no SimpleDateFormat state is shared between calls.
     */
    private String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }


    private boolean canRecoverFile(){

        if(CacheUtil.isFreeTime()){
            return true;
        }
        if(CacheUtil.canRecoverFile()){
            return true;
        }

        return false;

    }

    /**
     * Keeps the given list itself and refills showTasks with every entry, which drops any active
     * filter.
     */
    public void setAllTasks(List<Task> tasks){
        this.allTasks = tasks;
        this.showTasks.clear();
        for(Task t:this.allTasks){
            this.showTasks.add(t);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Case-sensitive substring match on the file name, always run against allTasks. An empty
     * keyword keeps every task, and a null keyword throws. For example, "doc" keeps a.docx but not
     * A.DOC.
     */
    public void filter(String keyword){
        this.showTasks.clear();
        for(Task t: allTasks){
            if(t.getFilename().indexOf(keyword)!=-1){
                this.showTasks.add(t);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Redraws the first displayed row whose id matches; does nothing if that task is filtered out
     * or absent.
     */
    public void updateTask(long taskId){
        for(int i=0; i< showTasks.size(); i++){
            if(showTasks.get(i).getId()==taskId){
                this.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Empties only the displayed rows; allTasks is kept, so a later filter call brings matching
     * tasks back.
     */
    public void clear(){
        this.showTasks.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return showTasks.size();
    }

    public class TaskItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivFileIcon;
        public final TextView tvFileName,tvFileSize, tvConvertType, tvConvertTime, tvTaskStatus;

        public TaskItemHolder(View itemView) {
            super(itemView);
            ivFileIcon= itemView.findViewById(R.id.ivFileIcon);
            tvConvertTime= itemView.findViewById(R.id.tvConvertTime);
            tvFileSize= itemView.findViewById(R.id.tvFileSize);
            tvFileName= itemView.findViewById(R.id.tvFileName);
            tvTaskStatus= itemView.findViewById(R.id.tvTaskStatus);
            tvConvertType= itemView.findViewById(R.id.tvConvertType);
        }
    }
}
