/*
 * Lists scanned waybill records as rows showing the scanned number and, when the record carries a
 * picture flag, a tappable picture label. Callers replace the whole data set through
 * setRefreshDataList, which triggers a full rebind. setShowUnit and setItemClickListener change
 * state that only affects rows bound afterward. onBindViewHolder picks the title text and the
 * label wording from each PdaScanData record and wires a label tap to the item listener with the
 * row position.
 */
package com.valretro.pdaunity.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.scan.PdaScanData;

import java.util.List;
import java.util.Locale;

/**
 * Description:上传条形码的RecyclerView 适配器
 */

public class ScanWaybillRecyclerAdapter extends RecyclerView.Adapter<ScanWaybillRecyclerAdapter.ViewHolder> {

    //数据源
    private List<PdaScanData> mScanWaybillList = null;


    /**
     * Defaults to true, so master-number rows show their sub-item count unless a caller turns it
     * off.
     */
    private boolean isShowUnit = true;

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    /**
     * 刷新数据
     */
    public void setRefreshDataList(List<PdaScanData> scanWaybillList){
        // Kept by reference; a null list yields zero rows.
        this.mScanWaybillList = scanWaybillList;
        notifyDataSetChanged();
    }

    /**
     * 是否显示件数
     * @param showUnit
     */
    public void setShowUnit(boolean showUnit) {
        isShowUnit = showUnit;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_waybill_item_left_one,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        //设置数据
        PdaScanData scanData = this.mScanWaybillList.get(position);
        String ewbNo = scanData.getEwbNo(); //母件号
        String scanNum = scanData.getScanNum(); //扫描的是母件号，或者子件号

        String showText;
        // The count is appended only when display is on, the scan is the master number itself and
        // it does not start with "HD". For example, a scan of "123" whose ewbNo is "123" with 4
        // sub numbers shows "123  [4]". ewbNo must be non-null for the equals call.
        if (isShowUnit && ewbNo.equals(scanNum) && !scanNum.startsWith("HD")) {
            showText = String.format(Locale.CHINA, "%s  [%d]", scanNum, scanData.getSubEwbNoNumber());
        } else {
            showText = scanNum;
        }

        holder.titleTitle.setText(showText);

        int uploadPicFlag = scanData.getUploadPicFlag();
        // A flag of 0 hides the label, 1 shows the receiving-picture text, and any other value
        // shows the upload-picture text.
        if(uploadPicFlag != 0){
            holder.receivinPictureTv.setVisibility(View.VISIBLE);
            if(uploadPicFlag == 1){
                holder.receivinPictureTv.setText(R.string.scan_receiving_picture);
            }else{
                holder.receivinPictureTv.setText(R.string.scan_upload_receiving_picture);
            }
        }else{
            // GONE removes the label from layout, and resetting it here keeps a reused holder from
            // showing an old label.
            holder.receivinPictureTv.setVisibility(View.GONE);
        }


        //设置监听
        if (mItemClickListener != null) {
            holder.receivinPictureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound position and the label view so the listener can act on that
                    // record.
                    mItemClickListener.onClick(position,holder.receivinPictureTv);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mScanWaybillList==null?0:mScanWaybillList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTitle;
        TextView receivinPictureTv;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleTitle = itemView.findViewById(R.id.recycler_waybill_item_left_one_title_tv);
            receivinPictureTv = itemView.findViewById(R.id.recycler_waybill_item_scan_receiving_picture_tv);
        }

    }
}
