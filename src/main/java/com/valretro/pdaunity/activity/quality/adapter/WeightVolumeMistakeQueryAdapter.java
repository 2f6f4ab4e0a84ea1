/*
 * Binds weight/volume mistake records to RecyclerView rows, each showing the declaration fields, a
 * nested list of process-log records and any attached images. Each ViewHolder owns one record list
 * and one WeightVolumeMistakeRecordDetailsAdapter, both created in its constructor; setItemData
 * refills that list in place and notifies the nested adapter instead of building a new one per
 * bind. Images come from the declaration files or, when there are none, from the first pending
 * process record that has files, and are handed to a CameraUtils bound to the row's upload
 * RecyclerView. The record list, images and status appear only when the record has a non-empty
 * process log.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.model.enums.QualityProcessEnum;
import com.valretro.pdaunity.model.quality.QualityWeightVolumeDetails;
import com.valretro.pdaunity.model.quality.QualityWeightVolumeRecord;
import com.valretro.pdaunity.model.quality.WeightVolumeImageFile;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WeightVolumeMistakeQueryAdapter extends RecyclerView.Adapter<WeightVolumeMistakeQueryAdapter.ViewHolder> {
    /**
     * A null list is allowed and yields zero rows.
     */
    private List<QualityWeightVolumeDetails> mQualityWeightVolumeDetails;
    /**
     * Used to build each holder's nested layout manager, divider and CameraUtils.
     */
    private Activity mActivity;

    public WeightVolumeMistakeQueryAdapter(List<QualityWeightVolumeDetails> qualityWeightVolumeDetails, Activity cmActivity) {
        mQualityWeightVolumeDetails = qualityWeightVolumeDetails;
        mActivity = cmActivity;
    }

    @NonNull
    @Override
    public WeightVolumeMistakeQueryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_weight_volume_mistake_query_details_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mQualityWeightVolumeDetails != null) {
            return mQualityWeightVolumeDetails.size();
        }
        return 0;
    }

    /**
     * Returns null only when the list is null; an out-of-range position throws, as List.get does.
     */
    public QualityWeightVolumeDetails getItem(int position) {
        if (mQualityWeightVolumeDetails != null) {
            return mQualityWeightVolumeDetails.get(position);
        }
        return null;
    }

    /**
     * Non-static so the constructor and setItemData can reach mActivity.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        EnlargedRecyclerView mRecordRecycler;
        /**
         * Created once per holder and kept for its lifetime; its rows come from
         * mQualityMistakeDetailsList.
         */
        WeightVolumeMistakeRecordDetailsAdapter mRecordDetailsAdapter;

        LinearLayout mAnnexeLayout;
        RecyclerView mUploadRecycler;
        TextView mApplyStationTv;
        TextView mResponsibilityTv;
        TextView mApplyTimeTv;
        TextView mApplyByTv;
        TextView mApplyTypeTv;
        TextView mApplyTotalPiecesTv;
        TextView mReviewWeightTv;
        TextView mReviewVolTv;
        TextView mGoodsInfoTv;

        TextView mApplyStateTv;
        /**
         * The list handed to mRecordDetailsAdapter; setItemData clears and refills this same
         * instance.
         */
        List<QualityWeightVolumeRecord> mQualityMistakeDetailsList;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mRecordRecycler = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_record_recycler);
            mAnnexeLayout = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_layout);
            mUploadRecycler = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_photo_recycler);
            mApplyStationTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_station_tv);
            mResponsibilityTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_responsibility_station_tv);
            mApplyTimeTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_datetime_tv);
            mApplyByTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_worker_tv);
            mApplyTypeTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_type_tv);
            mApplyTotalPiecesTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_total_piece_tv);
            mReviewWeightTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_total_weight_tv);
            mReviewVolTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_total_volume_tv);
            mGoodsInfoTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_goods_info_tv);
            mApplyStateTv = itemView.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_state_tv);

            // The list must exist before the nested adapter is built, since the adapter is
            // constructed with it.
            mQualityMistakeDetailsList = new ArrayList<>();
            mRecordDetailsAdapter = new WeightVolumeMistakeRecordDetailsAdapter(mQualityMistakeDetailsList, mActivity);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecordRecycler.setLayoutManager(linearLayoutManager);

            // The divider is added once here; adding it in setItemData would stack another
            // decoration on each rebind.
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(mActivity.getDrawable(R.drawable.recycler_divider_item_decoration_transparency_gray));
            mRecordRecycler.addItemDecoration(dividerItemDecoration);
            mRecordRecycler.setAdapter(mRecordDetailsAdapter);
        }

        /**
         * Every text is blanked and the annex layout and both recyclers are hidden first, so a
         * reused holder keeps no previous record's values; a null record leaves the row in this
         * state.
         */
        public void setItemData(QualityWeightVolumeDetails weightVolumeDetails) {
            mApplyStationTv.setText("");
            mResponsibilityTv.setText("");
            mApplyTimeTv.setText("");
            mApplyByTv.setText("");
            mApplyTypeTv.setText("");
            mApplyTotalPiecesTv.setText("");
            mReviewWeightTv.setText("");
            mReviewVolTv.setText("");
            mGoodsInfoTv.setText("");
            mApplyStateTv.setText("");

            mAnnexeLayout.setVisibility(View.GONE);
            mUploadRecycler.setVisibility(View.GONE);
            mRecordRecycler.setVisibility(View.GONE);

            if (weightVolumeDetails == null) return;

            // Each field is set only when non-empty and otherwise keeps the blank from the reset;
            // the create time is shown as the record's own string, unformatted.
            if (!TextUtils.isEmpty(weightVolumeDetails.getDeclareOrgName())) {
                mApplyStationTv.setText(weightVolumeDetails.getDeclareOrgName());
            }
            if (!TextUtils.isEmpty(weightVolumeDetails.getResponsibleOrgName())) {
                mResponsibilityTv.setText(weightVolumeDetails.getResponsibleOrgName());
            }
            if (!TextUtils.isEmpty(weightVolumeDetails.getCreateTime())) {
                mApplyTimeTv.setText(weightVolumeDetails.getCreateTime());
            }
            if (!TextUtils.isEmpty(weightVolumeDetails.getDeclareUserName())) {
                mApplyByTv.setText(weightVolumeDetails.getDeclareUserName());
            }
            if (!TextUtils.isEmpty(weightVolumeDetails.getDeclareTypeName())) {
                mApplyTypeTv.setText(weightVolumeDetails.getDeclareTypeName());
            }
            if (!TextUtils.isEmpty(weightVolumeDetails.getTotalPieces())) {
                mApplyTotalPiecesTv.setText(weightVolumeDetails.getTotalPieces());
            }
            if (!TextUtils.isEmpty(weightVolumeDetails.getReviewWeight())) {
                mReviewWeightTv.setText(weightVolumeDetails.getReviewWeight());
            }
            if (!TextUtils.isEmpty(weightVolumeDetails.getReviewVol())) {
                mReviewVolTv.setText(weightVolumeDetails.getReviewVol());
            }
            if (!TextUtils.isEmpty(weightVolumeDetails.getGoodsInfo())) {
                mGoodsInfoTv.setText(weightVolumeDetails.getGoodsInfo());
            }

            // Declaration files take priority: when present they fill this list, and
            // pending-record files are added below only while it is still empty.
            List<WeightVolumeImageFile> dataImageFileList = new ArrayList();

            List<WeightVolumeImageFile> declareFileList = weightVolumeDetails.getDeclareFileList();
            if (declareFileList != null && !declareFileList.isEmpty()) {
                dataImageFileList.addAll(declareFileList);
            }

            List<QualityWeightVolumeRecord> processLogVO = weightVolumeDetails.getProcessLogVO();
            if (processLogVO != null && processLogVO.size() != 0) {
                // Cleared only when there are records to load; with a null or empty log the list
                // and the nested adapter are left untouched, and the record recycler stays hidden
                // from the reset.
                mQualityMistakeDetailsList.clear();
                // 数据处理
                for (QualityWeightVolumeRecord qualityWeightVolumeRecord : processLogVO) {
                    String processNode = qualityWeightVolumeRecord.getProcessNode();
                    // This check runs before the skip below, so it sees every record. Example:
                    // with no declaration files and records [PENDING with 2 files, PENDING with 1
                    // file], 2 images result, because the second record finds the list already
                    // filled.
                    if (QualityProcessEnum.PENDING.getName().equals(processNode) && dataImageFileList.isEmpty()) {
                        List<WeightVolumeImageFile> fileList = qualityWeightVolumeRecord.getFileList();
                        if (fileList != null && !fileList.isEmpty()) {
                            dataImageFileList.addAll(fileList);
                        }
                    }

                    // DECLARE and APPEAL_TIMEOUT records are left out of the nested list; every
                    // other record is kept in log order.
                    if (QualityProcessEnum.DECLARE.getName().equals(processNode)
                            || QualityProcessEnum.APPEAL_TIMEOUT.getName().equals(processNode)) {
                        continue;
                    }

                    mQualityMistakeDetailsList.add(qualityWeightVolumeRecord);
                }

                String flowStatusName = weightVolumeDetails.getFlowStatusName();
                // If filtering removed every record, the flow status goes to this row's own state
                // view and binding stops, so no images are shown even when declaration files
                // exist.
                if (mQualityMistakeDetailsList.size() == 0) {
                    mApplyStateTv.setText(flowStatusName);
                    return;
                } else {
                    // Otherwise the row's state view stays blank and the flow status is handed to
                    // the nested adapter through setTaskState.
                    mRecordRecycler.setVisibility(View.VISIBLE);
                    mRecordDetailsAdapter.notifyDataSetChanged();
                    mRecordDetailsAdapter.setTaskState(flowStatusName);
                }


                // One CameraUtils is built per bind for the upload RecyclerView, sized to the
                // image count and given one annex URL per image in list order.
                if (!dataImageFileList.isEmpty()) {
                    int photoCount = dataImageFileList.size();
                    CameraUtils cameraUtils = new CameraUtils(mActivity, mUploadRecycler, photoCount);
                    cameraUtils.setPhotoType(-1);
                    List<String> imgPaths = cameraUtils.getImgPaths();
                    for (WeightVolumeImageFile imageFile : dataImageFileList) {
                        imgPaths.add(imageFile.getAnnexUrl());
                    }
                    cameraUtils.setUri(true);
                    cameraUtils.setRefreshUri(false);
                    cameraUtils.startCamera();

                    // The annex section is shown only here, after the images are handed over; with
                    // no images it and the upload recycler stay hidden from the reset.
                    mAnnexeLayout.setVisibility(View.VISIBLE);
                    mUploadRecycler.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
