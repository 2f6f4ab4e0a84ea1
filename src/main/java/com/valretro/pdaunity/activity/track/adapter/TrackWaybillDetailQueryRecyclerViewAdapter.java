/*
 * Shows the detail rows of a waybill's tracking history. Each row gets the message text and the
 * scan time, and when the server total is larger than the loaded list, one extra "more" row goes
 * at the end. setRefreshData sets the list, the total and the shown count. getItemCount and
 * getItemViewType use these three values to decide how many rows there are and which layout each
 * uses. Each message has segments in 【】 brackets, and each segment is colored by the field name
 * found in the same position in the message template.
 */
package com.valretro.pdaunity.activity.track.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.resp.TrackDetailInfoVO;
import com.valretro.pdaunity.utils.tools.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackWaybillDetailQueryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Colors are ARGB hex strings, turned into ints by Color.parseColor when a span is applied.
     */
    private static final String COLOR_RED = "#FFF52F1B";
    private static final String COLOR_PINK = "#FFFF4EFD";
    private static final String COLOR_BLUE = "#FF3B54FD";
    private OnItemClickListener mClickListener;
    private List<TrackDetailInfoVO> mList;
    /**
     * The total comes from the caller, and getItemCount compares it with the list size to decide
     * whether to add the "more" row.
     */
    private int mTotal = 0;     // 数据总数
    private int mShowTotal = 0; // 显示数量

    /**
     * The non-greedy group captures the text between each bracket pair separately, so "【a】x【b】"
     * yields two matches, "a" and "b", rather than one long match.
     */
    String regex = "【(.*?)】"; // 正则规则，【】内字段
    /**
     * The list is stored by reference, not copied, and must be non-null because its size is read
     * at once; for example, a total of 25 with 20 items gives 21 rows, the last being the "more"
     * row.
     */
    public void setRefreshData(int totalNum, List<TrackDetailInfoVO> trackDetailInfoList) {
        mTotal = totalNum;
        mList = trackDetailInfoList;
        mShowTotal = mList.size();
        notifyDataSetChanged();
    }

    public void setItemViewClickListener(OnItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 comes from getItemViewType for data rows; any other value builds the "more"
        // row.
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_track_waybill_detail_info_list_view_item, parent, false);
            return new ViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_scan_record_list_view_item_more, parent, false);
            return new MoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only data rows are filled with text; the "more" row just gets a click listener, and only
        // when one has been set.
        if(holder instanceof  ViewHolder){
            TrackDetailInfoVO trackDetailInfo = mList.get(position);

            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.contentTv.setText(getContent(trackDetailInfo));
            viewHolder.scanTimeTv.setText(DateUtils.getSimpleStringFormat(trackDetailInfo.getScanTime()));
        } else if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when the row was bound.
                    mClickListener.onClick(position, holder.itemView);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to mShowTotal-1 are data rows; with 20 items, position 19 returns 0 and
        // position 20 returns 1.
        if(position +1 <= mShowTotal ) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            // A null list shows no rows, and the "more" row appears only while fewer items are
            // loaded than the total.
            if(mList.size() < mTotal){
                return mList.size() +1;
            }
            return mList.size();
        } else {
            return 0;
        }
    }

    /**
     * getContent
     * @param trackDetailInfo 明细数据信息
     * @return 返回SpannableString
     */
    SpannableString getContent(TrackDetailInfoVO trackDetailInfo){
        return getSSbyScanType(trackDetailInfo);
    }

    /**
     * Works in two passes: the first collects one color per bracketed field in the template, in
     * order, and the second applies them in the same order to the bracketed parts of the message.
     * For example, template "【orgName】到【nextOrgName】" gives red then pink, so both bracketed parts
     * of the message, brackets included, are colored red and pink.
     */
    private SpannableString getSSbyScanType(TrackDetailInfoVO trackDetailInfo){
        // 以下是开始对【】内文字设置颜色
        String msgTemplate = trackDetailInfo.getMsgTemplate();
        SpannableString spannableString = new SpannableString(trackDetailInfo.getMsg());
        // 正则表达式，用于匹配【】内的文字
        Pattern pattern = Pattern.compile(regex);
        // 第一次查找模板，确定字段颜色
        Matcher matcher = pattern.matcher(msgTemplate);
        List<String> list = new ArrayList<String>();
        while (matcher.find()) {
            list.add(getFieldColor(matcher.group(1)));
        }
        // 第二次查找Msg，给指定的部分上色即可
        matcher = pattern.matcher(trackDetailInfo.getMsg());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Colors are taken from the front of the list, so the nth bracket in the message gets
            // the nth template field's color.
            String color=list.get(0);
            list.remove(0);
            if(end>start)
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    // 通过字段名字获取颜色
    private static final Map<String, String> colorMap = new HashMap<>();

    static {
        // Field names as they appear inside the template brackets; any name not listed here falls
        // back to red in getFieldColor.
        colorMap.put("orgName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_RED);
        colorMap.put("receiver", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_BLUE);
        colorMap.put("scanEmpName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_BLUE);
        colorMap.put("nextOrgName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_PINK);
        colorMap.put("carNo", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_BLUE);
        colorMap.put("sealNo", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_BLUE);
        colorMap.put("priorOrgName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_PINK);
        colorMap.put("targetOrgName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_RED);
        colorMap.put("dispatchEmpName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_BLUE);
        colorMap.put("signCustomerName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_BLUE);
        colorMap.put("signStatus", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_RED);
        colorMap.put("signOrgName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_RED);
        colorMap.put("signRemark", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_BLUE);
        colorMap.put("publishOrgName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_RED);
        colorMap.put("operatorName", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_BLUE);
        colorMap.put("problemOrgNames", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_RED);
        colorMap.put("problemReason", TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_PINK);
    }

    /**
     * Returns red for both a missing key and an empty value, so a color string is always returned.
     */
    private String getFieldColor(String fieldName) {
        String color = colorMap.get(fieldName);
        if (color == null || "".equals(color)) {
            color = TrackWaybillDetailQueryRecyclerViewAdapter.COLOR_RED; // 默认颜色
        }
        return color;
    }

    /**
     * Holds the message and scan-time text views of a data row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView contentTv;
        TextView scanTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            contentTv = itemView.findViewById(R.id.activity_track_waybill_detail_info_list_view_item_content);
            scanTimeTv = itemView.findViewById(R.id.activity_track_waybill_detail_info_list_view_item_time);
        }
    }

    /**
     * Holder for the trailing "more" row, which keeps only its root view for the click listener.
     */
    class MoreViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
