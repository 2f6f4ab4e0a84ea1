/*
 * Binds a list of AddRefrigerant records into RecyclerView rows that show a waybill number and a
 * supplies summary, and passes taps to a MultitaskViewClickListener with an action code. Each bind
 * first resets the recycled row to blank text and the gray background, then fills it from getItem
 * and switches to the brown background when the record is selected. The Context used to load
 * drawables is captured in onCreateViewHolder, so binding relies on at least one holder having
 * been created first.
 */
package com.valretro.pdaunity.activity.additive.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.additive.AddRefrigerant;
import com.valretro.pdaunity.view.listener.MultitaskViewClickListener;

import java.util.List;

/**
 *加冰记录适配器
 */
public class AddRefrigerantAdapter extends RecyclerView.Adapter<AddRefrigerantAdapter.ViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder and read by onBindViewHolder for drawables, so it
     * stays null until the first row is created.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so getItemCount and getItem see the caller's later changes
     * once the adapter is notified.
     */
    private List<AddRefrigerant> mAddRefrigerantList;
    private MultitaskViewClickListener mViewClickListener;

    public AddRefrigerantAdapter(List<AddRefrigerant> list, MultitaskViewClickListener viewClickListener) {
        this.mAddRefrigerantList = list;
        this.mViewClickListener = viewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_add_refrigerant_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AddRefrigerant addRefrigerant = getItem(position);

        //put default value
        holder.setItemAddRefrigerant(null);
        // Reset on every bind because rows are recycled; without it a row that once showed a
        // selected record would stay brown when rebound to an unselected one.
        holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg10_radius_light_gray));

        if (addRefrigerant != null) {
            //赋值
            holder.setItemAddRefrigerant(addRefrigerant);

            //设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewClickListener != null) {
                        // Action code 1 means the whole row was tapped; the copy icon below sends
                        // code 2 for the same position.
                        mViewClickListener.onClickListener(position, 1);
                    }
                }
            });

            //copy waybillNo
            holder.mCopyIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewClickListener != null) {
                        mViewClickListener.onClickListener(position, 2);
                    }
                }
            });

            //是否被选中
            if(addRefrigerant.isSelect()){
                holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg10_radius_light_brown));
            }

        }
    }

    @Override
    public int getItemCount() {
        if (mAddRefrigerantList != null) {
            return mAddRefrigerantList.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mWaybillTv;
        ImageView mCopyIv;
        TextView mSuppliesTv;

        public ViewHolder(View view) {
            super(view);

            mWaybillTv = (TextView) view.findViewById(R.id.activity_add_refrigerant_waybill_tv);
            mCopyIv=(ImageView)view.findViewById(R.id.activity_add_refrigerant_copy_img);
            mSuppliesTv=(TextView)view.findViewById(R.id.activity_add_refrigerant_supplies_tv);
        }

        public void setItemAddRefrigerant(AddRefrigerant addRefrigerant) {

            // Both fields are cleared first, so passing null leaves the row blank.
            mWaybillTv.setText("");
            mSuppliesTv .setText("");
            if (addRefrigerant != null) {
                mWaybillTv.setText(addRefrigerant.getWaybillNo());
                String supplies="";
                String material1 = addRefrigerant.getMaterial1();
                if(!TextUtils.isEmpty(material1)){
                    // Example: material1 "A" with count 3, material2 "B" with count 2 and
                    // material3 "C" give "A*3  B*2  C"; an empty material is skipped, and supplies
                    // starts as "" so the appends below work even when material1 is empty.
                    supplies= String.format("%s*%d  ", material1, addRefrigerant.getMaterialCount1());
                }
                String material2 = addRefrigerant.getMaterial2();
                if(!TextUtils.isEmpty(material2)){
                    supplies+= String.format("%s*%d  ", material2, addRefrigerant.getMaterialCount2());
                }
                String material3 = addRefrigerant.getMaterial3();
                if(!TextUtils.isEmpty(material3)){
                    // The third material is appended as plain text, with no count and no trailing
                    // spaces.
                    supplies+= material3;
                }

                mSuppliesTv .setText(supplies);
            }
        }
    }

    /**
     * Returns null only when the list itself is null; an out-of-range position still throws from
     * List.get.
     */
    public AddRefrigerant getItem(int position) {
        if (mAddRefrigerantList != null) {
            return mAddRefrigerantList.get(position);
        } else {
            return null;
        }
    }

}
