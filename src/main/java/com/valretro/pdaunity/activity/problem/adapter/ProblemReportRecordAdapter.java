/*
 * Lists problem report records one row per item, with no paging. onBindViewHolder fills sites,
 * type, remark and a coloured reply status. It builds an appointment-time text from separate start
 * and end strings, and shows the photo list and the deliver type only when the item has them. Taps
 * report the position and the row view to the OnItemClickListener. The adapter's Context must be
 * an Activity, because it is cast to one for the photo display.
 */
package com.valretro.pdaunity.activity.problem.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.valretro.pdaunity.utils.tools.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 问题件上报的查询
 */
public class ProblemReportRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setRefreshData, and getItemCount returns 0 while it is.
     */
    private List<ProblemScan> mList;

    private Context mContext;
    private OnItemClickListener mClickListener;

    public ProblemReportRecordAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the list reference and redraws every row. A null list is accepted and shows as
     * empty.
     */
    public void setRefreshData(List<ProblemScan> dataList) {
        mList = dataList;
        notifyDataSetChanged();
    }

    public void setItemViewClickListener(OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every viewType uses the same layout, so every holder is a ViewHolder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_problem_report_record_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String problemTypeName;
        String replyName;
        if (holder instanceof ViewHolder) {
            ProblemScan problemScan = mList.get(position);
            ((ViewHolder) holder).notifySitesTv.setText(problemScan.getNoticeSiteNames());
            problemTypeName = problemScan.getProblemTypeName();
            ((ViewHolder) holder).problemTypeTv.setText(problemTypeName);
            ((ViewHolder) holder).gmtCreateLl.setVisibility(View.GONE);
            try {
                String tmpAppointmentTime = problemScan.getAppointmentTime();
                String tmpAppointmentStartTime = problemScan.getAppointmentStartTime();
                // Runs when at least one of the two time strings is non-empty. If both are empty
                // the row stays hidden.
                if (!TextUtils.isEmpty(tmpAppointmentStartTime) || !TextUtils.isEmpty(tmpAppointmentTime)) {

                    // With both times present, the text reads as the start date with its hour and
                    // minute, then a hyphen, then only the end's hour and minute.
                    if (!TextUtils.isEmpty(tmpAppointmentStartTime) && !TextUtils.isEmpty(tmpAppointmentTime)) {
                        String startDate = "";
                        String endTime = "";

                        // 处理起始时间
                        Date time = DateUtils.getConvertDateTime(tmpAppointmentStartTime, DateUtils.sDateFormat);
                        if (null != time) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(time);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1; // 因为 Calendar 中月份从 0 开始
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);

                            // 格式化时间，保留两位数字
                            startDate = String.format("%d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
                        } else {
                            startDate = tmpAppointmentStartTime;
                        }

                        // 处理结束时间
                        time = DateUtils.getConvertDateTime(tmpAppointmentTime, DateUtils.sDateFormat);
                        if (null != time) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(time);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);

                            // 格式化时间，保留两位数字
                            endTime = String.format("%02d:%02d", hour, minute);
                        } else {
                            // If the end string does not parse, it is shown as it was received.
                            endTime = tmpAppointmentTime;
                        }

                        // 拼接展示时间（startDate-10:00）
                        ((ViewHolder) holder).gmtCreateTv.setText(String.format("%s-%s", startDate, endTime));
                    } else {
                        // 获取有效时间
                        String validTime = !TextUtils.isEmpty(tmpAppointmentStartTime) ? tmpAppointmentStartTime : tmpAppointmentTime;

                        // If parsing fails, validTime keeps the raw string, which is then shown as
                        // it is.
                        Date time = DateUtils.getConvertDateTime(validTime, DateUtils.sDateFormat);
                        if (null != time) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(time);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1; // 因为 Calendar 中月份从 0 开始
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);

                            // 格式化时间，保留两位数字
                            validTime = String.format("%d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
                        }
                        ((ViewHolder) holder).gmtCreateTv.setText(validTime);
                    }

                    ((ViewHolder) holder).gmtCreateLl.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).gmtCreateLabel.setText("预约时间:");
                }
            } catch (Exception e) {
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

            // A null URL list leaves the photo list hidden. An empty list still shows it and
            // builds PictureUtils with size 0.
            List<String> fileList = problemScan.getUrlList();
            ((ViewHolder) holder).photoRv.setVisibility(View.GONE);
            // 显示图片
            if (null != fileList) {
                ((ViewHolder) holder).photoRv.setVisibility(View.VISIBLE);
                // PictureUtils is built again on every bind, with the list's own size as its last
                // argument. The Activity cast throws ClassCastException for a non-Activity
                // Context.
                PictureUtils cameraUtils = new PictureUtils(
                        (Activity) mContext,
                        (ArrayList) fileList, // 预填充图片
                        ((ViewHolder) holder).photoRv, fileList.size()
                );
                cameraUtils.startCamera();
            }
            String deliverType = problemScan.getDeliverTypeName();
            // The deliver type is shown only when it is non-empty. Its text is cleared when
            // hidden, so a recycled row holds nothing stale.
            if (!TextUtils.isEmpty(deliverType)) {
                ((ViewHolder) holder).deliverTypeLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).deliverTypeTv.setText(deliverType);
            } else {
                ((ViewHolder) holder).deliverTypeLayout.setVisibility(View.GONE);
                ((ViewHolder) holder).deliverTypeTv.setText("");
            }
        }

        // The cast in the handler always holds, because onCreateViewHolder only creates ViewHolder
        // instances.
        if (null != mClickListener) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the position from this bind along with the row view.
                    mClickListener.onClick(position, ((ViewHolder) holder).itemView);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        if (null != mList) {
            return mList.size();
        }
        return 0;
    }

    /**
     * Record-row holder. All view lookups happen once, in the constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        // 通知网点，问题类型，预约时间，备注，回复状态，照片
        TextView notifySitesTv;
        TextView problemTypeTv;
        LinearLayout gmtCreateLl;
        TextView gmtCreateTv;
        EditText remarkEt;
        TextView replayTv;
        RecyclerView photoRv;
        TextView deliverTypeTv;
        LinearLayout deliverTypeLayout;

        TextView notifySitesLabel;
        TextView problemTypeLabel;
        TextView gmtCreateLabel;
        TextView remarkEtLabel;

        public ViewHolder(View view) {
            super(view);

            notifySitesTv = view.findViewById(R.id.activity_problem_report_record_list_item_notify_site_tv);
            problemTypeTv = view.findViewById(R.id.activity_problem_report_record_list_item_problem_type_tv);
            gmtCreateLl = view.findViewById(R.id.activity_problem_report_record_list_item_book_date_ll);
            gmtCreateTv = view.findViewById(R.id.activity_problem_report_record_list_item_book_date_tv);
            remarkEt = view.findViewById(R.id.activity_problem_report_record_list_item_query_remark);
            replayTv = view.findViewById(R.id.activity_problem_report_record_list_item_query_problem_reply_tv);
            photoRv = view.findViewById(R.id.activity_problem_report_record_list_item_query_photo_recycler);
            notifySitesLabel = view.findViewById(R.id.activity_problem_report_record_list_item_notify_site_label);
            problemTypeLabel = view.findViewById(R.id.activity_problem_report_record_list_item_problem_type_label);
            gmtCreateLabel = view.findViewById(R.id.activity_problem_report_record_list_item_book_date_label);
            remarkEtLabel = view.findViewById(R.id.activity_problem_report_record_list_item_query_remark_label);
            deliverTypeTv = view.findViewById(R.id.activity_problem_report_record_list_item_deliver_type_tv);
            deliverTypeLayout = view.findViewById(R.id.activity_problem_report_record_list_item_deliver_type_layout);
        }
    }
}
