/*
 * Shows photo thumbnails and, while there is room, one trailing cell with a camera icon. The
 * caller owns the path list and the limit. The adapter reads both on every count and bind, so
 * after the caller adds a path and notifies, the extra cell moves down or vanishes once the limit
 * is reached. setUri decides how every path in the list is loaded.
 */
package com.valretro.pdaunity.activity.camera.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valretro.pdaunity.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照图片列表适配器
 * One thumbnail per photo path, followed by an add cell while fewer than the allowed number of
 * photos exist. A tap on either reports the holder and position; the add cell's position equals
 * the number of photos.
 */
public class CommonCameraAdapter extends RecyclerView.Adapter<CommonCameraAdapter.ViewHolder> {

    private Activity mActivity;
    private ArrayList<String> mImgPaths;
    /**
     * The photo limit; the extra cell is shown only while the list holds fewer paths than this.
     */
    private int mAmount;
    /**
     * Defaults to false, so paths load as files unless setUri(true) is called.
     */
    private boolean isUri;
    private OnImgClickListener mOnImgClickListener;

    public interface OnImgClickListener {
        void onClick(ViewHolder holder, int position);
    }

    public CommonCameraAdapter(Activity activity, ArrayList<String> imgPaths, int amount) {
        this.mActivity = activity;
        this.mImgPaths = imgPaths;
        this.mAmount = amount;
    }

    /**
     * true: the paths are URIs (e.g. stored pictures on the server), false: local files.
     */
    public void setUri(boolean isUri) {
        this.isUri = isUri;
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
        // A position past the last path can only be the extra cell, since getItemCount adds at
        // most one row.
        if (position < mImgPaths.size()) {
            String path = mImgPaths.get(position);
            if (isUri) {
                Glide.with(mActivity).load(Uri.parse(path)).centerCrop().into(holder.imageView);
            } else {
                Glide.with(mActivity).load(new File(path)).centerCrop().into(holder.imageView);
            }
        } else {
            // 添加图片
            Glide.with(mActivity).clear(holder.imageView);
            // Glide.clear above stops a pending photo load for this recycled view from later
            // replacing the icon.
            holder.imageView.setImageResource(android.R.drawable.ic_menu_camera);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImgClickListener != null) {
                    // getAdapterPosition is read at tap time, so it reflects removals made since
                    // binding. It is RecyclerView.NO_POSITION (-1) while the row is being removed
                    // or laid out again.
                    mOnImgClickListener.onClick(holder, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = mImgPaths == null ? 0 : mImgPaths.size();
        // Example: with a limit of 3, two paths give 3 rows and the last is the camera cell. Three
        // paths give 3 rows and no camera cell. An empty list gives 1 row, just the camera cell.
        return size < mAmount ? size + 1 : size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_common_camera_iv);
        }
    }
}
