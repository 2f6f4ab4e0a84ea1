/*
 * Finishes an offline dispatch task on the device. It reads the plan passed under "planInfo" and
 * lets the user take car-box cargo photos through a CameraUtils bound to a recycler. On the
 * execute button it saves those photos and a finished task status to the local database. The
 * plan's scan type decides between load finish (20) and unload finish (anything else). It starts a
 * background upload only when the network is connected, then returns to the menu either way;
 * dialog callbacks with request codes 10 and 11 either discard the photos or hand the plan to the
 * seal scan screen.
 */
package com.valretro.pdaunity.activity.offline.task;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealSendLoadScanActivity;
import com.valretro.pdaunity.asynctask.OfflineDispatchScanDataUploadTask;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPictureDB;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPlanDB;
import com.valretro.pdaunity.model.center.OfflineDispatchFileUpload;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.enums.TakePictureEnum;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.ScanType;
import com.valretro.pdaunity.utils.tools.MobileInfoUtil;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.util.List;

public class OfflineDispatchTaskFinishActivity extends BaseActivity implements View.OnClickListener {

    Button mPlanExecuteBtn;
    private OfflineDispatchPlanModel mDispatchInfo;
    /**
     * Stays 0 when no "planInfo" extra arrives, so the title and button then take the non-20
     * (unload) branch.
     */
    private int mScanType = 0;
    RecyclerView mCarBoxPhotoRecycler;
    private CameraUtils<String> mCarBoxPhotoCamera;
    /**
     * Request codes compared in dialogOnclick and dialogCancel to tell the back dialog from the
     * seal dialog.
     */
    private int REQUEST_BACK = 10;
    private int REQUEST_SEAL = 11;

    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_dispatch_task_finish;
    }

    @Override
    protected void afterView() {
        // initParam must run first because initView reads mScanType to pick the title and button
        // text.
        initParam();
        initView();
        initViewListener();
    }

    //初始化布局
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, "", ScanType.getSanTypeString(mScanType));
        mPlanExecuteBtn = findViewById(R.id.activity_offline_dispatch_task_finish_execute_btn);
        mCarBoxPhotoRecycler = findViewById(R.id.activity_offline_dispatch_task_finish_car_box_photo_recycler);

        if (mScanType == 20) {
            mPlanExecuteBtn.setText("装车完成");
        } else {
            mPlanExecuteBtn.setText("卸车完成");
        }

        // Photo type 0 tags this camera's results; onActivityResult forwards only results whose
        // "photoType" extra is 0 to it.
        mCarBoxPhotoCamera = new CameraUtils<>(this, mCarBoxPhotoRecycler, 3);
        mCarBoxPhotoCamera.setPhotoType(0);
        mCarBoxPhotoCamera.startCamera();
    }

    //初始化监听器
    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mPlanExecuteBtn.setOnClickListener(this);
    }

    //初始化参数
    private void initParam() {
        Intent intent = getIntent();
        if (!intent.hasExtra("planInfo"))
            return;

        // The scan type copied here drives the UI text, while uploadFile reads the scan type from
        // the plan again.
        mDispatchInfo = (OfflineDispatchPlanModel) intent.getSerializableExtra("planInfo");
        mScanType = mDispatchInfo.getScanType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_offline_dispatch_task_finish_execute_btn:
                uploadFile();
                break;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        if (requestCode == REQUEST_BACK) {
            // Back confirmation deletes every photo file taken so far before closing with
            // RESULT_OK, so no unsaved pictures are left behind.
            for (String item : mCarBoxPhotoCamera.getImgPaths()) {
                FileUtils.deleteFile(item);
            }
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_SEAL) {
            // Seal confirmation passes the same plan on to the seal scan screen and closes this
            // one.
            Intent sealIntent = new Intent(OfflineDispatchTaskFinishActivity.this, SealSendLoadScanActivity.class);
            sealIntent.putExtra("planInfo", mDispatchInfo);
            startActivity(sealIntent);
            finish();
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        if (requestCode == REQUEST_SEAL) {
            // Declining the seal step goes straight to the menu instead.
            startActivity(new Intent(OfflineDispatchTaskFinishActivity.this, MenuFragmentActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped before data is read.
        if (resultCode != RESULT_OK)
            return;

        int photoType = data.getIntExtra("photoType", -1);
        // Results with any other photoType, including the default -1 for a missing extra, are
        // ignored.
        if (photoType == 0) {
            mCarBoxPhotoCamera.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadFile() {
        //获取车厢照片
        List<String> imgPaths = mCarBoxPhotoCamera.getImgPaths();
        // At least one car-box photo is required; nothing is saved without one.
        if (imgPaths.size() == 0) {
            ToastUtil.showToast(this, "请拍摄车厢货物照片");
            return;
        }

        //实例化调度单文件对象
        OfflineDispatchFileUpload fileUpload = new OfflineDispatchFileUpload();
        fileUpload.setDispatchNo(mDispatchInfo.getDispatchNo());
        fileUpload.setOperateNodeCode(mOrgCode);
        fileUpload.setUserCode(mLoginCode);

        // Scan type 20 yields REAL_LOAD_FINISH with LOAD_FINISH; any other value yields
        // REAL_UNLOAD_FINISH with UNLOAD_FINISH.
        if (mDispatchInfo.getScanType() == 20) {
            fileUpload.setBusinessType(BusinessType.REAL_LOAD_FINISH);
            fileUpload.setTaskStatus(DispatchStatusEnum.LOAD_FINISH.getValue());
        } else {
            fileUpload.setBusinessType(BusinessType.REAL_UNLOAD_FINISH);
            fileUpload.setTaskStatus(DispatchStatusEnum.UNLOAD_FINISH.getValue());
        }
        // The raw scan type is stored too, so the saved record keeps the load/unload distinction.
        fileUpload.setScanType(mDispatchInfo.getScanType());

        //保存离线照片信息
        PdaOfflineDispatchPictureDB.saveOfflineDispatchPicture(mDispatchInfo, fileUpload, imgPaths,
                TakePictureEnum.CARR_CARGO.getValue());

        //更新离线调度单任务状态
        if (mDispatchInfo.getScanType() == 20) {
            // The local plan status uses the same 20 test, matching the status put on the file
            // record.
            PdaOfflineDispatchPlanDB.updateOfflineDispatchTaskStatus(mDispatchInfo, DispatchStatusEnum.LOAD_FINISH.getValue());
        } else {
            PdaOfflineDispatchPlanDB.updateOfflineDispatchTaskStatus(mDispatchInfo, DispatchStatusEnum.UNLOAD_FINISH.getValue());
        }

        //判断网络
        if (!MobileInfoUtil.isNetConnected(getApplicationContext())) {
            // Offline case: the data stays saved locally and only a toast is shown; no upload is
            // attempted here.
            ToastUtil.showToast(getApplicationContext(), "当前网络不可用");
        } else {
            //上传离线数据
            OfflineDispatchScanDataUploadTask offlineDispatchScanDataUploadTask = new OfflineDispatchScanDataUploadTask(this, mDispatchInfo.getPlanId());
            // The upload task for this plan id runs on a plain background thread, so this screen
            // does not wait for it.
            new Thread(offlineDispatchScanDataUploadTask).start();
            ToastUtil.showToast(this, "数据正在上传中");
        }

        // The menu opens whether or not an upload started, since the finished status is already
        // persisted.
        startActivity(new Intent(OfflineDispatchTaskFinishActivity.this, MenuFragmentActivity.class));
        finish();
    }
}
