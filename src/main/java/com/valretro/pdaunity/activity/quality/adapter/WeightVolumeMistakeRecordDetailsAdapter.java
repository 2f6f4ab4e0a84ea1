/*
 * Displays a list of QualityWeightVolumeRecord steps and picks one of three row layouts per record
 * from its process node. getItemViewType maps each record to APPEAL, HANDLE or EMPTY,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the record to that
 * holder's setItemData. The task state set through setTaskState is passed only to the first row;
 * every other row gets null for it. Appeal rows also load the record's attached file URLs into a
 * nested RecyclerView through a CameraUtils helper.
 */
package com.valretro.pdaunity.activity.quality.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.model.enums.QualityProcessEnum;
import com.valretro.pdaunity.model.quality.QualityWeightVolumeRecord;
import com.valretro.pdaunity.model.quality.WeightVolumeImageFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 称重量方误差流转信息适配器
 */
public class WeightVolumeMistakeRecordDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * Shown only on the row at position 0; a new value takes effect on the next bind, since
     * setTaskState does not notify the adapter.
     */
    private String mTaskState;
    /**
     * Read directly by getItemCount and getItem, so a null list yields zero rows rather than an
     * error.
     */
    private List<QualityWeightVolumeRecord> mRecordList;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * other than HANDLE or APPEAL inflates the empty layout.
     */
    private final int APPEAL= 1,HANDLE = 2,EMPTY = 3;

    public WeightVolumeMistakeRecordDetailsAdapter(List<QualityWeightVolumeRecord> recordList, Activity activity) {
        mRecordList = recordList;
        mActivity = activity;
    }

    public void setTaskState(String state){mTaskState = state;}

    @Override
    public int getItemViewType(int position) {
        // A null element in the list falls through to EMPTY.
        QualityWeightVolumeRecord internalFlow = getItem(position);
        if (internalFlow == null){
            return EMPTY;
        }
        String processNode = internalFlow.getProcessNode();
        // Audit and process nodes share the handle layout: a record whose node equals
        // APPEAL_AUDIT's name gets HANDLE (2), while a node matching none of the three names gets
        // EMPTY (3).
        if (QualityProcessEnum.APPEAL_AUDIT.getName().equals(processNode) || QualityProcessEnum.APPEAL_PROCESS.getName().equals(processNode)){
            return HANDLE;
        }else if (QualityProcessEnum.APPEAL.getName().equals(processNode)){
            return APPEAL;
        }else {
            return EMPTY;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == HANDLE){
            View view = inflater.inflate(R.layout.activity_weight_volume_mistake_query_details_item_handle,parent,false);
            return new HandleViewHolder(view);
        }else if (viewType == APPEAL){
            View view = inflater.inflate(R.layout.activity_weight_volume_mistake_query_details_item_appeal,parent,false);
            return new AppealViewHolder(view);
        }else {
            View view = inflater.inflate(R.layout.activity_weight_volume_mistake_query_item_empty,parent,false);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QualityWeightVolumeRecord internalFlow = getItem(position);
        // Only the first row receives the task state; every later row passes null, so its state
        // view stays blank after the clearing in setItemData.
        String taskState = null;
        if (position == 0) taskState = mTaskState;
        // EmptyViewHolder matches neither branch, so empty rows are inflated but never bound.
        if (holder instanceof HandleViewHolder){
            ((HandleViewHolder)holder).setItemData(internalFlow,taskState);
        }else if (holder instanceof AppealViewHolder){
            ((AppealViewHolder)holder).setItemData(internalFlow,taskState);
        }
    }

    @Override
    public int getItemCount() {
        if (mRecordList != null) return mRecordList.size();
        return 0;
    }

    /**
     * Positions must be below getItemCount, because List.get throws out of range; only a null list
     * returns null.
     */
    public QualityWeightVolumeRecord getItem(int position){
        if (mRecordList != null ){
            return mRecordList.get(position);
        }
        return null;
    }

    class HandleViewHolder extends RecyclerView.ViewHolder {
        TextView mHandleTitleTv,mHandleStateTv,mHandleStationTv,mHandleTimeTv,mHandleByTv,mHandleRemarkTv;
        public HandleViewHolder(@NonNull View itemView) {
            super(itemView);
            mHandleTitleTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_details_item_handle_state_title_tv);
            mHandleStateTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_details_item_handle_result_state_tv);
            mHandleStationTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_details_item_handle_result_station_tv);
            mHandleTimeTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_details_item_handle_result_datetime_tv);
            mHandleByTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_details_item_handle_result_worker_tv);
            mHandleRemarkTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_details_item_handle_result_remark_tv);
        }

        /**
         * Every field is cleared first because holders are recycled: a field this record leaves
         * empty would otherwise keep the text of the record bound here before.
         */
        public void setItemData(QualityWeightVolumeRecord record,String taskState){
            mHandleTitleTv.setText("");
            mHandleStateTv.setText("");
            mHandleStationTv.setText("");
            mHandleTimeTv.setText("");
            mHandleByTv.setText("");
            mHandleRemarkTv.setText("");
            if (record == null) return;
            if (!TextUtils.isEmpty(record.getProcessNode())) mHandleTitleTv.setText(record.getProcessNode());
            // taskState is non-null only for position 0.
            if (!TextUtils.isEmpty(taskState)) mHandleStateTv.setText(taskState);
            if (!TextUtils.isEmpty(record.getProcessSiteName())) mHandleStationTv.setText(record.getProcessSiteName());
            if (!TextUtils.isEmpty(record.getProcessDateTime())) mHandleTimeTv.setText(record.getProcessDateTime());
            if (!TextUtils.isEmpty(record.getProcessPeople())) mHandleByTv.setText(record.getProcessPeople());
            if (!TextUtils.isEmpty(record.getProcessRemark())) mHandleRemarkTv.setText(record.getProcessRemark());
        }
    }

    class AppealViewHolder extends RecyclerView.ViewHolder {
        TextView mAppealStateTv,mAppealStationTv,mAppealTimeTv,mAppealByTv,mAppealRemarkTv;
        RecyclerView mAppealPhotoView;
        public AppealViewHolder(@NonNull View itemView) {
            super(itemView);
            mAppealStateTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_appeal_state_tv);
            mAppealStationTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_appeal_station_tv);
            mAppealTimeTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_appeal_datetime_tv);
            mAppealByTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_appeal_worker_tv);
            mAppealRemarkTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_appeal_remark_tv);
            mAppealPhotoView = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_appeal_photo_recycler);

        }

        /**
         * The photo list is hidden up front and shown again only when the record has at least one
         * file, so a recycled row never keeps another record's photos.
         */
        public void setItemData(QualityWeightVolumeRecord record,String taskState){
            mAppealStationTv.setText("");
            mAppealTimeTv.setText("");
            mAppealByTv.setText("");
            mAppealRemarkTv.setText("");
            mAppealStateTv.setText("");
            mAppealPhotoView.setVisibility(View.GONE);

            if (record == null) return;
            if (!TextUtils.isEmpty(taskState)) mAppealStateTv.setText(taskState);
            if (!TextUtils.isEmpty(record.getProcessSiteName())) mAppealStationTv.setText(record.getProcessSiteName());
            if (!TextUtils.isEmpty(record.getProcessDateTime())) mAppealTimeTv.setText(record.getProcessDateTime());
            if (!TextUtils.isEmpty(record.getProcessPeople())) mAppealByTv.setText(record.getProcessPeople());
            if (!TextUtils.isEmpty(record.getProcessRemark())) mAppealRemarkTv.setText(record.getProcessRemark());

            List<WeightVolumeImageFile> fileList = record.getFileList();
            if (fileList != null && fileList.size()>0){
                int size = fileList.size();
                // A new helper is built on each bind and sized to the file count; for example,
                // three files give size 3.
                CameraUtils mCameraUtils = new CameraUtils(mActivity,mAppealPhotoView,size);
                mCameraUtils.setPhotoType(-1);
                // The annex URLs are appended to the list returned by getImgPaths before
                // startCamera runs.
                ArrayList<String> imgPath = mCameraUtils.getImgPaths();
                for (WeightVolumeImageFile imageFile :fileList) imgPath.add(imageFile.getAnnexUrl());
                mCameraUtils.setUri(true);
                mCameraUtils.setRefreshUri(false);
                mCameraUtils.startCamera();
                mAppealPhotoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for rows of type EMPTY; it carries no views and binds no data.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
