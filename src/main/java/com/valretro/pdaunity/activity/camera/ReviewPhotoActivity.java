/*
 * Shows the image paths passed in the "path" extra as a swipeable pager, opening on the "position"
 * extra. When "uriType" is false, each entry is treated as a local file: it is shown with
 * setImageURI and can be deleted from disk and from the list. When "uriType" is true, the delete
 * button is hidden and Glide loads the pictures, either straight from the given URIs or, by
 * default, from a list that is fetched by posting the paths as JSON to the server. Leaving through
 * the back key, the finish button or deleting the last picture returns the remaining path list as
 * "picture_list" with RESULT_OK, while a failed fetch just finishes. A progress dialog covers the
 * request; it is shown and hidden on the UI thread and is released in onDestroy.
 */
package com.valretro.pdaunity.activity.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReviewPhotoActivity extends Activity implements OnClickListener {

    private PagerAdapter pagerAdapter = null;
    private ViewPager pager;
    private LinearLayout back;
    private LinearLayout next;
    private LinearLayout finish;
    private TextView count;
    private TextView positionTv;
    private int position;
    /**
     * The caller's path list, read once in initParam; deletions remove entries from it, and
     * finishReviewPhoto returns it in whatever state it has reached.
     */
    private List<String> mImageFilePath;
    /**
     * One view per pager page, in the same order as the pages; the adapter reads from it by index,
     * so it must be refilled before notifyDataSetChanged is called.
     */
    private ArrayList<View> viewList = new ArrayList<>();
    private TextView deleteTv;
    /**
     * True when the entries are URIs rather than local files; set only from the "uriType" extra.
     */
    private boolean isUri;
    /**
     * Defaults to true, so a URI list is refetched from the server unless the caller passes
     * "refreshUri" as false.
     */
    private boolean isRefreshUri = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_photo);
        // initParam has to run first because initPagerView reads position and mImageFilePath;
        // initView must also run before initViewListener, which attaches listeners to the views it
        // finds.
        initParam();
        initView();
        initViewListener();
        initCustomProgressDialog();
        initPagerView();
        if (isUri) {
            //不能删除
            deleteTv.setVisibility(View.GONE);
        }
    }

    private void initParam() {
        Intent intent = this.getIntent();
        position = intent.getIntExtra("position", 0);
        // The "path" extra is required, since initPagerView calls size() on this list without a
        // null check.
        mImageFilePath = (List<String>) intent.getSerializableExtra("path");
        if (intent.hasExtra("uriType")) {
            isUri = intent.getBooleanExtra("uriType", false);
        }
        if (intent.hasExtra("refreshUri")) {
            isRefreshUri = intent.getBooleanExtra("refreshUri", true);
        }
    }

    private void initView() {
        pager = (ViewPager) findViewById(R.id.pager);
        back = (LinearLayout) findViewById(R.id.back);
        positionTv = (TextView) findViewById(R.id.position_tv);
        next = (LinearLayout) findViewById(R.id.next);
        count = (TextView) findViewById(R.id.count);
        finish = (LinearLayout) findViewById(R.id.finish);
        deleteTv = (TextView) findViewById(R.id.delete);
    }

    private void initViewListener() {
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        finish.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
    }

    /**
     * Builds a new adapter over viewList and then fills viewList in one of three ways: fetched
     * URIs (asynchronously), given URIs through Glide, or local files through setImageURI. In the
     * fetch case the pager stays empty until the response arrives.
     */
    public void initPagerView() {
        viewList.clear();
        // The label is 1-based; for example, position 2 in a list of 5 shows "3" and "/5".
        positionTv.setText((position + 1) + "");
        count.setText("/" + mImageFilePath.size());
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every page, so
                // views that were replaced in viewList actually appear.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                positionTv.setText((arg0 + 1) + "");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Only URI lists are loaded through Glide or the server; a plain file list is decoded
        // directly by each ImageView.
        if (isUri) {
            if (isRefreshUri) {
                queryRefreshImagePatch();
            } else {
                viewList.clear();
                for (String imageUri : mImageFilePath) {
                    // 创建imageView  并加入viewpager
                    ImageView view = new ImageView(this);
                    // thumbnail(0.1f) first shows a tenth-size image while the full one loads; the
                    // same drawable serves as both the placeholder and the error image.
                    Glide.with(this)
                            .load(Uri.parse(imageUri))
                            .centerCrop()
                            .thumbnail(0.1f)
                            // 设置占位图
                            .placeholder(R.drawable.zto_logo)
                            // 设置错误图
                            .error(R.drawable.zto_logo)
                            // 将图片加载到imageView上
                            .into(view);
                    viewList.add(view);
                }
            }

        } else {
            for (String item : mImageFilePath) {
                // 创建imageView  并加入viewpager
                ImageView view = new ImageView(this);
                view.setImageURI(Uri.parse(item));
                viewList.add(view);
            }
        }
        //通知配置器显示
        pagerAdapter.notifyDataSetChanged();
        // Jumps to the requested page; when the list is still waiting on a fetch, this has no page
        // to go to, so the response handler repeats the call.
        pager.setCurrentItem(position);
    }


    @Override
    public void onClick(View view) {
        int currentItem;
        switch (view.getId()) {
            case R.id.back:
                // back stops at page 0 and next stops at the last page. With 5 pages and the
                // current item at 4, next does nothing.
                currentItem = pager.getCurrentItem();
                if (currentItem > 0) {
                    pager.setCurrentItem( --currentItem);
                }
                break;
            case R.id.next:
                currentItem = pager.getCurrentItem();
                if (currentItem < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(++currentItem);
                }
                break;
            case R.id.finish:
                finishReviewPhoto();
                break;
            case R.id.delete:
                deletePhoto();
                break;
        }
    }

    /**
     * Removes the current page's file and list entry, then either closes the screen when the list
     * is empty or rebuilds the pager starting at the first page.
     */
    private void deletePhoto() {
        //文件删除并从集合删除
        int position = pager.getCurrentItem();
        // The local position shadows the field and refers to the page that is currently shown.
        if (mImageFilePath != null && mImageFilePath.size() != 0) {
            String imgFilePath = mImageFilePath.get(position);
            //删除图片文件
            File file = new File(imgFilePath);
            // The entry is removed only when the file exists; otherwise the list keeps its size
            // and the pager is still rebuilt, landing on page 0.
            if (file.exists() && mImageFilePath.size() != 0) {
                file.delete();
                mImageFilePath.remove(position);
            }
            if (mImageFilePath.size() == 0) {
                //图片全部删除后就结束当前的activity
                finishReviewPhoto();
            } else {
                //因为刚才的照片删除了，所以数据结构发生了改变，需要重新创建
                pager.setAdapter(null);
                // Resets to the first page, because the old index may now be past the end of the
                // shorter list.
                this.position = 0;
                initPagerView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishReviewPhoto();
    }

    private void finishReviewPhoto() {
        Intent intent = this.getIntent();
        // The launching intent is reused as the result data, so the caller receives its original
        // extras plus "picture_list".
        intent.putExtra("picture_list", (Serializable) mImageFilePath);
        this.setResult(RESULT_OK, intent);
        ReviewPhotoActivity.this.finish();
    }

    private Dialog mProgressDialog;
    private TextView mProgressDialogMessageTv;
    /**
     * Serializes the path list to JSON, posts it to Common.queryImagePathUrl, and fills viewList
     * with the URIs the server returns. Any failure shows a toast with a sound and finishes
     * without setting a result.
     */
    private void queryRefreshImagePatch() {
        String json;
        try {
            showProgressDialog("照片加载");
            json = JsonUtils.toJson(this.mImageFilePath);
        } catch (Exception ex) {
            Log.e("ReviewPhotoActivity 获取图片最新url路径: " + ex.toString());
            //语音提示
            ToastUtil.showToastAndSound(ReviewPhotoActivity.this, "获取图片最新路径异常,请联系管理员", ScanSound.SOUND_TYPE_ERR);
            hideProgressDialog();
            backFinish();
            return;
        }
        OkHttpUtils.getInstance()
                .doPostZtoForJson(ReviewPhotoActivity.this, Common.queryImagePathUrl, json, new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException exception) {
                        //语音提示
                        ToastUtil.showToastAndSound(ReviewPhotoActivity.this, exception.getErrMsg(), ScanSound.SOUND_TYPE_ERR);
                        hideProgressDialog();
                        backFinish();
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            // The TypeToken keeps the generic type
                            // ResponseBaseEntity<List<String>> so that Gson can build the nested
                            // list of strings.
                            Type type = new TypeToken<ResponseBaseEntity<List<String>>>() {
                            }.getType();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            // 使用自定义的Gson对象进行反序列化
                            ResponseBaseEntity<List<String>> imagePathEntity = gson.fromJson(json, type);
                            // On a non-success reply, the server's message is shown and the screen
                            // closes.
                            if (imagePathEntity.isSuccess()) {
                                List<String> imagePath = imagePathEntity.getResult();
                                viewList.clear();
                                for (String imageUri : imagePath) {
                                    // 创建imageView  并加入viewpager
                                    ImageView view = new ImageView(ReviewPhotoActivity.this);
                                    Glide.with(ReviewPhotoActivity.this)
                                            .load(Uri.parse(imageUri))
                                            .centerCrop()
                                            .thumbnail(0.1f)
                                            // 设置占位图
                                            .placeholder(R.drawable.zto_logo)
                                            // 设置错误图
                                            .error(R.drawable.zto_logo)
                                            // 将图片加载到imageView上
                                            .into(view);
                                    viewList.add(view);
                                }
                                //通知配置器显示
                                pagerAdapter.notifyDataSetChanged();
                                // Reapplies the starting page now that the pager has views to
                                // show.
                                pager.setCurrentItem(position);
                            } else {
                                String errMsg = imagePathEntity.getMsg();
                                ToastUtil.showToastAndSound(ReviewPhotoActivity.this, errMsg, ScanSound.SOUND_TYPE_ERR);
                                backFinish();
                            }
                        } catch (Exception ex) {
                            Log.e("ReviewPhotoActivity 获取图片最新url路径数据解析异常:" + ex.toString());
                            //语音提示
                            ToastUtil.showToastAndSound(ReviewPhotoActivity.this, "获取图片最新路径异常,请联系管理员", ScanSound.SOUND_TYPE_ERR);
                            backFinish();
                        } finally {
                            // The dialog is hidden on every path, including the success,
                            // error-reply and parse-exception paths.
                            hideProgressDialog();
                        }
                    }
                });
    }

    protected void showProgressDialog(final String title) {
        // Posting through runOnUiThread lets this be called from any thread, since dialogs must be
        // touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(title);
            }
        });
    }

    protected void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
    }

    private void initCustomProgressDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_progress, null);
        mProgressDialogMessageTv = (TextView) contentView.findViewById(R.id.tv_message);
        mProgressDialog = new Dialog(this, R.style.transparent_noTitle_dialog);
        mProgressDialog.setContentView(contentView);
    }

    private synchronized void showLoading(CharSequence message) {
        // Returns early because a dialog cannot be shown on a window that is finishing or already
        // destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The dialog is rebuilt if stopLoading has cleared it; a dialog that is already showing is
        // dismissed so it can be shown again with the new message.
        if (mProgressDialog == null) {
            initCustomProgressDialog();
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialogMessageTv.setText(String.valueOf(message));
        // Not cancelable, so the back key cannot dismiss the dialog while the request is still
        // running.
        mProgressDialog.setCancelable(false);
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    private synchronized void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private synchronized void stopLoading() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
            // Dropping the reference lets showLoading rebuild the dialog, and it keeps a dead
            // activity's dialog from being reused.
            mProgressDialog = null;
        } catch (Exception ex) {
            Log.e(ex.getLocalizedMessage());
        }
    }

    /**
     * Unlike finishReviewPhoto, this sets no result, so the caller receives no "picture_list".
     */
    private void backFinish() {
        finish();
    }
}
