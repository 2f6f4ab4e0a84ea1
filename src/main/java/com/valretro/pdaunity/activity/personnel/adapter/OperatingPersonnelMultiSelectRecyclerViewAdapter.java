/*
 * Shows a list of employees, each row with the name, the login mobile and a check box that mirrors
 * the employee's own select flag. The adapter keeps the caller's list as given, so changes to that
 * list or to an employee's select status appear only after the caller notifies the adapter. A row
 * click goes to the listener with the position and the row view. The adapter never toggles
 * selection itself; that is left to the listener.
 */
package com.valretro.pdaunity.activity.personnel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.remote.PdaEmployee;

import java.util.List;

/**
 * @Description 操作人员多选列表适配器
 */
public class OperatingPersonnelMultiSelectRecyclerViewAdapter extends RecyclerView.Adapter<OperatingPersonnelMultiSelectRecyclerViewAdapter.ViewHoler> {

    /**
     * 操作人员集合
     */
    private List<PdaEmployee> mPdaEmployeeList;

    /**
     * 条目点击事件接口
     */
    private OnItemClickListener mItemClickListener;

    /**
     * The list may be null, in which case getItemCount reports zero rows and getItem returns null.
     */
    public OperatingPersonnelMultiSelectRecyclerViewAdapter(List<PdaEmployee> pdaEmployees) {
        mPdaEmployeeList = pdaEmployees;
    }

    /**
     * 设置点击事件
     */
    public void setItemClickListener(OnItemClickListener clickListener) {
        // The click handler is attached during binding, so this only affects rows bound after the
        // call.
        mItemClickListener = clickListener;
    }

    @Override
    public ViewHoler onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_operating_persionnel_multi_select_list_item, viewGroup, false);
        return new ViewHoler(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHoler viewHoler, final int i) {
        PdaEmployee bean = mPdaEmployeeList.get(i);
        viewHoler.nameText.setText(bean.getName());
        viewHoler.codeText.setText(bean.getLoginMobile());

        // Set on every bind because a recycled row would otherwise keep the previous employee's
        // check state.
        viewHoler.selectCheckBox.setChecked(bean.isSelectStatus());

        if (mItemClickListener != null) {
            viewHoler.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when the row was bound, which the listener can
                    // turn back into an employee through getItem.
                    mItemClickListener.onClick(i, viewHoler.itemView);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mPdaEmployeeList != null ? mPdaEmployeeList.size() : 0;
    }

    /**
     * 获取指定对象
     */
    public PdaEmployee getItem(int position) {
        // Null is returned only when there is no list; an index outside a non-null list still
        // throws from List.get.
        return mPdaEmployeeList != null ? mPdaEmployeeList.get(position) : null;
    }

    class ViewHoler extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView codeText;
        CheckBox selectCheckBox;

        public ViewHoler(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.activity_operating_personnel_multi_select_list_view_item_code_tv);
            nameText = itemView.findViewById(R.id.activity_operating_personnel_multi_select_list_view_item_name_tv);
            selectCheckBox = itemView.findViewById(R.id.activity_operating_personnel_multi_select_list_view_item_check_box);
        }
    }
}
