/*
 * Shows a list of PdaEmployee records in a RecyclerView, one row per employee with its name and
 * login mobile, and a delete icon that is shown or hidden on all rows together. The adapter holds
 * the list and the delete-icon flag. refreshData replaces the list and redraws every row.
 * setShowDel and setItemClickListener do not notify, so they reach only rows bound after the call.
 * Clicks report the row position and the row view to the listener.
 */
package com.valretro.pdaunity.activity.personnel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.remote.PdaEmployee;

import java.util.List;

/**
 * 操作人员RecyclerView的adapter
 */

public class OperatingPersonnelRecyclerViewAdapter extends RecyclerView.Adapter<OperatingPersonnelRecyclerViewAdapter.ViewHoler> {
    //操作人员数据
    private  List<PdaEmployee> mPdaEmployeeList =null;
    //点击事件
    private OnItemClickListener mItemClickListener;
    //删除图标显示设置，默认隐藏
    private  boolean isShowDel = false;


    /**
     * 刷新数据
     *
     * @param data 操作人员数据
     */
    public void refreshData(List<PdaEmployee> data) {
        // The list is stored as passed. Passing null makes getItemCount return 0, which shows an
        // empty list.
        this.mPdaEmployeeList = data;
        notifyDataSetChanged();
    }

    /**
     * 绑定点击事件
     *
     * @param itemClickListener 点击事件
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;

    }

    /**
     * 设置删除图标是否显示
     *
     * @param showDel isShowDel
     */
    public void setShowDel(boolean showDel) {
        // No notify call follows, so rows already on screen keep their old icon state until they
        // are rebound, for example after refreshData.
        this.isShowDel = showDel;

    }

    @NonNull
    @Override
    public ViewHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false gives the row layout params from the parent
        // without adding the row; RecyclerView attaches it itself.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.activity_operating_persionnel_list_item, parent, false);
        return new ViewHoler(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHoler holder, int position) {
        //根据位置设置内容
        PdaEmployee codeAndName = mPdaEmployeeList.get(position);
        holder.nameText.setText(codeAndName.getName());
        holder.codeText.setText(codeAndName.getLoginMobile());
        if (isShowDel) {
            holder.delImageView.setVisibility(View.VISIBLE);
        } else {
            holder.delImageView.setVisibility(View.GONE);
        }
        //绑定点击事件
        if (mItemClickListener != null) {
            // The click handler is set only if a listener exists at bind time, and the position it
            // reports is the one captured when this row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onClick(position, holder.itemView);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //返回数据长度
        if (mPdaEmployeeList != null)
            return mPdaEmployeeList.size();

        // Before the first refresh the list is null, so it counts as zero rows and no row is ever
        // bound.
        return 0;
    }

    /**
     * 根据position获取数据
     *
     * @param position 位置
     * @return 操作人员
     */
    public PdaEmployee getItem(int position) {
        // Returns null only when no list is set. An out-of-range position still throws from
        // List.get.
        if (mPdaEmployeeList != null) {
            return mPdaEmployeeList.get(position);
        }
        return null;
    }

    /**
     * RecyclerView的ViewHoler对象，用于绑定数据
     */
    class ViewHoler extends RecyclerView.ViewHolder {
        View itemView;
        //登录手机号控件
        TextView codeText;
        //姓名控件
        TextView nameText;
        //删除图标控件
        ImageView delImageView;

        /**
         * 构造函数
         *
         * @param itemView 控件
         */
        public ViewHoler(View itemView) {
            super(itemView);
            // This field holds the same view as the ViewHolder's own itemView field.
            this.itemView = itemView;
            codeText = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_code_tv);
            nameText = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_name_tv);
            delImageView = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_delete_iv);

        }
    }
}
