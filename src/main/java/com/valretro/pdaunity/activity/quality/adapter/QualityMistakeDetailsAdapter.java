/*
 * Binds a list of quality-mistake records to RecyclerView rows, each row showing the application,
 * appeal and handling parts of one record. onBindViewHolder fetches the record by position and
 * hands it to the ViewHolder, whose setItemData first blanks the fields and then fills in what the
 * record has. The appeal and handling sections are hidden when the record has neither a time nor a
 * person for them, and the shared status label is left only on the latest stage present. The
 * appeal and application photo URLs each go to a new CameraUtils bound to that section's nested
 * RecyclerView.
 */
package com.valretro.pdaunity.activity.quality.adapter;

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
import com.valretro.pdaunity.model.enums.QualityStateEnum;
import com.valretro.pdaunity.model.quality.QualityMistakeDetails;
import com.valretro.pdaunity.model.quality.UploadFile;
import com.valretro.pdaunity.utils.tools.DateUtils;

import java.util.List;

public class QualityMistakeDetailsAdapter extends RecyclerView.Adapter<QualityMistakeDetailsAdapter.ViewHolder> {

    /**
     * Kept as passed in; a null list is allowed and makes the adapter report zero rows.
     */
    private List<QualityMistakeDetails> mQualityMistakeDetailsList;
    /**
     * Passed to each CameraUtils built while binding photos.
     */
    private Activity mContext;

    public QualityMistakeDetailsAdapter(List<QualityMistakeDetails> mQualityMistakeDetailsList, Activity mContext) {
        this.mQualityMistakeDetailsList = mQualityMistakeDetailsList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public QualityMistakeDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the item layout's layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_quality_mistake_query_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QualityMistakeDetailsAdapter.ViewHolder holder, int position) {
        // getItem may return null, and setItemData then leaves the row blank with both sections
        // visible.
        QualityMistakeDetails qualityMistakeDetails = getItem(position);
        holder.setItemData(qualityMistakeDetails);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows and never asks for an item.
        if (mQualityMistakeDetailsList != null) {
            return mQualityMistakeDetailsList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null only when the list is null; an out-of-range position throws, as List.get does.
     */
    public QualityMistakeDetails getItem(int position) {
        if (mQualityMistakeDetailsList != null) {
            return mQualityMistakeDetailsList.get(position);
        } else {
            return null;
        }
    }


    /**
     * Non-static so setItemData can pass the adapter's mContext to CameraUtils.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //        申请状态
        TextView applyStateTv;

        /**
         * Wraps the whole appeal section; setItemData hides it per record.
         */
        LinearLayout appealLayout;
        //        申诉状态
        TextView appealStateTv;
        //        申诉记录-申请站点
        TextView appealSiteTv;
        //        申诉记录-申请时间
        TextView appealTimeTv;
        //        申诉记录-申请人员
        TextView appealByTv;
        //        申诉记录-申诉原因
        TextView appealRemarkTv;
        //        申诉图片列表
        RecyclerView appealRecycler;


        /**
         * Wraps the whole handling section; hidden when the record has no handling time and no
         * handler.
         */
        LinearLayout handleLayout;
        //        处理站点
        TextView handleSiteTv;
        //        处理时间
        TextView handleTimeTv;
        //        处理人员
        TextView handleByTv;
        //        处理备注
        TextView handleRemarkTv;
        //        差错状态
        TextView handleStateTv;

        //        申请站点
        TextView applySiteTv;
        //        责任站点
        TextView dutySiteTv;
        //        申请时间
        TextView applyTimeTv;
        //        申请人员
        TextView applyByTv;

        //        差错类型 大类/小类
        TextView applyTypeClassTv;
        //        差错数量
        TextView applyErrorNumTv;

        //        申请图片列表
        RecyclerView applyRecycler;

        /**
         * Every view is looked up once per holder; rebinding only calls setItemData, so the
         * lookups are not repeated while scrolling.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            applyStateTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_apply_state_tv);

            applySiteTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_upload_station_tv);
            dutySiteTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_upload_responsibility_station_tv);
            applyTimeTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_upload_datetime_tv);
            applyByTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_upload_worker_tv);

            applyTypeClassTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_upload_type_tv);
            applyErrorNumTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_upload_count_tv);
            applyRecycler = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_upload_photo_recycler);

            appealLayout = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_appeal_layout);

            appealStateTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_appeal_state_tv);
            appealSiteTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_appeal_station_tv);
            appealTimeTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_appeal_datetime_tv);
            appealByTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_appeal_worker_tv);
            appealRemarkTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_appeal_remark_tv);
            appealRecycler = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_appeal_photo_recycler);

            handleSiteTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_result_station_tv);
            handleTimeTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_result_datetime_tv);
            handleByTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_result_worker_tv);
            handleRemarkTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_result_remark_tv);
            handleStateTv = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_result_state_tv);

            handleLayout = itemView.findViewById(R.id.activity_quality_mistake_query_details_item_result_layout);
        }

        /**
         * Holders are reused across rows, so the texts and both photo lists are cleared and both
         * sections made visible before the new record is applied; without this a row could keep a
         * previous record's values or stay hidden.
         */
        public void setItemData(QualityMistakeDetails qualityMistakeDetails) {
            applyStateTv.setText("");
            applySiteTv.setText("");
            dutySiteTv.setText("");
            applyTimeTv.setText("");
            applyByTv.setText("");
            applyTypeClassTv.setText("");
            applyErrorNumTv.setText("");
            applyRecycler.setAdapter(null);
            applyStateTv.setText("");

            appealSiteTv.setText("");
            appealTimeTv.setText("");
            appealByTv.setText("");
            appealRemarkTv.setText("");
            appealRecycler.setAdapter(null);

            handleSiteTv.setText("");
            handleTimeTv.setText("");
            handleByTv.setText("");
            handleRemarkTv.setText("");
            handleStateTv.setText("");

            appealLayout.setVisibility(View.VISIBLE);
            handleLayout.setVisibility(View.VISIBLE);

            // A null record leaves the cleared row as it is.
            if (qualityMistakeDetails != null) {
                applySiteTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getApplySiteName()) ? "" : qualityMistakeDetails.getApplySiteName());
                dutySiteTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getDutySiteName()) ? "" : qualityMistakeDetails.getDutySiteName());
                // A time of 0 is shown blank rather than formatted; any other value goes through
                // DateUtils.getDateTime.
                applyTimeTv.setText(qualityMistakeDetails.getApplyTime() == 0L ? "" : DateUtils.getDateTime(qualityMistakeDetails.getApplyTime()));
                // Both names are always joined by a slash, so a record with neither name shows "/"
                // and one with only a first name "A" shows "A/".
                applyTypeClassTv.setText(String.format("%s/%s", TextUtils.isEmpty(qualityMistakeDetails.getErrorTypeOneName()) ? "" : qualityMistakeDetails.getErrorTypeOneName(), TextUtils.isEmpty(qualityMistakeDetails.getErrorTypeTwoName()) ? "" : qualityMistakeDetails.getErrorTypeTwoName()));
                applyErrorNumTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getErrorNum()) ? "" : qualityMistakeDetails.getErrorNum());
                applyByTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getApplyBy()) ? "" : qualityMistakeDetails.getApplyBy());

                appealSiteTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getAppealSiteName()) ? "" : qualityMistakeDetails.getAppealSiteName());
                appealTimeTv.setText(qualityMistakeDetails.getAppealTime() == 0L ? "" : DateUtils.getDateTime(qualityMistakeDetails.getAppealTime()));
                appealByTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getAppealBy()) ? "" : qualityMistakeDetails.getAppealBy());
                appealRemarkTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getAppealRemark()) ? "" : qualityMistakeDetails.getAppealRemark());

                handleSiteTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getHandleSiteName()) ? "" : qualityMistakeDetails.getHandleSiteName());
                handleTimeTv.setText(qualityMistakeDetails.getHandleTime() == 0 ? "" : DateUtils.getDateTime(qualityMistakeDetails.getHandleTime()));
                handleByTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getHandleBy()) ? "" : qualityMistakeDetails.getHandleBy());
                handleRemarkTv.setText(TextUtils.isEmpty(qualityMistakeDetails.getHandleRemark()) ? "" : qualityMistakeDetails.getHandleRemark());

                // Default label used when the status matches none of the five enum values checked
                // below; the checks run in order and the first match wins.
                String states = "未申诉待处理";
                if (qualityMistakeDetails.getStatus() == QualityStateEnum.HAVE_HANDLE.getValue()) {
                    states = QualityStateEnum.HAVE_HANDLE.getName();
                } else if (qualityMistakeDetails.getStatus() == QualityStateEnum.REFUSE.getValue()) {
                    states = QualityStateEnum.REFUSE.getName();
                } else if (qualityMistakeDetails.getStatus() == QualityStateEnum.HAVE_APPLEAL_NO_HANDLE.getValue()) {
                    states = QualityStateEnum.HAVE_APPLEAL_NO_HANDLE.getName();
                } else if (qualityMistakeDetails.getStatus() == QualityStateEnum.HAVE_DECLARE.getValue()) {
                    states = QualityStateEnum.HAVE_DECLARE.getName();
                } else if (qualityMistakeDetails.getStatus() == QualityStateEnum.NO_APPLEAL_NO_HANDLE.getValue()) {
                    states = QualityStateEnum.NO_APPLEAL_NO_HANDLE.getName();
                }

                // The same label goes to all three state views first; the checks below then blank
                // the earlier stages so it remains on the latest one.
                handleStateTv.setText(states);
                applyStateTv.setText(states);
                appealStateTv.setText(states);

                // A section is hidden only when its time is 0 and its person is empty; either one
                // alone keeps it visible.
                if (qualityMistakeDetails.getAppealTime() == 0L && TextUtils.isEmpty(qualityMistakeDetails.getAppealBy())) {
                    appealLayout.setVisibility(View.GONE);
                }
                if (qualityMistakeDetails.getHandleTime() == 0L && TextUtils.isEmpty(qualityMistakeDetails.getHandleBy())) {
                    handleLayout.setVisibility(View.GONE);
                }
                // Example: with a handler set, applyStateTv and appealStateTv are blanked and the
                // label shows only under handling; with only an appealer set, just applyStateTv is
                // blanked and the label shows under the appeal.
                if (!TextUtils.isEmpty(qualityMistakeDetails.getHandleBy())) {
                    applyStateTv.setText("");
                    appealStateTv.setText("");
                }
                if (!TextUtils.isEmpty(qualityMistakeDetails.getHandleBy()) || !TextUtils.isEmpty(qualityMistakeDetails.getAppealBy())) {
                    applyStateTv.setText("");
                }

                // Photos are bound only when the list has entries; otherwise the nested
                // RecyclerView keeps the null adapter set at the top of this method.
                List<UploadFile> appealFileInfoList = qualityMistakeDetails.getAppealFileInfoList();
                if (appealFileInfoList != null && appealFileInfoList.size() > 0) {
                    int photoCount = appealFileInfoList.size();
                    // A new CameraUtils is built on every bind, tied to this row's appeal
                    // RecyclerView and sized to the number of files.
                    CameraUtils cameraUtils = new CameraUtils(mContext, appealRecycler, photoCount);
                    cameraUtils.setPhotoType(-1);
                    List<String> imgPaths = cameraUtils.getImgPaths();
                    // The list from getImgPaths is cleared before this record's URLs are added, so
                    // afterwards it holds one URL per appeal file, in list order.
                    imgPaths.clear();

                    for (UploadFile appealFileInfo : appealFileInfoList) {
                        imgPaths.add(appealFileInfo.getFileUrl());
                    }
                    // The flags are set after the paths are filled and before startCamera, the
                    // same order used for every photo list in these adapters.
                    cameraUtils.setUri(true);
                    cameraUtils.setRefreshUri(false);
                    cameraUtils.startCamera();
                }

                List<UploadFile> applyFileInfoList = qualityMistakeDetails.getApplyFileInfoList();
                if (applyFileInfoList != null && applyFileInfoList.size() > 0) {
                    int photoCount = applyFileInfoList.size();
                    // Same steps as for the appeal photos, but bound to the application
                    // RecyclerView and sized to the application file count.
                    CameraUtils cameraUtils = new CameraUtils(mContext, applyRecycler, photoCount);
                    cameraUtils.setPhotoType(-1);
                    List<String> imgPaths = cameraUtils.getImgPaths();
                    for (UploadFile applyFileInfo : applyFileInfoList) {
                        imgPaths.add(applyFileInfo.getFileUrl());
                    }
                    cameraUtils.setUri(true);
                    cameraUtils.setRefreshUri(false);
                    cameraUtils.startCamera();
                }
            }
        }
    }
}
