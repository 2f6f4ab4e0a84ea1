/*
 * Lists ProblemType labels in a popup list and highlights the items whose isSelected flag is set.
 * The three colours are read from resources once, in the constructor. setRefreshDataList swaps the
 * list and redraws it, and binding sets each label and picks its colours from the item's own flag.
 * Taps report the position and the row view, so selection lives in the ProblemType objects and
 * shows only after the caller changes them and refreshes.
 */
package com.valretro.pdaunity.activity.problem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.model.problem.ProblemType;

import java.util.List;

/**
 * 问题类型选择
 */
public class ProblemTypeRecyclerViewAdapter extends RecyclerView.Adapter<ProblemTypeRecyclerViewAdapter.ViewHolder> {

    private List<ProblemType> mDataList;
    private OnItemClickListener mClickListener;
    /**
     * mSelectTextColor is used both as the selected text colour and as the default background of
     * every row.
     */
    private int mSelectTextColor;
    private int mSelectTextBgColor;
    private int mUnSelectTextColor;

    public ProblemTypeRecyclerViewAdapter(Context context) {
        mSelectTextColor = context.getResources().getColor(R.color.colorWhite);
        mSelectTextBgColor = context.getResources().getColor(R.color.color_green_mint);
        mUnSelectTextColor = context.getResources().getColor(R.color.color_black);
    }

    public void setRefreshDataList(List<ProblemType> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * A listener set after rows are bound takes effect only for rows bound from then on.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public ProblemTypeRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.popup_window_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // getItem returns null when the list is null, and setItemData then leaves the row blank.
        holder.setItemData(getItem(position));

        if (null != mClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position from this bind and the row view.
                    mClickListener.onClick(position, ((ViewHolder) holder).itemView);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        if (null != mDataList) {
            return mDataList.size();
        }
        return 0;
    }

    public ProblemType getItem(int index) {
        if (null != mDataList) {
            return mDataList.get(index);
        }
        // With no list set, this returns null instead of throwing.
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        ViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.popup_window_layout_list_view_title);
        }

        public void setItemData(ProblemType problemType) {
            // Text and background are reset first so a recycled row loses any earlier label and
            // highlight. A null item ends here as a blank row.
            titleTv.setText("");
            titleTv.setBackgroundColor(mSelectTextColor);
            if (problemType == null) {
                return;
            }
            titleTv.setText(problemType.getLabel());

            // A selected item gets the selected text colour on the mint background. Any other item
            // gets the unselected text colour on the default background set above.
            if (problemType.isSelected()) {
                titleTv.setTextColor(mSelectTextColor);
                titleTv.setBackgroundColor(mSelectTextBgColor);
            } else {
                titleTv.setTextColor(mUnSelectTextColor);
            }
        }
    }
}
