/*
 * Lets the user photograph cargo in the vehicle compartment and the temperature separator board
 * for one offline dispatch plan, then stores those photos locally against that plan. afterView
 * finds the views, reads the plan from the launching intent and starts one CameraUtils per photo
 * group, each tied to its own RecyclerView. Camera results come back through onActivityResult and
 * go to the matching group according to a photoType extra. Leaving by the back button with photos
 * present asks for confirmation and deletes the files. Saving writes each non-empty group through
 * PdaOfflineDispatchPictureDB and returns RESULT_OK to the caller.
 */
package com.valretro.pdaunity.activity.offline;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPictureDB;
import com.valretro.pdaunity.model.center.OfflineDispatchFileUpload;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.enums.TakePictureEnum;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.List;

public class OfflineChangeTemperatureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Copied from the plan's scan type during saving; 20 selects load scanning and any other value
     * selects unload scanning.
     */
    private int mScanType;
    /**
     * The plan passed in under the "planInfo" extra; its dispatch number and scan type go into the
     * saved picture records.
     */
    private OfflineDispatchPlanModel mDispatchInfo;
    RecyclerView mCargoPhotoRecycler;
    TextView mSeparatePhotoLabelTv;
    RecyclerView mSeparatePhotoRecycler;
    /**
     * The two groups use separate helpers so each collects its own image paths; photo type 1 marks
     * the cargo group and 2 the separator group.
     */
    private CameraUtils<String> mCargoPhotoCamera;
    private CameraUtils<String> mSeparatePhotoCamera;

    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_change_temperature;
    }

    @Override
    protected void afterView() {
        // initView must run before initParam because the CameraUtils constructors take the
        // RecyclerViews that initView looks up.
        initView();
        initParam();
        initViewListener();
    }

    private void initParam() {
        Intent intent = getIntent();
        // Without this extra the plan stays null.
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (OfflineDispatchPlanModel) intent.getSerializableExtra("planInfo");

        }
        mCargoPhotoCamera = new CameraUtils<>(this, mCargoPhotoRecycler, 3);
        // onActivityResult later matches this photo type against the "photoType" extra to pick the
        // group that receives the result.
        mCargoPhotoCamera.setPhotoType(1);
        mCargoPhotoCamera.startCamera();
        mSeparatePhotoCamera = new CameraUtils<>(this, mSeparatePhotoRecycler, 3);
        mSeparatePhotoCamera.setPhotoType(2);
        mSeparatePhotoCamera.startCamera();
    }

    private void initView() {
        customTitle(0, 8, null, getString(R.string.temperature_change));
        mCargoPhotoRecycler = findViewById(R.id.activity_offline_change_temperature_cargo_photo_recycler);
        mSeparatePhotoLabelTv = findViewById(R.id.activity_offline_change_temperature_separate_photo_label_tv);
        mSeparatePhotoRecycler = findViewById(R.id.activity_offline_change_temperature_separate_photo_recycler);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_seal_task_plan_execute_btn).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                // Dialog type 10 is answered in dialogOnclick, which deletes the photos of both
                // groups before closing; with no photos the screen closes at once.
                if (mCargoPhotoCamera.getImgPaths().size() > 0 || mSeparatePhotoCamera.getImgPaths().size() > 0) {
                    CustomDialog.showDialogDiyTwoMessage("已拍照，退出后照片被清空", this.getString(R.string.confirm), getString(R.string.cancel), this, 10);
                } else {
                    finish();
                }
                break;
            case R.id.activity_seal_task_plan_execute_btn:
                saveTemperatureChange();
                break;
        }
    }


    @Override
    public void dialogOnclick(int type) {
        // Type 10 comes only from the back-button discard dialog; other types are ignored here.
        if (type == 10) {
            // 删除已拍照的图片
            List<String> imgPaths = mCargoPhotoCamera.getImgPaths();
            for (String path : imgPaths) {
                FileUtils.deleteFile(path);
            }
            List<String> separateImgPaths = mSeparatePhotoCamera.getImgPaths();
            for (String separatePath : separateImgPaths) {
                FileUtils.deleteFile(separatePath);
            }
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed camera results are dropped, so neither group gains a path.
        if (resultCode != RESULT_OK)
            return;
        // A missing extra yields -1, which matches neither group, so the result is ignored.
        int photoType = data.getIntExtra("photoType", -1);
        if (photoType == 1) {
            mCargoPhotoCamera.onActivityResult(requestCode, resultCode, data);
        } else if (photoType == 2) {
            mSeparatePhotoCamera.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 保存车厢货物照片和隔温板照片
     */
    private void saveTemperatureChange() {
        List<String> imgPaths = mCargoPhotoCamera.getImgPaths();
        List<String> separateImgPaths = mSeparatePhotoCamera.getImgPaths();
        // At least one group must hold a photo; two cargo photos with no separator photo still
        // pass.
        if (imgPaths.size() == 0 && separateImgPaths.size() == 0) {
            ToastUtil.showToast(this, "请拍摄车厢货物或隔温板照片");
            return;
        }
        // Both saves share one upload record, so both groups carry the same dispatch number, node,
        // user, LOADING status, scan type and business type.
        OfflineDispatchFileUpload dispatchFileUpload = new OfflineDispatchFileUpload();
        dispatchFileUpload.setDispatchNo(mDispatchInfo.getDispatchNo());
        dispatchFileUpload.setOperateNodeCode(mOrgCode);
        dispatchFileUpload.setUserCode(mLoginCode);
        dispatchFileUpload.setTaskStatus(DispatchStatusEnum.LOADING.getValue());
        dispatchFileUpload.setScanType(mDispatchInfo.getScanType());
        mScanType = mDispatchInfo.getScanType();
        // A plan with scan type 20 is stored as a real load scan; every other value is stored as a
        // real unload scan.
        if (mScanType == 20) {
            // 装车扫描
            dispatchFileUpload.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        } else {
            // 卸车扫描
            dispatchFileUpload.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
        }
        // Separator photos are saved before cargo photos, and each group gets its own picture
        // type; an empty group is skipped. With two cargo photos and no separator photos, only the
        // cargo call runs.
        if (separateImgPaths.size() != 0) {
            int picType = TakePictureEnum.TEMP_PLATE.getValue();
            // 隔温板照片
            PdaOfflineDispatchPictureDB.saveOfflineDispatchPicture(mDispatchInfo, dispatchFileUpload, separateImgPaths, picType);
        }
        if (imgPaths.size() != 0) {
            int picType = TakePictureEnum.CARR_TEMP.getValue();
            // 车厢货物照片
            PdaOfflineDispatchPictureDB.saveOfflineDispatchPicture(mDispatchInfo, dispatchFileUpload, imgPaths, picType);
        }
        // RESULT_OK tells the launching screen that photos were stored; on this path the image
        // files are kept, unlike the discard path.
        setResult(RESULT_OK);
        finish();
    }
}
