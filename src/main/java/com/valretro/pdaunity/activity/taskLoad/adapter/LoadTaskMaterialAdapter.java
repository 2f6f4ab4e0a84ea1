/*
 * Lists loading consumables, with one row per MaterialSupplies showing its type name, material
 * number and supplier name. The list is passed in through the constructor and read directly by
 * getItemCount and getItem. The caller therefore changes the list itself and then notifies the
 * adapter. No click handling is attached to the rows.
 */
package com.valretro.pdaunity.activity.taskLoad.adapter;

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
 * 装车耗材
 */
public class LoadTaskMaterialAdapter extends RecyclerView.Adapter<LoadTaskMaterialAdapter.ViewHolder> {
    
    /**
     * May be null, in which case the adapter reports zero rows.
     */
    private List<MaterialSupplies> mScanMaterialInfoList;
    
    public LoadTaskMaterialAdapter(List<MaterialSupplies> scanMaterialInfoList) {
        mScanMaterialInfoList = scanMaterialInfoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_load_task_material_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItemData(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mScanMaterialInfoList != null){
            return mScanMaterialInfoList.size();
        }
        return 0;
    }
    
    /**
     * Returns null only when no list was given; an out-of-range position still throws from
     * List.get.
     */
    public MaterialSupplies getItem(int position){
        if (mScanMaterialInfoList != null){
            return mScanMaterialInfoList.get(position);
        }
        return null;
    }
    
    /**
     * Declared static, so it holds no reference to the adapter and needs only the row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView materialNameTv;
        TextView materialCodeTv;
        TextView supplierNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            materialNameTv = itemView.findViewById(R.id.activity_load_task_material_item_name_tv);
            materialCodeTv = itemView.findViewById(R.id.activity_load_task_material_item_code_tv);
            supplierNameTv = itemView.findViewById(R.id.activity_load_task_material_item_supplier_name_tv);
        }

        /**
         * Clears the three fields before filling them, so a reused holder shows nothing stale and
         * a null item leaves the row blank.
         */
        public void setItemData(MaterialSupplies materialSupplies) {
            
            materialNameTv.setText("");
            materialCodeTv.setText("");
            supplierNameTv.setText("");

            if (materialSupplies != null) {
                
                materialNameTv.setText(materialSupplies.getTypeName());
                materialCodeTv.setText(materialSupplies.getMaterialNo());
                supplierNameTv.setText(materialSupplies.getSupplierName());
                
            }
        }
    }
}
