/*
 * Collects the loading crew, the platform and two sets of photos for an offline dispatch plan
 * before loading scanning begins, then writes them to local storage. afterView reads the plan from
 * the intent and builds the views: two photo pickers, the crew list and the platform popup. Crew
 * members come back from OperatingPersonnelActivity through onActivityResult, and photo results go
 * to the picker whose type matches. The execute button validates input and saves the platform and
 * crew record, both photo sets and the plan's loading status, in that order. It then opens
 * OfflineLoadScanActivity with the updated plan and closes; the platform and crew are required and
 * stored only when isCenter is set.
 */
package com.valretro.pdaunity.activity.offline.load;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowRecyclerAdapter;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelActivity;
import com.valretro.pdaunity.activity.personnel.adapter.OperatingPersonnelRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPictureDB;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaPlatformDB;
import com.valretro.pdaunity.model.center.OfflineDispatchFileUpload;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.center.PdaPlatform;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.enums.TakePictureEnum;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class OfflineLoadPersonnelActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The plan being loaded, read from the "planInfo" extra; once saving succeeds its status is
     * set to loading and it is handed on to the scan screen.
     */
    private OfflineDispatchPlanModel mDispatchInfo;
    TextView mPlatformNoTv;
    //新增装卸人员集合
    RecyclerView mPersonnelRecyclerView;
    private PopupWindow mPlatformPopupWindow;

    //装卸人员集合
    private List<PdaEmployee> mPersonnelList;
    /**
     * Given mPersonnelList once in initPersonnelRecyclerView; after that, onActivityResult adds to
     * that list and calls notifyDataSetChanged instead of calling refreshData again.
     */
    private OperatingPersonnelRecyclerViewAdapter mPersonnelAdapter;

    RecyclerView mPreCoolRecyclerView;
    RecyclerView mCarBoxRecyclerView;
    /**
     * Pre-cool picker, set to photo type 0; that value must match the "photoType" extra checked in
     * onActivityResult.
     */
    private CameraUtils mPreCoolCameraUtils;

    /**
     * Car box picker, set to photo type 1, paired the same way with onActivityResult.
     */
    private CameraUtils mCarBoxCameraUtils;

    //选择月台控件
    LinearLayout mPersonnelPicturePlatformLayout;
    //手机拍照需要动态授权
    private String[] PERMISSIONS_STORAGE = {Manifest.permission.CAMERA};


    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_load_personnel_picture;
    }

    @Override
    protected void afterView() {
        // Order matters: initParamData must create mPersonnelList before initPersonnelRecyclerView
        // gives it to the adapter, and initView must find mPlatformNoTv before the listeners and
        // the popup click handler use it. When no plan is found, finish() is called, but the
        // remaining init steps still run in this call.
        initParamData();
        initView();
        initViewListener();
        initPersonnelRecyclerView();
        initPlatformPopuWindow();
    }

    private void initParamData() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo"))
            mDispatchInfo = (OfflineDispatchPlanModel) intent.getSerializableExtra("planInfo");
        if (mDispatchInfo == null) {
            ToastUtil.showToast(this, "没有选择需要操作的调度单信息");
            finish();
        }
        // Created outside the null check, so the list exists even when the activity is finishing.
        mPersonnelList = new ArrayList<>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, "", getString(R.string.offline_load));
        mPlatformNoTv = findViewById(R.id.activity_offline_load_personnel_picture_platform_no_tv);
        mPersonnelRecyclerView = findViewById(R.id.activity_offline_load_personnel_picture_recycler_view);
        mPreCoolRecyclerView = findViewById(R.id.activity_offline_load_personnel_picture_car_preCool_photo_recycler);
        mCarBoxRecyclerView = findViewById(R.id.activity_offline_load_personnel_picture_car_box_photo_recycler);
        mPersonnelPicturePlatformLayout = findViewById(R.id.activity_offline_load_personnel_picture_platform_layout);
        // Each picker is bound to its own RecyclerView, and the photo type set next is what lets
        // onActivityResult tell their results apart.
        mPreCoolCameraUtils = new CameraUtils(this, mPreCoolRecyclerView, 3);
        mPreCoolCameraUtils.setPhotoType(0);
        mPreCoolCameraUtils.startCamera();
        mCarBoxCameraUtils = new CameraUtils(this, mCarBoxRecyclerView, 3);
        mCarBoxCameraUtils.setPhotoType(1);
        mCarBoxCameraUtils.startCamera();
        // The platform row is shown only for center users, matching the isCenter checks in
        // savePersonnelData.
        if (isCenter)
            mPersonnelPicturePlatformLayout.setVisibility(View.VISIBLE);
        else
            mPersonnelPicturePlatformLayout.setVisibility(View.GONE);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mPlatformNoTv.setOnClickListener(this);
        findViewById(R.id.activity_offline_load_personnel_picture_add_personnel_tv).setOnClickListener(this);
        findViewById(R.id.activity_offline_load_personnel_picture_execute_btn).setOnClickListener(this);
    }

    private void initPersonnelRecyclerView() {
        // 创建线性布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // 设置垂直方向
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置布局管理器
        mPersonnelRecyclerView.setLayoutManager(manager);
        // 创建分隔线
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        // 设置分隔线的背景
        decoration.setDrawable(getResources().getDrawable(
                R.drawable.recycler_divider_item_decoration_transparency_4));
        // 设置分隔线
        mPersonnelRecyclerView.addItemDecoration(decoration);
        mPersonnelAdapter = new OperatingPersonnelRecyclerViewAdapter();
        mPersonnelAdapter.setShowDel(true);
        mPersonnelRecyclerView.setAdapter(mPersonnelAdapter);
        mPersonnelAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(final int position, View host) {
                // A row click looks up the employee by adapter position in mPersonnelList and asks
                // for confirmation through CustomDialog, passing code 11 and the position. This
                // handler does not change the list itself.
                final PdaEmployee employee = mPersonnelList.get(position);
                String message = String.format("确认要删除%s_%s装卸员工？", employee.getLoginMobile(), employee.getName());
                CustomDialog.showDialogDiyTwoMessage(message,
                        getResources().getString(R.string.confirm),
                        getResources().getString(R.string.cancel), OfflineLoadPersonnelActivity.this,
                        11, position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        mPersonnelAdapter.refreshData(mPersonnelList);
    }

    private void initPlatformPopuWindow() {
        final List<String> platformList = new ArrayList<>();
        // Platform numbers come from the local platform table filtered by type code "1". Only the
        // balcony numbers are kept, so popup positions index the same list the click handler
        // reads.
        List<PdaPlatform> platformLists = PdaPlatformDB.queryByTypeCode("1");
        for (PdaPlatform platform : platformLists) {
            platformList.add(platform.getBalconyNo());
        }

        //加载布局
        View popupWindow = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = popupWindow.findViewById(R.id.popup_window_layout_list_view);
        // A focusable popup (the last argument is true) that spans the screen width and is sized
        // to its content.
        mPlatformPopupWindow = new PopupWindow(popupWindow, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        //设置点击popupwindow外屏幕其它地方消失
        mPlatformPopupWindow.setOutsideTouchable(true);
        //设置可触摸
        mPlatformPopupWindow.setTouchable(true);
        //设置进入退出动画
        mPlatformPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);
        //创建线性布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        //设置垂直方向
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        //创建分隔线
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        //设置分隔线的背景
        decoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        //设置分隔线
        recyclerView.addItemDecoration(decoration);
        PopupWindowRecyclerAdapter popupWindowRecyclerAdapter = new PopupWindowRecyclerAdapter();
        recyclerView.setAdapter(popupWindowRecyclerAdapter);
        popupWindowRecyclerAdapter.setRefreshDataList(platformList);
        popupWindowRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View host) {
                // Writes the chosen platform number into mPlatformNoTv, which savePersonnelData
                // later reads back as the platform, then closes the popup.
                mPlatformNoTv.setText(platformList.get(position));
                hideScanTypePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    private void showPlatformPopupWindow() {
        // The null check covers calls made before initPlatformPopuWindow has run. Gravity.BOTTOM
        // with zero offsets places the popup at the bottom of the decor view.
        if (mPlatformPopupWindow != null) {
            mPlatformPopupWindow.update();
            // 在窗口底部显示
            mPlatformPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideScanTypePopupWindow() {
        if (mPlatformPopupWindow != null)
            mPlatformPopupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four clickable views registered in initViewListener.
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_offline_load_personnel_picture_platform_no_tv:
                showPlatformPopupWindow();
                break;
            case R.id.activity_offline_load_personnel_picture_add_personnel_tv:
                choosePersonnel();
                break;
            case R.id.activity_offline_load_personnel_picture_execute_btn:
                savePersonnelData();
                break;
        }
    }

    private void choosePersonnel() {
        Intent intent = new Intent(this, OperatingPersonnelActivity.class);
        // Passes JobType 1 to the picker screen; request code 10001 is what onActivityResult
        // matches to treat the result as an employee.
        intent.putExtra("JobType", 1);
        startActivityForResult(intent, 10001);
    }


    private void savePersonnelData() {
        //集团进行校验
        if (isCenter) {
            // Checks run in this order: platform, crew (both center only), pre-cool photos, then
            // car box photos. The first failure shows a toast and returns before anything is
            // saved.
            if (!TextUtils.isEmpty(mPlatformNoTv.getText().toString())) {

            } else {
                ToastUtil.showToast(this, "请选择月台信息");
                return;
            }

            if (mPersonnelList.size() != 0) {

            } else {
                ToastUtil.showToast(this, "请选择装卸员工信息");
                return;
            }
        }

        List<String> imgPaths = mPreCoolCameraUtils.getImgPaths();
        if (imgPaths.size() != 0) {

        } else {
            ToastUtil.showToast(this, "请上传车厢预冷测温照片");
            return;
        }

        List<String> carBoxImgPaths = mCarBoxCameraUtils.getImgPaths();
        if (carBoxImgPaths.size() != 0) {

        } else {
            ToastUtil.showToast(this, "请上传车厢照片");
            return;
        }


        // A single upload record carries the dispatch number, business type, operating node, user
        // and status; the platform/crew save and both picture saves all receive it.
        OfflineDispatchFileUpload preData = new OfflineDispatchFileUpload();
        preData.setDispatchNo(mDispatchInfo.getDispatchNo());
        //实操装车扫描
        preData.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        //操作网点
        preData.setOperateNodeCode(mOrgCode);
        preData.setOperateNodeName(mOrgName);
        preData.setUserCode(mLoginCode);
        preData.setUserName(mLoginName);
        if (isCenter)
            preData.setPlatform(mPlatformNoTv.getText().toString());
        // The crew is stored as "mobile-name" strings; for example, mobile 123 and name A become
        // "123-A".
        if (isCenter)
            preData.setOperateManList(getPersonnelNameCodeList(mPersonnelList));
        //设置操作结果为装车中
        preData.setTaskStatus(DispatchStatusEnum.LOADING.getValue());
        //修改的是调度状态，应该把扫描方式保留
        preData.setScanType(mDispatchInfo.getScanType());
        // If the platform and crew record fails to save, an error is signalled and the method
        // stops, so no pictures or status change are written. The results of the later picture
        // saves and the status update are not checked.
        if (!PdaOfflineDispatchPictureDB.saveOfflinePlatformStevedore(mDispatchInfo, preData)) {
            soundToastError("月台与装卸员工信息保存数据异常");
            return;
        }
        // The same preData is saved twice, once with the pre-cool paths and once with the car box
        // paths, each tagged with its own TakePictureEnum value.
        PdaOfflineDispatchPictureDB.saveOfflineDispatchPicture(mDispatchInfo, preData, imgPaths, TakePictureEnum.PRE_COOL.getValue());
        PdaOfflineDispatchPictureDB.saveOfflineDispatchPicture(mDispatchInfo, preData, carBoxImgPaths, TakePictureEnum.EMPTY_CARR.getValue());

        // Marks the stored plan as loading and records the current user's name and code.
        PdaOfflineDispatchPlanDB.updateOfflineDispatchTaskStatusScanType(mDispatchInfo, DispatchStatusEnum.LOADING.getValue(), mLoginName, mLoginCode);

        // Updates the in-memory plan as well, so the plan passed to OfflineLoadScanActivity
        // already carries the loading status; finish() then removes this screen from the back
        // stack.
        mDispatchInfo.setTaskStatus(DispatchStatusEnum.LOADING.getValue());
        Intent intent = new Intent(this, OfflineLoadScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK, whether from the employee picker or the camera, is
        // dropped here.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 10001) {
            // A duplicate is detected by an equal name and login mobile. A match only shows a
            // toast such as "123-A已存在列表中"; otherwise the employee is appended.
            PdaEmployee employee = (PdaEmployee) data.getSerializableExtra("employee");
            String name = employee.getName();
            String loginMobile = employee.getLoginMobile();
            //重复校验
            boolean exists = false;
            for (PdaEmployee item : mPersonnelList) {
                if (item.getName().equals(name) && item.getLoginMobile().equals(loginMobile)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                mPersonnelList.add(employee);
                mPersonnelAdapter.notifyDataSetChanged();
            } else
                ToastUtil.showToast(this, String.format("%s-%s已存在列表中", loginMobile, name));
        } else {
            // Any other request code is treated as a photo result, and photoType chooses the
            // picker. When the extra is absent it defaults to -1, and neither picker handles the
            // result.
            int photoType = data.getIntExtra("photoType", -1);
            if (photoType == 0)
                mPreCoolCameraUtils.onActivityResult(requestCode, resultCode, data);
            else if (photoType == 1)
                mCarBoxCameraUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    private List<String> getPersonnelNameCodeList(List<PdaEmployee> mList) {
        // Builds one string per employee in list order, so an empty crew list gives an empty
        // result.
        List<String> codeList = new ArrayList<>();
        for (PdaEmployee employee : mList) {
            codeList.add(
                    String.format("%s-%s", employee.getLoginMobile(), employee.getName())
            );
        }
        return codeList;
    }
}
