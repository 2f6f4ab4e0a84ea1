/*
 * Lists the material supplies of an unload task, showing each entry's type name, material number
 * and supplier name. Rows are inflated from the parent's Context. That Context is stored and used
 * during binding to pick a background colour from the entry's scan state and sent-scan count. The
 * list passed to the constructor is read directly on every count and bind, so the caller owns it
 * and must notify the adapter after any change.
 */
package com.valretro.pdaunity.activity.taskUnload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.task.MaterialSupplies;

import java.util.List;

/**
 * 描述: 卸车 Adapter
 */

public class UnloadTaskMaterialAdapter extends RecyclerView.Adapter<UnloadTaskMaterialAdapter.ViewHolder> {
    
    private List<MaterialSupplies> mScanMaterialInfoList;
    /**
     * Set by onCreateViewHolder, which runs before any bind; onBindViewHolder uses it to resolve
     * colour resources.
     */
    private Context mContext;

    public UnloadTaskMaterialAdapter(List<MaterialSupplies> scanMaterialInfoList) {
        this.mScanMaterialInfoList = scanMaterialInfoList;
    }

    /**
     * 描述: 内部类，用来关联布局与组件的对应关系
     *
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView materialNameTv;

        TextView materialCodeTv;

        TextView supplierNameTv;

        public ViewHolder(View view) {
            super(view);
            materialNameTv = view.findViewById(R.id.activity_unload_task_material_item_name_tv);
            materialCodeTv = view.findViewById(R.id.activity_unload_task_material_item_code_tv);
            supplierNameTv = view.findViewById(R.id.activity_unload_task_material_item_supplier_name_tv);
        }

        public void setItemData(MaterialSupplies item) {

            // The views are cleared before the null check, so a recycled row does not keep another
            // entry's text.
            materialNameTv.setText("");
            materialCodeTv.setText("");
            supplierNameTv.setText("");

            if (item == null) {
                return;
            }

            // Each getter's value is passed to setText as it is, with no empty-string fallback.
            materialNameTv.setText(item.getTypeName());
            materialCodeTv.setText(item.getMaterialNo());
            supplierNameTv.setText(item.getSupplierName());
        }

    }

    /**
     * 描述: 创建 ViewHolder 实例，将 item 加载出来
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_unload_task_material_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * 描述: 将 onCreateViewHolder 返回值的实例进行设置，根据扫描状态改变 item 背景颜色
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MaterialSupplies item = getItem(position);
        holder.setItemData(item);
        
        /*
         * 描述: 若扫描状态为 0 显示白色，表示未操作
         * 已扫描且发出扫描数量为 0，显示黄色
         * 已扫描且发出扫描数量不为 0，显示绿色
         */
         if (item.getScanState() == 0){
             // A scan state of 0 means the entry is untouched, whatever its counts are.
             holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
         } else {
             // Any non-zero scan state reaches here. A sent-scan count of 0 gives yellow, and any
             // other value, including a negative one, gives green.
             if (item.getSendScanPiece() == 0) {
                 holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow));
             } else {
                 holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_light_green));
             }
         }
    }

    /**
     * 描述: 获取数据个数，若有则返回，否则返回 0
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView binds nothing.
        if (mScanMaterialInfoList != null) {
            return mScanMaterialInfoList.size();
        }
        return 0;
    }

    /**
     * 描述: 从 List 列表中，通过 position 获取对应 item 数据
     */
    public MaterialSupplies getItem(int position) {
        if (mScanMaterialInfoList != null) {
            // List.get throws for an out-of-range position, but RecyclerView keeps positions
            // within getItemCount.
            return mScanMaterialInfoList.get(position);
        }
        return null;
    }

}
