/*
 * Drives a grid of photo thumbnails backed by a list of local file paths. startCamera builds the
 * adapter and grid. Tapping a photo opens a preview screen; tapping past the last photo opens a
 * capture screen for the remaining slots, but only if camera and storage permission are granted.
 * Both screens are started for result, and the host activity must forward its onActivityResult
 * here: the path list is replaced after preview, extended after capture, and the grid is redrawn.
 * Span count and URI mode must be set before startCamera; photo type and the delete-button flag
 * are read at tap time.
 */
package com.valretro.pdaunity.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.activity.camera.adapter.CommonCameraAdapter;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraUtils<T> {

    /**
     * Request codes for startActivityForResult; the host should not forward other screens' results
     * that use 0 or 1.
     */
    private final int ADD_CHOOSE = 0;
    private final int MODIFY_CHOOSE = 1;

    public final static String PHOTO_TYPE = "photoType";// 照片类型

    /**
     * Created in init and never reassigned; it is passed to the adapter, and changes are made in
     * place with clear and addAll.
     */
    private ArrayList<String> mImgPaths = null;               // 拍摄照片的存储路径
    /**
     * Upper bound on total photos; the capture screen is offered this bound minus the current
     * count.
     */
    private int mAmount;                                      // 可拍摄/选择图片的数量
    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private CommonCameraAdapter mCommonCameraAdapter;
    private T type;                                          // 模块
    private ArrayList<T> mAttachmentList;                    // 上传附件游信息
    private boolean isUri;                                   // 是否uri拍照
    private boolean isRefreshUri = true;                     // 是否显示图片删除按钮
    private int mPhotoType = 0;                              // 照片类型
    private int mSpanCount = 5;

    public CameraUtils(Activity activity, RecyclerView recyclerView, int photoAmount) {
        init(activity, recyclerView, photoAmount, (T) "");
    }

    public CameraUtils(Activity activity, RecyclerView recyclerView, int photoAmount, T type) {
        init(activity, recyclerView, photoAmount, type);
    }

    private void init(Activity activity, RecyclerView recyclerView, int photoAmount, T type) {
        mImgPaths = new ArrayList<>();
        mActivity = activity;
        mRecyclerView = recyclerView;
        mAmount = photoAmount;
        this.type = type;
    }

    /**
     * After startCamera this changes only the count given to the capture screen, since the adapter
     * received the old int when it was built.
     */
    public void setCameraMax(int MAX) {
        this.mAmount = MAX;
    }

    /**
     * 照片的类型
     */
    public void setPhotoType(int photoType) {
        this.mPhotoType = photoType;
    }

    /**
     * 是否原生拍照控件拍照
     */
    public void setUri(boolean isUri) {
        this.isUri = isUri;
    }

    /**
     * 是否显示图片的 删除按钮
     */
    public void setRefreshUri(boolean isRefresh) {
        this.isRefreshUri = isRefresh;
    }

    public ArrayList<String> getImgPaths() {
        return mImgPaths;
    }

    /**
     * Builds File objects from the stored paths without checking that the files exist.
     */
    public List<File> getImageFile() {
        List<File> list = new ArrayList<>();
        if (mImgPaths != null || mImgPaths.size() > 0) {
            for (String path : mImgPaths) {
                list.add(new File(path));
            }
        }
        return list;
    }

    /**
     * Must follow startCamera, because it uses the adapter created there.
     */
    public void refresh() {
        mImgPaths.clear();
        mCommonCameraAdapter.notifyDataSetChanged();
    }

    /**
     * 设置一行展示多少
     */
    public void setSpanCount(int spanCount) {
        this.mSpanCount = spanCount;
    }

    public void startCamera() {
        // Each call makes a new adapter over the same path list and replaces the click listener.
        mCommonCameraAdapter = new CommonCameraAdapter(mActivity, mImgPaths, mAmount);
        // 设置RecyclerView 布局方式为 mSpanCount 列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, mSpanCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // 如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mCommonCameraAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mCommonCameraAdapter.setUri(isUri);
        mCommonCameraAdapter.setOnImgClickListener(new CommonCameraAdapter.OnImgClickListener() {
            @Override
            public void onClick(CommonCameraAdapter.ViewHolder holder, int position) {
                // Positions below the path count are photos; any later position is the add cell.
                // For example, with 3 photos, position 3 opens the camera.
                if (position < mImgPaths.size()) { // 图片预览
                    Intent intent = new Intent(mActivity, ReviewPhotoActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("path", mImgPaths);
                    intent.putExtra("uriType", isUri);
                    intent.putExtra("refreshUri", isRefreshUri);
                    intent.putExtra(PHOTO_TYPE, mPhotoType);
                    mActivity.startActivityForResult(intent, MODIFY_CHOOSE);
                } else { // 添加图片
                    // 检查存储和相机权限
                    boolean cameraPmston;
                    // From Android 13 (TIRAMISU), image access uses READ_MEDIA_IMAGES instead of
                    // WRITE_EXTERNAL_STORAGE, so which permission is checked depends on the SDK
                    // level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        cameraPmston = ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                    } else {
                        cameraPmston = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    }
                    boolean permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    // Permissions are only checked here, not requested; the host activity must ask
                    // for them.
                    if (cameraPmston && permission) {
                        Intent intent = new Intent(mActivity, TakePictureActivity.class);
                        intent.putExtra("folderPath", FileUtils.getPhotoPath(mActivity));
                        // For example, mAmount 9 with 4 photos lets the capture screen take 5
                        // more.
                        intent.putExtra("maxPhoto", mAmount - mImgPaths.size());
                        intent.putExtra(PHOTO_TYPE, mPhotoType);
                        mActivity.startActivityForResult(intent, ADD_CHOOSE);
                    } else {
                        ToastUtil.showToast(mActivity, "请先同意存储和拍照权限");
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or without RESULT_OK, are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == MODIFY_CHOOSE) {
            // 修改附件
            ArrayList<String> arrayList = null;
            if (data != null) {
                // The preview screen returns the surviving paths under picture_list, so the
                // current list is replaced, not merged.
                arrayList = data.getStringArrayListExtra("picture_list");
            }
            // Cleared even when no list came back, so an OK result without data empties the grid.
            mImgPaths.clear();
            if (arrayList != null) {
                mImgPaths.addAll(arrayList);
            }
            // Stored attachment info is dropped whenever the photo set changes.
            if (mAttachmentList != null && mAttachmentList.size() > 0){
                // 清空附件集合
                mAttachmentList.clear();
            }
            mCommonCameraAdapter.notifyDataSetChanged();
        } else if (resultCode == Activity.RESULT_OK && requestCode == ADD_CHOOSE) {
            // 添加附件
            ArrayList<String> arrayList = null;
            if (data != null) {
                arrayList = data.getStringArrayListExtra("picture_list");
            }
            if (arrayList != null) {
                // New paths are appended after the existing ones; the limit is enforced only
                // through the maxPhoto value given to the capture screen.
                mImgPaths.addAll(arrayList);
            }
            if (mAttachmentList != null && mAttachmentList.size() > 0){
                // 清空附件集合
                mAttachmentList.clear();
            }
            mCommonCameraAdapter.notifyDataSetChanged();
        }
    }

}
