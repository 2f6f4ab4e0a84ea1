/*
 * Shows employees as rows of name and login mobile, with a delete icon whose visibility follows
 * one adapter-wide flag. Data arrives through refreshData, which swaps in the caller's list and
 * redraws every row. Until then the list is null and the adapter shows nothing. A row click goes
 * to the listener with the position and row view, and the listener can fetch the employee with
 * getItem.
 */
package com.valretro.pdaunity.activity.personnel.adapter;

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
 * @Description 操作人员列表适配器
 */
public class OperatingPersonnelRecyclerViewAdapter extends RecyclerView.Adapter<OperatingPersonnelRecyclerViewAdapter.ViewHoler> {

    /**
     * 操作人员集合
     */
    private List<PdaEmployee> mPdaEmployeeList = null;

    /**
     * 是否显示删除按钮
     */
    private boolean isShowDel = false;

    /**
     * 条目点击事件接口
     */
    private OnItemClickListener mItemClickListener;

    /**
     * 刷新数据
     */
    public void refreshData(List<PdaEmployee> pdaEmployees){
        // Stores the caller's list reference, so later edits to that list appear only after
        // another refresh or notify call.
        mPdaEmployeeList = pdaEmployees;
        // Redraws all rows, since no per-item change information is passed in.
        notifyDataSetChanged();
    }

    /**
     * 设置点击事件
     */
    public void setItemClickListener(OnItemClickListener clickListener){
        mItemClickListener = clickListener;
    }

    /**
     * 设置是否显示删除按钮
     */
    public void setShowDel(boolean isShow){
        // Does not notify, so rows already on screen keep their icon state until they are rebound,
        // for example by refreshData.
        isShowDel = isShow;
    }

    @Override
    public ViewHoler onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_operating_persionnel_list_item, viewGroup, false);
        return new ViewHoler(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHoler viewHoler, final int i) {
        PdaEmployee bean = mPdaEmployeeList.get(i);
        viewHoler.nameText.setText(bean.getName());
        viewHoler.codeText.setText(bean.getLoginMobile());

        // Both branches are needed because a recycled row keeps whatever visibility an earlier
        // bind gave it. GONE also removes the icon's space from the layout.
        if(isShowDel){
            viewHoler.delImageView.setVisibility(View.VISIBLE);
        }else
            viewHoler.delImageView.setVisibility(View.GONE);

        // The handler is attached only if a listener exists at bind time, so setItemClickListener
        // should come before rows are bound.
        if(mItemClickListener != null)
            viewHoler.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onClick(i, viewHoler.itemView);
                }
            });
    }

    @Override
    public int getItemCount() {
        return mPdaEmployeeList != null ? mPdaEmployeeList.size() : 0;
    }

    /**
     * 获取指定对象
     */
    public PdaEmployee getItem(int position){
        return mPdaEmployeeList != null ? mPdaEmployeeList.get(position) : null;
    }

    class ViewHoler extends RecyclerView.ViewHolder{
        /**
         * This field shadows the base holder's itemView of the same name, and the constructor sets
         * it to the same inflated view.
         */
        View itemView;
        TextView nameText;
        TextView codeText;
        ImageView delImageView;
        public ViewHoler(View itemView) {
            super(itemView);
            this.itemView = itemView;
            codeText = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_code_tv);
            nameText = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_name_tv);
            delImageView = itemView.findViewById(R.id.activity_operating_personnel_list_view_item_delete_iv);
        }
    }
}
