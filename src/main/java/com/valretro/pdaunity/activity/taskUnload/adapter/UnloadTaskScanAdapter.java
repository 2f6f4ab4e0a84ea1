/*
 * Shows the waybill details of an unload task, one row per TaskDispatchWaybill. Each row has a
 * display number, next station, total, handover, scanned and difference piece counts, and a tag
 * icon. Binding first fills the row through the holder. It then picks a background colour from the
 * scanned count, the unloading handover count and the difference count, using the Context stored
 * when rows were created. RegexTool checks on the tag and the product type code decide whether the
 * icon is visible.
 */
package com.valretro.pdaunity.activity.taskUnload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.utils.common.RegexTool;

import java.util.List;

/**
 * 描述:  任务详情-卸车运单明细
 */
public class UnloadTaskScanAdapter extends RecyclerView.Adapter<UnloadTaskScanAdapter.ViewHolder> {

    /**
     * Held by reference and read on every count and bind; null means an empty list.
     */
    private List<TaskDispatchWaybill> mUnloadTaskScanList;
    private Context mContext;

    /**
     * 运单明细-卸车
     * @param unloadTaskScanList 数据列表
     */
    public UnloadTaskScanAdapter(List<TaskDispatchWaybill> unloadTaskScanList) {
        this.mUnloadTaskScanList = unloadTaskScanList;
    }

    /**
     * 描述: 将加载好的 item 返回
     */
    @NonNull
    @Override
    public UnloadTaskScanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured here for the colour lookups in onBindViewHolder, which RecyclerView calls only
        // after creating the holder.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_task_unload_scan_waybill_item, parent, false);
        return new UnloadTaskScanAdapter.ViewHolder(view);
    }

    /**
     * 描述: item 加载完后，会执行，判断差异数，将对应 item 改变背景颜色
     * <白色，扫描数量为0>
     * <绿色，扫描数量不为0，与交接数一致>
     * <红色，扫描数量不为0，与交接数不一致>
     * <黄色，扫描数量不为0，交接数为0或差异数小于0>
     */
    @Override
    public void onBindViewHolder(@NonNull UnloadTaskScanAdapter.ViewHolder holder, final int position) {
        TaskDispatchWaybill waybill = getItem(position);
        holder.setItemData(waybill);
        // Zero scanned pieces gives white, even when handover or difference values are set.
        if (waybill.getScanPiece() == 0) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        } else if (waybill.getUnloadingHandoverPiece() != 0 &&
                waybill.getDiffPiece() >= 0) {
            // Reached only when the handover count is non-zero and the difference is 0 or more.
            // Handover 4 with scanned 4 is green, and handover 4 with scanned 3 is red. The
            // difference count only gates this branch and is not compared here.
            if (waybill.getScanPiece() == waybill.getUnloadingHandoverPiece()) {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
            } else {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
            }
        } else {
            // Yellow covers scanned rows whose handover count is 0 or whose difference is
            // negative; for example, scanned 2 with handover 0.
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow));
        }
    }

    /**
     * 描述: 获取 item 个数
     */
    @Override
    public int getItemCount() {
        if (mUnloadTaskScanList != null) {
            return mUnloadTaskScanList.size();
        }
        return 0;
    }

    /**
     * 描述：根据位置获取相对应 item 数据
     */
    public TaskDispatchWaybill getItem(int position) {
        if (mUnloadTaskScanList != null) {
            return mUnloadTaskScanList.get(position);
        }
        return null;
    }

    /**
     * 内部类，用来关联布局与组件的对应关系
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shown or removed on every bind by setItemData, so a recycled row never keeps a stale
         * icon.
         */
        ImageView tagImg;

        TextView waybillTv;

        TextView nextStationTv;

        TextView pieceCountTv;

        TextView sendCountTv;

        TextView scanCountTv;

        /**
         * Displays getDiffPiece as it is given; it is not recalculated from the other counts here.
         */
        TextView noScanCountTv;

        public ViewHolder(View view) {
            super(view);
            tagImg = view.findViewById(R.id.activity_task_unload_scan_waybill_item_tag_iv);
            waybillTv = view.findViewById(R.id.activity_task_unload_scan_waybill_item_waybill_no_tv);
            nextStationTv = view.findViewById(R.id.activity_task_unload_scan_waybill_item_station_tv);
            pieceCountTv = view.findViewById(R.id.activity_task_unload_scan_waybill_item_piece_tv);
            sendCountTv = view.findViewById(R.id.activity_task_unload_scan_waybill_item_deliver_piece_tv);
            scanCountTv = view.findViewById(R.id.activity_task_unload_scan_waybill_item_scan_upload_tv);
            noScanCountTv = view.findViewById(R.id.activity_task_unload_scan_waybill_item_difference_piece_tv);
        }

        /**
         * 描述：运单号显示 若存在集包且总件数为1，则显示集包号
         * 下一站标签处理：去除 " 分拨中心 | 网点 | 集配站"
         * 若包含标识或标签，显示tag图表
         */
        public void setItemData(TaskDispatchWaybill dispatchWaybill) {
            String sonWaybillNo = dispatchWaybill.getPackageTaskNo();
            String jobNo = dispatchWaybill.getWaybillNo();
            // The package task number replaces the waybill number only when it is non-empty and
            // the total piece count is exactly 1. With package "P", a total of 1 shows P, while a
            // total of 2 shows the waybill number.
            String waybillNo = TextUtils.isEmpty(sonWaybillNo)||dispatchWaybill.getTotalPiece()!=1
                    ?jobNo:sonWaybillNo;
            waybillTv.setText(waybillNo);
            String nextStation = dispatchWaybill.getNextOrgName();
            // String.replace removes each of the three station suffixes wherever it occurs, not
            // only at the end, and an empty or null name becomes an empty string.
            nextStation = TextUtils.isEmpty(nextStation) ? "" : nextStation
                            .replace("分拨中心", "")
                            .replace("网点", "")
                            .replace("集配站", "");
            nextStationTv.setText(nextStation);
            // The counts go through String.valueOf because setText with an int would be read as a
            // string resource id.
            pieceCountTv.setText(String.valueOf(dispatchWaybill.getTotalPiece()));
            sendCountTv.setText(String.valueOf(dispatchWaybill.getUnloadingHandoverPiece()));
            scanCountTv.setText(String.valueOf(dispatchWaybill.getScanPiece()));
            noScanCountTv.setText(String.valueOf(dispatchWaybill.getDiffPiece()));

            String tag = dispatchWaybill.getTag();
            String mark = dispatchWaybill.getProductTypeCode();
            // Either check alone makes the icon visible. Otherwise it is set to GONE, so it also
            // gives up its layout space.
            if (RegexTool.isTagLabel(tag) || RegexTool.isMarkLabel(mark)){
                tagImg.setVisibility(View.VISIBLE);
            } else {
                tagImg.setVisibility(View.GONE);
            }
        }

    }

}
