/*
 * Runs a full-screen camera screen that takes up to a requested number of JPEG photos, stamps each
 * with the capture time, shrinks it under a byte limit and saves it into a folder given by the
 * caller. The surface callbacks and onResume decide when the camera opens: initCamera runs once a
 * surface exists, opens the device, applies picture size, quality, focus, flash and a 90 degree
 * display turn, then starts preview. A shutter tap goes through takePicture to picCallback, which
 * decodes, rotates, stamps, compresses and writes the image, restarts preview and adds the path to
 * mPathList, which the thumbnail adapter shares. finishTakePicture releases the camera and returns
 * that list to the caller as the result.
 */
package com.valretro.pdaunity.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.adapter.TakePicturePreviewAdapter;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.utils.common.StringUtils;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.DeviceManagerMy;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSoundUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Implements SurfaceHolder.Callback so that the preview surface's lifecycle drives when the camera
 * is opened and released.
 */
public class TakePictureActivity extends Activity implements SurfaceHolder.Callback {
    static String TAG = "PrTakePictureActivity";
    /**
     * Result extra key under which finishTakePicture returns the list of saved file paths.
     */
    public static String PICTURE_LIST = "picture_list";
    // 保存路径
    private String folderPath = "";
    /**
     * Full path of the latest photo, rebuilt in each capture callback.
     */
    private String imageFilePath = "";
    // 保存拍照的路径
    private File folderFile;
    private Button btnFinish;
    private ImageView btnScan;
    /**
     * Flash on or off; seeded from the caller's "light" extra, toggled by the light button, then
     * applied by setLight or setCameraParameters.
     */
    private boolean light;
    private ImageView lightIv;
    private TextView lightTv;
    private LinearLayout ll_light;
    // 相机
    private Camera mCamera;
    private Parameters parameters;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; lets onResume open the camera at once
     * instead of waiting for the callback, and keeps a second surfaceCreated from opening it
     * again.
     */
    private boolean hasSurface = false;
    // 预览中
    private boolean priviewRunning = true;
    private List<String> mPathList;
    private static int PICTURE_QUALITY = 100;
    /**
     * Byte limit for a saved photo, 51200 by default; the capture callback lowers it to 46080 on
     * some devices, and because the field is static the lower value stays for later instances in
     * the same process.
     */
    private static int PICTURE_SIZE = 50 * 1024;
    private Bitmap CameraBitmap;
    /**
     * Photo count at which capture ends on its own, 3 when the caller gives none.
     */
    private int maxPhoto;
    private TakePicturePreviewAdapter mPreviewAdapter;
    private RecyclerView mPreviewRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_take_picture);
        // initParam must run before initView, because initPreviewRecycler hands mPathList to the
        // adapter and the list is created in initParam.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        // The "folderPath" extra is required, since a missing extra gives null and new File(null)
        // throws. It is used as a plain prefix of file names, so it needs a trailing separator for
        // photos to land inside the folder.
        folderPath = getIntent().getStringExtra("folderPath");
        light = getIntent().getBooleanExtra("light", false);
        maxPhoto = getIntent().getIntExtra("maxPhoto", 3);
        folderFile = new File(folderPath);
        mPathList = new ArrayList<>();
        // Creates the folder and any missing parents; the capture callback checks again before
        // each save.
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
    }

    private void initView() {
        lightIv = findViewById(R.id.light_iv);
        lightTv = findViewById(R.id.light_tv);
        Log.d("--folderPath拍照抓取" + folderPath);
        btnFinish = findViewById(R.id.finish);
        ll_light = findViewById(R.id.light);
        btnScan = findViewById(R.id.btnScan);
        mPreviewRecycler = findViewById(R.id.activity_take_picture_preview_recycler);
        mSurfaceView = findViewById(R.id.surfaceview);
        mSurHolder = mSurfaceView.getHolder();
        initPreviewRecycler();
    }

    private void initViewListener() {
        btnFinish.setOnClickListener(view -> finishTakePicture());
        // Updates icon and label, then pushes the new flash mode to the open camera.
        ll_light.setOnClickListener(view -> {
            if (light) {
                lightIv.setImageResource(R.drawable.photograph_icon_lightoff);
                lightTv.setText("闪光灯关");
                light = false;
                setLight();
            } else {
                lightIv.setImageResource(R.drawable.photograph_icon_lighton);
                lightTv.setText("闪光灯开");
                light = true;
                setLight();
            }
        });
        btnScan.setOnClickListener(view -> {
            btnScan.setEnabled(false);
            takePicture();
        });
    }

    private void initPreviewRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(TakePictureActivity.this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPreviewRecycler.setLayoutManager(llm);
        mPreviewRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds the same list object, so adding a path and calling
        // notifyDataSetChanged is enough to show the new thumbnail.
        mPreviewAdapter = new TakePicturePreviewAdapter(mPathList);
        mPreviewRecycler.setAdapter(mPreviewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSurHolder = mSurfaceView.getHolder();
        // When the activity resumes with its surface still alive, surfaceCreated does not fire
        // again, so the camera is opened here; otherwise opening waits for surfaceCreated.
        if (hasSurface) {
            initCamera(mSurHolder);
        } else {
            mSurHolder.addCallback(this);
            mSurHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            openDriver(surfaceHolder);
            // False only while a capture is in progress, so a reopen during a capture does not
            // restart preview.
            if (priviewRunning) {
                mCamera.startPreview();
            }
        } catch (IOException e) {
            Log.e("TakePictureActivity.initCamera" + e.toString());
        } catch (RuntimeException e) {
            Log.e("TakePictureActivity.initCamera" + e.toString());
        }
    }

    /**
     * 初始化相机
     */
    public void openDriver(SurfaceHolder surfaceHolder) throws IOException {
        // The device and its preview display are set only on the first open; parameters are
        // applied again on every call.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                Log.e("TakePictureActivity.initCamera" + e.toString());
            }
            // Camera.open returns null on devices without a back-facing camera and throws when the
            // camera is busy; both cases end here with a NullPointerException carrying this
            // message.
            Objects.requireNonNull(mCamera, "device no support camera");
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                Log.e("TakePictureActivity.initCamera" + e.toString());
            }
        }
        setCameraParameters();
    }

    /**
     * 通过API来设置参数
     */
    private void setCameraParameters() {
        // 对相机参数进行配置
        parameters = mCamera.getParameters();
        // 选择合适的照片尺寸
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        // When no size qualifies, the camera's current picture size is kept.
        Camera.Size fitSize = getFitSize(sizeList);
        if (fitSize != null) {
            parameters.setPictureSize(fitSize.width, fitSize.height);
        }
        // 保存照片的质量
        parameters.setJpegQuality(PICTURE_QUALITY);
        parameters.setPictureFormat(ImageFormat.JPEG);// 设置图片格式
        // 聚焦
        if ("H8".equals(DeviceManagerMy.DEVICE_ID.toUpperCase())) {
            parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else {
            parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // 闪光灯
        if (light) {
            parameters.setFlashMode(Parameters.FLASH_MODE_ON);
        } else {
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
        }
        mCamera.setParameters(parameters);
        // 旋转90度
        if ("6".equals(Build.VERSION.RELEASE.substring(0, 1))) {
            setDisplayOrientation(mCamera, 90);
        } else {
            setDisplayOrientation(mCamera, 90);
        }
    }

    /**
     * 设置图片角度
     */
    protected void setDisplayOrientation(Camera camera, int angle) {
        Method downPolymorphic;
        try {
            // Looked up by reflection, so a missing method or a failing call is logged instead of
            // crashing; the angle is boxed into the argument array.
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[]{int.class});
            if (downPolymorphic != null) {
                downPolymorphic.invoke(camera, new Object[]{angle});
            }
        } catch (Exception e) {
            Log.e("TakePictureActivity.setDisplayOrientation" + e.toString());
        }
    }

    /**
     * 获取不小于屏幕的最小竖向照片尺寸
     */
    private Size getFitSize(List<Size> sizes) {
        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        Size fitSize = null;
        // Takes only sizes taller than wide whose height covers the screen width and whose width
        // covers the screen height, and replaces the pick only when both sides are no larger. On a
        // 720x1280 screen, 1280x1600 and 1440x1800 (width x height) both qualify and 1280x1600
        // wins; when neither size fits inside the other, list order decides. Returns null if none
        // qualify.
        for (Size size : sizes) {
            if (size.height >= w && size.width >= h && size.height > size.width) {
                if (fitSize == null) {
                    fitSize = size;
                } else {
                    if (size.width <= fitSize.width && size.height <= fitSize.height && size.height > size.width) {
                        fitSize = size;
                    }
                }
            }
        }
        return fitSize;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Keeps a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mCamera != null) {
            // Reset so the next initCamera starts preview even if the surface went away during a
            // capture.
            priviewRunning = true;
            mCamera.release();
            mCamera = null;
        }
        if (hasSurface) {
            hasSurface = false;
        }
    }

    /**
     * 关闭相机
     */
    private void closeCamera() {
        // Called only from finishTakePicture; hasSurface is left unchanged.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 闪光灯
     */
    private void setLight() {
        // Reached when the light button is tapped before the camera opened or after opening
        // failed.
        if (mCamera == null) {
            ToastUtil.showToast(TakePictureActivity.this, "摄像头初始化错误");
            return;
        }
        // Parameters are read fresh so only the flash mode changes and the settings applied
        // earlier are kept.
        parameters = mCamera.getParameters();
        if (light) {
            parameters.setFlashMode(Parameters.FLASH_MODE_ON);
        } else {
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
        }
        mCamera.setParameters(parameters);
    }

    /**
     * 拍照
     */
    public void takePicture() {
        // Ignored with no camera or while a capture runs; the two null callbacks skip shutter and
        // raw data, so only the JPEG reaches picCallback.
        if (mCamera != null && priviewRunning) {
            priviewRunning = false;
            mCamera.takePicture(null, null, picCallback);
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The Camera API stops preview after takePicture, so preview is restarted here once the
        // file is saved, and priviewRunning reopens the capture gate.
        priviewRunning = true;
        // 开启扫描通知声音
        ScanSoundUtils.getInstance(TakePictureActivity.this).scansoundTrueOrFalse(true);
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 取消持续显示
        if (PdaApplication.getInstance().mCamera != null) {
            PdaApplication.getInstance().mCamera.stopPreview();
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放相机
		if (PdaApplication.getInstance().mCamera != null) {
			PdaApplication.getInstance().mCamera.release();
			PdaApplication.getInstance().mCamera = null;
		}
	}

    /**
     * 拍照回调接口
     */
    private Camera.PictureCallback picCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            // Millisecond time plus a random upper-case UUID keeps names distinct even for two
            // captures in the same millisecond.
            imageFilePath = folderPath + System.currentTimeMillis() + "_" + StringUtils.getRandomUUIDUpperCase() + ".jpg";
            Log.d("---imageFilePath" + imageFilePath + "--folderFile" + folderFile + "maxPhoto" + maxPhoto);
            // 如果folderFile文件不存在。则创建D文件
            if (!folderFile.exists()) {
                folderFile.mkdirs();// 没有就创建
            }
            try {
                Log.d("--原始大小：" + data.length);
                ByteArrayOutputStream data_baos = new ByteArrayOutputStream();
                // data_baos starts with the camera's own JPEG bytes; if they are already within
                // PICTURE_SIZE the loop below never runs and those bytes, without the time stamp,
                // are written.
                data_baos.write(data);
                Bitmap cameraBitmap = createBitmap(data);
                int FILE_QUALITY = PICTURE_QUALITY;
                if ("Seuic".equals(DeviceManagerMy.getManufacturer()) || DeviceManagerMy.isNewEvrovel()) {
                    PICTURE_SIZE = 45 * 1024;
                }
                if ("Newland".equals(DeviceManagerMy.getManufacturer())) {
                    PICTURE_SIZE = 45 * 1024;
                }
                // 添加拍照时间
                cameraBitmap = AddTimeWatermark(cameraBitmap);
                // Each pass lowers quality by 5 and recompresses the stamped bitmap from scratch;
                // with a 51200-byte limit, quality goes 95, 90, 85 and so on, stopping at the
                // first result of 51200 bytes or less.
                while (data_baos.size() > PICTURE_SIZE) {
                    // 保存照片的质量
                    FILE_QUALITY -= 5;
                    data_baos.reset();
                    cameraBitmap.compress(Bitmap.CompressFormat.JPEG, FILE_QUALITY, data_baos);
                    Log.d("--图片质量：" + FILE_QUALITY + "--大小：" + data_baos.size());
                }
                OutputStream output = new FileOutputStream(new File(imageFilePath));
                data_baos.writeTo(output);
                btnScan.setEnabled(true);
                openCamera();
                mPathList.add(imageFilePath);
                // With the default of 3, the third saved photo ends the screen; the adapter is
                // still notified afterwards.
                if (mPathList.size() >= maxPhoto) {// 达到指定数量
                    finishTakePicture();
                }
                mPreviewAdapter.notifyDataSetChanged();
                // Scrolls so the newest thumbnail, the last item, is visible.
                if (mPathList.size() > 0) {
                    int position = mPreviewAdapter.getItemCount() - 1;
                    // 列表直接滚到指定位置
                    mPreviewRecycler.scrollToPosition(position);
                }
            } catch (Exception e) {
                Log.e("TakePictureActivity.Camera.PictureCallback picCallback" + e.toString());
            }
        }
    };

    /**
     * 添加拍照时间
     */
    private static Bitmap AddTimeWatermark(Bitmap bitmap) {
        // Draws the source onto a new ARGB_8888 bitmap of equal size and writes the current time
        // in red: x is a tenth of the width and the text baseline sits at fourteen fifteenths of
        // the height, so a 612x816 image gets text at (61, 761), with integer division truncating
        // both.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入src
        /* 设置字体 */
        Paint textPaint = new Paint();
        // 设置颜色
        textPaint.setColor(Color.RED);
        // 设置字体大小
        if ("S570".equals(DeviceManagerMy.DEVICE_ID) || "K2".equals(DeviceManagerMy.DEVICE_ID)) {
            textPaint.setTextSize(15);
        } else {
            textPaint.setTextSize(30);
        }
        Date date;
        String dateTime;
        date = new Date();
        dateTime = DateUtils.getDateTime(date);
        cv.drawText(dateTime, w * 1 / 10, h * 14 / 15, textPaint);// 画日期
        cv.save();
        cv.restore();
        return newb;
    }

    /**
     * 根据设置的参数对图片进行处理，生成Bitmap
     */
    private Bitmap createBitmap(byte[] data) {
        // A first decode reads only the size; the sample size is the larger floor ratio of image
        // to screen per side, applied only when both are at least 1. A 3264x2448 photo on a
        // 720x1280 screen gives ratios 4 and 1, so it decodes at 816x612 and becomes 612x816 after
        // rotation. The decoder rounds other values down to a power of two, and an image smaller
        // than the screen on either side decodes at full size.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Log.d("---屏幕w*h:" + screenWidth + "-" + screenHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 获取图片分辨率
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Log.d("----图片的w*h:" + options.outWidth + "-" + options.outHeight);
        // 根据屏幕大小，图片大小，拿到缩放比
        int heightRatio = (int) Math.floor((float) options.outHeight / screenHeight);
        int widthRatio = (int) Math.floor((float) options.outWidth / screenWidth);
        if (heightRatio > 0 && widthRatio > 0) {
            options.inSampleSize = Math.max(heightRatio, widthRatio);
        }
        Log.d("--缩放比：" + options.inSampleSize);
        options.inJustDecodeBounds = false;
        Bitmap rotaBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Matrix matrix = new Matrix();
        // Unit scale keeps the size; the 90 degree turn makes the saved photo upright like the
        // preview.
        matrix.postScale(1f, 1f);// 双方缩放
        if ("6".equals(Build.VERSION.RELEASE.substring(0, 1))) {
            matrix.postRotate(90);
        } else {
            matrix.postRotate(90);// 旋转90
        }
        // Filtering smooths the rotated pixels; the decoded bitmap is replaced by the rotated
        // copy.
        rotaBitmap = Bitmap.createBitmap(rotaBitmap, 0, 0, rotaBitmap.getWidth(), rotaBitmap.getHeight(), matrix, true);
        Log.d("--结束的Bitmap大小w*h：" + rotaBitmap.getWidth() + "-" + rotaBitmap.getHeight());
        return rotaBitmap;
    }

    @Override
    public void onBackPressed() {
        // Back acts like the finish button and returns the photos taken so far as a successful
        // result.
        finishTakePicture();
    }

    private void finishTakePicture() {
        closeCamera();
        // The launching intent is reused, so the caller gets its own extras back with the path
        // list; ArrayList is Serializable.
        Intent resultIntent = getIntent();
        resultIntent.putExtra(PICTURE_LIST, (Serializable) mPathList);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key to mark it handled; other keys return false without
        // reaching super's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            return true;
        }
        return false;
    }
}
