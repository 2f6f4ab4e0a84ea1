/*
 * Shows a list of image path strings as previews: the adapter keeps the list it is given, and each
 * item row is inflated from a layout and shows the path, parsed as a Uri, in its ImageView. A null
 * list counts as empty.
 */
package com.valretro.pdaunity.activity.camera.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;

import java.util.List;

public class TakePicturePreviewAdapter extends RecyclerView.Adapter<TakePicturePreviewAdapter.ViewHolder> {

    private List<String> mPathList;


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.preview_iv);
        }
    }

    public TakePicturePreviewAdapter(List<String> paths) {
        mPathList = paths;
    }

    @Override
    public TakePicturePreviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_take_picture_preview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TakePicturePreviewAdapter.ViewHolder holder, int position) {
        String path = getItem(position);
        holder.imageView.setImageURI(Uri.parse(path));
    }

    @Override
    public int getItemCount() {
        // With a null list the count is zero, so onBindViewHolder and getItem are never asked for
        // a position.
        return mPathList != null ? mPathList.size() : 0;
    }

    public String getItem(int position) {
        return mPathList != null ? mPathList.get(position) : null;
    }
}
