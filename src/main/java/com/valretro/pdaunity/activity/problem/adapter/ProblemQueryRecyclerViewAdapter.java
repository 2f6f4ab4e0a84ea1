/*
 * Lists problem reports page by page, with one extra "load more" row at the bottom while fewer
 * items are loaded than exist in total. setRefreshData stores the total and the loaded list.
 * getItemCount adds the extra row while the list is shorter than the total, and getItemViewType
 * marks it as type 1. onBindViewHolder fills data rows with sites, type, optional appointment
 * time, remark, a coloured reply status and photos. Every row, the extra one included, reports
 * taps by position, so the caller can tell the last row apart by its index. The adapter's Context
 * must be an Activity, because it is cast to one for the photo display.
 */
package com.valretro.pdaunity.activity.problem.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.PictureUtils;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.problem.ProblemScan;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题件上报的查询
 */
public class ProblemQueryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Loaded items. This stays null until setRefreshData, and getItemCount returns 0 while it is
     * null.
     */
    private List<ProblemScan> mList;

    private Context mContext;
    /**
     * mTotal is the total number of items that can be loaded, and mShowTotal is how many are
     * loaded now. getItemCount compares the list against the first, and getItemViewType compares
     * positions against the second.
     */
    private int mTotal = 0;
    private int mShowTotal = 0;
    private OnItemClickListener mClickListener;

    public ProblemQueryRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * dataList must not be null, because its size is read right away.
     */
    public void setRefreshData(int total, List<ProblemScan> dataList) {
        mTotal = total;
        mList = dataList;
        // The loaded count is cached here, so getItemViewType only sees a new count after another
        // call to this method.
        mShowTotal = mList.size();
        notifyDataSetChanged();
    }

    public void setItemViewClickListener(OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 from getItemViewType is a data row; every other type inflates the load-more
        // layout.
        if (0 == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_problem_report_query_list_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_scan_record_list_view_item_more, parent, false);
            return new MoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String problemTypeName;
        String replyName;
        // The load-more row gets no data binding here, only the click handler further down.
        if (holder instanceof ViewHolder) {
            ProblemScan problemScan = mList.get(position);
            ((ViewHolder) holder).notifySitesTv.setText(problemScan.getNoticeSiteNames());
            problemTypeName = problemScan.getProblemTypeName();
            ((ViewHolder) holder).problemTypeTv.setText(problemTypeName);
            // The appointment row is shown, with its label, only for this one problem type.
            // Otherwise it is set to GONE, so a recycled row cannot keep a time from an earlier
            // item.
            if ("客户要求更改派送日期".equals(problemTypeName)) {
                ((ViewHolder) holder).gmtCreateTv.setText(problemScan.getAppointmentTime());
                ((ViewHolder) holder).gmtCreateLl.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).gmtCreateLabel.setText("预约时间:");
            } else {
                ((ViewHolder) holder).gmtCreateLl.setVisibility(View.GONE);
            }
            ((ViewHolder) holder).remarkEt.setText(problemScan.getProblemDesc());
            replyName = problemScan.getReplayStatusName();
            ((ViewHolder) holder).replayTv.setText(replyName);
            // Each of the three named statuses gets its own fixed colour. Any other value, null
            // included, gets the fourth colour.
            if ("已处理".equals(replyName)) {
                ((ViewHolder) holder).replayTv.setTextColor(Color.parseColor("#FF4ABB82"));
            } else if ("处理中".equals(replyName)) {
                ((ViewHolder) holder).replayTv.setTextColor(Color.parseColor("#FF9101"));
            } else if ("已撤销".equals(replyName)) {
                ((ViewHolder) holder).replayTv.setTextColor(Color.parseColor("#C0C0C0"));
            } else {
                ((ViewHolder) holder).replayTv.setTextColor(Color.parseColor("#FFF52F1B"));
            }
            ((ViewHolder) holder).problemTypeLabel.setText("问题类型:");
            ((ViewHolder) holder).notifySitesLabel.setText("通知网点:");
            ((ViewHolder) holder).remarkEtLabel.setText("备注:");

            // 显示图片
            PictureUtils cameraUtils = new PictureUtils(
                    (Activity) mContext,
                    (ArrayList) problemScan.getUrlList(), // 预填充图片
                    ((ViewHolder) holder).photoRv, 3
            );
            // A new PictureUtils is built on every bind from the item's URL list, cast to a raw
            // ArrayList, and this row's photo RecyclerView. The Activity cast throws
            // ClassCastException if the adapter was given a non-Activity Context.
            cameraUtils.startCamera();
        }

        if (null != mClickListener) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This is the position from this bind. For the load-more row it equals the
                    // loaded list size.
                    mClickListener.onClick(position, holder.itemView);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example: with 20 items loaded, positions 0 to 19 give type 0 and position 20 gives type
        // 1.
        if (position + 1 <= mShowTotal) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        if (null != mList) {
            // Example: 20 loaded out of a total of 45 gives 21 rows, the last one being load-more.
            // Once all 45 are loaded there are 45 rows and no extra row.
            if (mList.size() < mTotal) {
                return mList.size() + 1;
            } else {
                return mList.size();
            }
        }
        return 0;
    }

    // 最底一项：载入更多
    class MoreViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView.
         */
        View itemView;

        public MoreViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    /**
     * Data-row holder. All view lookups happen once, in the constructor, and binding only sets
     * values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        // 通知网点，问题类型，预约时间，备注，回复状态，照片
        TextView notifySitesTv;
        TextView problemTypeTv;
        LinearLayout gmtCreateLl;
        TextView gmtCreateTv;
        EditText remarkEt;
        TextView replayTv;
        RecyclerView photoRv;

        TextView notifySitesLabel;
        TextView problemTypeLabel;
        TextView gmtCreateLabel;
        TextView remarkEtLabel;

        public ViewHolder(View view) {
            super(view);
            itemView = view;

            notifySitesTv = view.findViewById(R.id.item_problem_report_notify_site_tv);
            problemTypeTv = view.findViewById(R.id.item_problem_report_problem_type_tv);
            gmtCreateLl = view.findViewById(R.id.item_problem_report_book_date_ll);
            gmtCreateTv = view.findViewById(R.id.item_problem_report_book_date_tv);
            remarkEt = view.findViewById(R.id.item_problem_report_query_remark);
            replayTv = view.findViewById(R.id.item_problem_report_query_problem_reply_tv);
            photoRv = view.findViewById(R.id.item_problem_report_query_photo_recycler);
            notifySitesLabel = view.findViewById(R.id.item_problem_report_notify_site_label);
            problemTypeLabel = view.findViewById(R.id.item_problem_report_problem_type_label);
            gmtCreateLabel = view.findViewById(R.id.item_problem_report_book_date_label);
            remarkEtLabel = view.findViewById(R.id.item_problem_report_query_remark_label);
        }
    }
}
