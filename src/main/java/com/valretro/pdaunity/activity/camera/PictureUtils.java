/*
 * Shows a caller-supplied list of image paths in a fixed three-column grid and opens a preview
 * screen when any cell is tapped. It has no capture path and no result handling. The list passed
 * to the constructor is stored as is and handed to the adapter and the preview screen.
 */
package com.valretro.pdaunity.activity.camera;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.activity.camera.adapter.CommonPictureAdapter;

import java.util.ArrayList;

public class PictureUtils<T> {

    private final int ADD_CHOOSE = 0;
    private final int MODIFY_CHOOSE = 1;

    public final static String PHOTO_TYPE = "photoType";// 照片类型

    private int mAmount;                                      // 可拍摄/选择图片的数量
    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private CommonPictureAdapter mCommonCameraAdapter;

    private T type;                                          // 模块
    private ArrayList<T> mAttachmentList;                    // 上传附件游信息
    /**
     * The caller's own list object; getImgPaths returns that same instance.
     */
    private ArrayList<String> mImgPaths = null;              // 拍摄照片的存储路径
    private int mPhotoType = 0;                              // 照片类型

    public PictureUtils(Activity activity, ArrayList<String> imgPathList, RecyclerView recyclerView, int photoAmount) {
        init(activity, imgPathList, recyclerView, photoAmount, (T) "");
    }

    public PictureUtils(Activity activity, ArrayList<String> imgPathList, RecyclerView recyclerView, int photoAmount, T type) {
        init(activity, imgPathList, recyclerView, photoAmount, type);
    }

    private void init(Activity activity, ArrayList<String> imgPathList, RecyclerView recyclerView, int photoAmount, T type) {
        mImgPaths = imgPathList;
        mActivity = activity;
        mRecyclerView = recyclerView;
        mAmount = photoAmount;
        this.type = type;
    }

    public void setCameraMax(int MAX) {
        this.mAmount = MAX;
    }

    /**
     * 照片的类型
     */
    public void setPhotoType(int photoType) {
        this.mPhotoType = photoType;
    }


    public ArrayList<String> getImgPaths() {
        return mImgPaths;
    }

    public void startCamera() {
        // mAmount is given to the adapter here, so calling setCameraMax after startCamera does not
        // change the adapter.
        mCommonCameraAdapter = new CommonPictureAdapter(mActivity, mImgPaths, mAmount);
        // 设置RecyclerView 布局方式为3列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // 如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mCommonCameraAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mCommonCameraAdapter.setOnImgClickListener(new CommonPictureAdapter.OnImgClickListener() {
            @Override
            public void onClick(CommonPictureAdapter.ViewHolder holder, int position) {
                // Every position opens the preview. Its result returns to the host activity with
                // request code 1, and nothing here processes it.
                Intent intent1 = new Intent(mActivity, ReviewPictureActivity.class);
                intent1.putExtra("position", position);
                intent1.putExtra("path", mImgPaths);
                intent1.putExtra(PHOTO_TYPE, mPhotoType);
                mActivity.startActivityForResult(intent1, MODIFY_CHOOSE);
            }
        });
    }
}
