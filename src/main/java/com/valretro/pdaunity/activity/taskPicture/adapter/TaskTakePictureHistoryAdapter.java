/*
 * Shows the photo history of a task: each row gives the picture type name, remark, creation time
 * and user, plus a nested RecyclerView of that row's image URLs. onBindViewHolder passes the
 * record at each position to ViewHolder.setItemData. That method clears the text fields, fills
 * them from the record and maps the file type code to a display name with getNameByCode. It then
 * hands the URL list to a CameraUtils built on the nested RecyclerView and the Activity given to
 * the constructor.
 */
package com.valretro.pdaunity.activity.taskPicture.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.model.enums.PicTypeEnums;
import com.valretro.pdaunity.model.task.TaskHistoryTakePic;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.util.List;

public class TaskTakePictureHistoryAdapter extends RecyclerView.Adapter<TaskTakePictureHistoryAdapter.ViewHolder> {
    private List<TaskHistoryTakePic> mTaskHistoryTakePicList;
    /**
     * The Activity passed to each CameraUtils created while binding rows.
     */
    private Activity mContext;
    private ViewClickListener mViewClickListener;

    public TaskTakePictureHistoryAdapter(List<TaskHistoryTakePic> taskHistoryTakePics, Activity context) {
        this.mTaskHistoryTakePicList = taskHistoryTakePics;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_task_picture_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mTaskHistoryTakePicList != null) {
            return mTaskHistoryTakePicList.size();
        }
        return 0;
    }

    public TaskHistoryTakePic getItem(int position) {
        if (mTaskHistoryTakePicList != null) {
            return mTaskHistoryTakePicList.get(position);
        }
        return null;
    }

    /**
     * Compares code against the codes of OTHER, MEASURE and INSULATION in that order and returns
     * the name of the enum that matches; any other code returns "UNKNOW". code must not be null
     * because equals is called on it, and setItemData calls this only after checking that the file
     * type is not empty.
     */
    public String getNameByCode(String code) {
        if (code.equals(PicTypeEnums.OTHER.getCode())) {
            return PicTypeEnums.OTHER.getName();
        } else if (code.equals(PicTypeEnums.MEASURE.getCode())) {
            return PicTypeEnums.MEASURE.getName();
        } else if (code.equals(PicTypeEnums.INSULATION.getCode())) {
            return PicTypeEnums.INSULATION.getName();
        }
        return "UNKNOW";
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView picTypeTv;
        RecyclerView picRecyclerView;
        TextView remarkTv;
        TextView createTimeTv;
        TextView createUserTv;
        LinearLayout remarkLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            picTypeTv = itemView.findViewById(R.id.activity_task_picture_history_item_type_tv);
            picRecyclerView = itemView.findViewById(R.id.activity_task_picture_history_item_pic_recycler_view);
            remarkTv = itemView.findViewById(R.id.activity_task_picture_history_item_pic_remark_tv);
            createTimeTv = itemView.findViewById(R.id.activity_task_picture_history_item_pic_create_time_tv);
            createUserTv = itemView.findViewById(R.id.activity_task_picture_history_item_pic_create_user_tv);
            remarkLayout = itemView.findViewById(R.id.activity_task_picture_history_item_pic_remark_layout);
        }

        /**
         * The four text fields are blanked first, so a recycled row shows no text from an earlier
         * record when this record is null.
         */
        public void setItemData(TaskHistoryTakePic taskHistoryTakePic) {
            picTypeTv.setText("");
            remarkTv.setText("");
            createTimeTv.setText("");
            createUserTv.setText("");
            if (null != taskHistoryTakePic) {
                // An empty file type leaves the label blank; a non-empty code that matches none of
                // the three enum codes shows "UNKNOW".
                picTypeTv.setText(TextUtils.isEmpty(taskHistoryTakePic.getFileType()) ? "" : getNameByCode(taskHistoryTakePic.getFileType()));
                if (PicTypeEnums.OTHER.getCode().equals(taskHistoryTakePic.getFileType())) {
                    //只有其他才有备注
                    remarkLayout.setVisibility(View.VISIBLE);
                } else {
                    remarkLayout.setVisibility(View.GONE);
                }
                // The remark text is set for every type, even when its layout is hidden.
                remarkTv.setText(TextUtils.isEmpty(taskHistoryTakePic.getRemark()) ? "" : taskHistoryTakePic.getRemark());
                createTimeTv.setText(TextUtils.isEmpty(taskHistoryTakePic.getCreateDateTime()) ? "" : taskHistoryTakePic.getCreateDateTime());
                createUserTv.setText(TextUtils.isEmpty(taskHistoryTakePic.getCreateUserName()) ? "" : taskHistoryTakePic.getCreateUserName());

                // A new CameraUtils is created on every bind, sized to the number of URLs. When
                // the list is null or empty, the nested RecyclerView's adapter is removed in this bind.
                List<String> picList = taskHistoryTakePic.getFileUrlList();
                if (null != picList && !picList.isEmpty()) {
                    int size = picList.size();
                    // The nested RecyclerView and the URL count go to CameraUtils, and the URLs
                    // are appended to its getImgPaths list before startCamera is called. For
                    // example, a record with 3 URLs builds a CameraUtils of size 3 that holds
                    // those 3 paths.
                    CameraUtils cameraUtils = new CameraUtils(mContext, picRecyclerView, size);
                    cameraUtils.setPhotoType(-1);
                    cameraUtils.getImgPaths().addAll(picList);
                    cameraUtils.setUri(true);
                    cameraUtils.startCamera();
                } else {
                    picRecyclerView.setAdapter(null);
                }

            }
        }
    }
}
