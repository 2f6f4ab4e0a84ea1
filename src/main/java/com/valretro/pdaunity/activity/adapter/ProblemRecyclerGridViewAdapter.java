/*
 * Displays a grid of images, each data item being a URI string, with BaseQuickAdapter creating
 * holders and calling convert for each row. Every convert stores the bound row's adapter position
 * plus one in the shared position field. getPosition exposes that value, and scrollToPosition uses
 * it to move the attached RecyclerView one slot further.
 */
package com.valretro.pdaunity.activity.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valretro.pdaunity.R;

import java.util.List;

/**
 *
 * 图片网格显示
 */
public class ProblemRecyclerGridViewAdapter extends BaseQuickAdapter<String, ProblemRecyclerGridViewAdapter.MyViewHolder> {

    //最近绑定的图片位置（下标+1）
    private int position;




    public ProblemRecyclerGridViewAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);

    }




    public int getPosition() {
        return position;
    }

    @Override
    protected void convert(MyViewHolder helper, String item) {

        // Binding the row at index 2 stores 3.
        position = helper.getAdapterPosition() + 1;
        helper.imageView.setImageURI(Uri.parse(item));
    }




    /**
     * 位置未超出数据范围时，RecyclerView 滑动到下一个位置
     */
    public void scrollToPosition() {
        // With 5 items and a stored value of 3, this scrolls to index 4; a stored value of 5 does
        // nothing.
        if(position < mData.size()){
            getRecyclerView().scrollToPosition(position+1);
        }
    }


    class MyViewHolder extends BaseViewHolder {

        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.problem_iv);
        }


    }

}
