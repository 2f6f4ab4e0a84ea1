/*
 * Shows read-only thumbnails for a list of picture paths or links, capped at a limit, with no add
 * cell. The caller owns the list, and the adapter reads it on each count and bind. Taps report the
 * holder and the position at tap time, so the caller can open or act on that picture.
 */
package com.valretro.pdaunity.activity.camera.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valretro.pdaunity.R;

import java.util.ArrayList;

/**
 * 图片展示列表适配器
 * One thumbnail per picture path or link, at most the given number; a tap reports the holder and
 * position.
 */
public class CommonPictureAdapter extends RecyclerView.Adapter<CommonPictureAdapter.ViewHolder> {

    private Activity mActivity;
    private ArrayList<String> mImgPaths;
    /**
     * Entries past this count are never shown, however long the list is.
     */
    private int mAmount;
    private OnImgClickListener mOnImgClickListener;

    public interface OnImgClickListener {
        void onClick(ViewHolder holder, int position);
    }

    public CommonPictureAdapter(Activity activity, ArrayList<String> imgPaths, int amount) {
        this.mActivity = activity;
        this.mImgPaths = imgPaths;
        this.mAmount = amount;
    }

    public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
        this.mOnImgClickListener = onImgClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_common_camera, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The string is passed to Glide as it is, so both a local path and a web link load; no
        // file or URI conversion happens here.
        Glide.with(mActivity).load(mImgPaths.get(position)).centerCrop().into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImgClickListener != null) {
                    // Read at tap time rather than captured at bind, so the position stays correct
                    // after items shift. It can be NO_POSITION (-1) during a removal.
                    mOnImgClickListener.onClick(holder, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = mImgPaths == null ? 0 : mImgPaths.size();
        // Example: 5 paths with a limit of 3 give 3 rows showing the first three paths; a null
        // list gives 0.
        return Math.min(size, mAmount);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_common_camera_iv);
        }
    }
}
