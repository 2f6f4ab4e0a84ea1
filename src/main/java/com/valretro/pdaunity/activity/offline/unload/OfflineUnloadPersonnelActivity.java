/*
 * Records the start of an offline unload for the plan passed under "planInfo". It collects cargo
 * photos and cargo temperature photos through two CameraUtils instances. When isCenter is set, it
 * also needs a platform number chosen from a popup and stevedores picked in
 * OperatingPersonnelActivity. The execute button validates these inputs, then saves platform and
 * stevedore info, both photo sets and the UNLOADING status to the local database, and opens
 * OfflineUnloadScanActivity with the same plan. onActivityResult routes request code 10001 to the
 * stevedore list and other results by their "photoType" extra. mPersonnelList is shared by the
 * adapter, the delete dialog, the duplicate check and the upload record.
 */
package com.valretro.pdaunity.activity.offline.unload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.valretro.pdaunity.view.EnlargedRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OfflineUnloadPersonnelActivity extends BaseActivity implements View.OnClickListener {

    EnlargedRecyclerView mPersonnelRecyclerView;
    private OperatingPersonnelRecyclerViewAdapter mPersonnelAdapter;

    RecyclerView mCargoRecyclerView;
    private CameraUtils mCargoCameraUtils;

    RecyclerView mCargoTempRecyclerView;
    private CameraUtils mCargoTempCameraUtils;
    /**
     * Stevedores chosen for this unload; changed in place by onActivityResult (add) and
     * dialogOnclick (remove), each followed by notifyDataSetChanged.
     */
    private List<PdaEmployee> mPersonnelList;
    TextView mPlatformNoTv;
    private PopupWindow mPlatformPopupWindow;
    private OfflineDispatchPlanModel mDispatchInfo;
    LinearLayout mPersonnelPlatformLayout;

    @Override
    protected int contentViewId() {
        return R.layout.activity_offline_unload_personnel_picture;
    }

    @Override
    protected void afterView() {
        // initParamData runs first because it creates mPersonnelList, which
        // initPersonnelRecyclerView hands to the adapter, and it loads the plan used by
        // uploadData.
        initParamData();
        initView();
        initViewListener();
        initPersonnelRecyclerView();
        initPlatformPopuWindow();
    }

    private void initParamData() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            mDispatchInfo = (OfflineDispatchPlanModel) intent.getSerializableExtra("planInfo");
        }

        // No plan means nothing to unload, so the user is told and the screen is closed.
        if (mDispatchInfo == null) {
            ToastUtil.showToast(this, "没有选择需要操作的调度单信息");
            finish();
        }

        mPersonnelList = new ArrayList<>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, "", getString(R.string.offline_unload));
        mPlatformNoTv = findViewById(R.id.activity_offline_unload_personnel_picture_platform_no_tv);
        mPersonnelRecyclerView = findViewById(R.id.activity_offline_unload_personnel_picture_recycler_view);

        mCargoRecyclerView = findViewById(R.id.activity_offline_unload_personnel_picture_cargo_photo_recycler);
        mCargoTempRecyclerView = findViewById(R.id.activity_offline_unload_personnel_picture_cargo_temperature_photo_recycler);
        mPersonnelPlatformLayout = findViewById(R.id.activity_offline_unload_personnel_picture_platform_layout);

        // Photo type 0 marks cargo photos and type 1 marks temperature photos; onActivityResult
        // uses these values to route camera results.
        mCargoCameraUtils = new CameraUtils(this, mCargoRecyclerView, 3);
        mCargoCameraUtils.setPhotoType(0);
        mCargoCameraUtils.startCamera();

        mCargoTempCameraUtils = new CameraUtils(this, mCargoTempRecyclerView, 3);
        mCargoTempCameraUtils.setPhotoType(1);
        mCargoTempCameraUtils.startCamera();

        // The platform and stevedore section is shown only for center users, matching the only
        // case in which uploadData requires those inputs.
        if (isCenter) {
            mPersonnelPlatformLayout.setVisibility(View.VISIBLE);
        } else {
            mPersonnelPlatformLayout.setVisibility(View.GONE);
        }
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_offline_unload_personnel_picture_add_personnel_tv).setOnClickListener(this);
        findViewById(R.id.activity_offline_unload_personnel_picture_execute_btn).setOnClickListener(this);

        mPlatformNoTv.setOnClickListener(this);
    }

    private void initPersonnelRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPersonnelRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mPersonnelRecyclerView.addItemDecoration(dividerItemDecoration);

        mPersonnelAdapter = new OperatingPersonnelRecyclerViewAdapter();
        // Delete controls are shown on each row; a click opens a confirm dialog with request code
        // 11 and the row position as payload.
        mPersonnelAdapter.setShowDel(true);
        mPersonnelRecyclerView.setAdapter(mPersonnelAdapter);

        mPersonnelAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                PdaEmployee item = mPersonnelList.get(position);
                // The prompt names the employee as mobile_name, taken from the same list entry
                // that will be removed.
                CustomDialog.showDialogDiyTwoMessage(String.format("确认要删除%s_%s装卸员工？", item.getLoginMobile(), item.getName()),
                        OfflineUnloadPersonnelActivity.this.getResources().getString(R.string.confirm),
                        OfflineUnloadPersonnelActivity.this.getResources().getString(R.string.cancel),
                        OfflineUnloadPersonnelActivity.this, 11, position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

        mPersonnelAdapter.refreshData(mPersonnelList);
    }

    @Override
    public void dialogOnclick(int resCode, Object obj) {
        // The payload is the position boxed as an Integer; casting it to int makes remove() delete
        // by index. For example, confirming row 2 removes the third entry rather than searching
        // for an equal object.
        if (resCode == 11) {
            int indx = (int) obj;
            mPersonnelList.remove(indx);
            mPersonnelAdapter.notifyDataSetChanged();
        }
    }

    //初始化月台选择框
    private void initPlatformPopuWindow() {
        List<String> platformNoList = new ArrayList<>();
        // Loads platforms of type code "2" and keeps only their balcony numbers as the strings
        // shown in the popup.
        List<PdaPlatform> platformNoModelList = PdaPlatformDB.queryByTypeCode("2");
        for (PdaPlatform item : platformNoModelList) {
            platformNoList.add(item.getBalconyNo());
        }

        //加载操作框视图
        View contentView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView popupWindowRecyclerView = contentView.findViewById(R.id.popup_window_layout_list_view);

        //实例化PopuWindow
        mPlatformPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPlatformPopupWindow.setOutsideTouchable(true);
        mPlatformPopupWindow.setTouchable(true);
        mPlatformPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        popupWindowRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        popupWindowRecyclerView.addItemDecoration(dividerItemDecoration);

        PopupWindowRecyclerAdapter popupWindowRecyclerAdapter = new PopupWindowRecyclerAdapter();
        popupWindowRecyclerView.setAdapter(popupWindowRecyclerAdapter);
        popupWindowRecyclerAdapter.setRefreshDataList(platformNoList);

        popupWindowRecyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View itemView) {
                // The chosen number is written into mPlatformNoTv, which is the only place the
                // selection is kept; uploadData reads it back from the text.
                mPlatformNoTv.setText(platformNoList.get(position));
                hideScanTypePopupWindow();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    private void showPlatformPopupWindow() {
        if (mPlatformPopupWindow != null) {
            // Shown docked to the bottom of the window's decor view.
            mPlatformPopupWindow.update();
            mPlatformPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideScanTypePopupWindow() {
        if (mPlatformPopupWindow != null) {
            mPlatformPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_offline_unload_personnel_picture_execute_btn:
                uploadData();
                break;
            case R.id.activity_offline_unload_personnel_picture_add_personnel_tv:
                choosePersonnel();
                break;
            case R.id.activity_offline_unload_personnel_picture_platform_no_tv:
                showPlatformPopupWindow();
                break;
        }
    }

    private void uploadData() {
        if (isCenter) {
            // Center users must pick a platform and at least one stevedore before any photo check
            // runs.
            if (TextUtils.isEmpty(mPlatformNoTv.getText().toString())) {
                ToastUtil.showToast(this, "请选择月台信息");
                return;
            }

            if (mPersonnelList.size() == 0) {
                ToastUtil.showToast(this, "请选择装卸员工信息");
                return;
            }
        }

        // Both photo sets are required for every user, checked in the order cargo, then
        // temperature.
        List<String> cargoImgPaths = mCargoCameraUtils.getImgPaths();
        if (cargoImgPaths.size() == 0) {
            ToastUtil.showToast(this, "请上传车厢货物照片");
            return;
        }

        List<String> cargoTempImgPaths = mCargoTempCameraUtils.getImgPaths();
        if (cargoTempImgPaths.size() == 0) {
            ToastUtil.showToast(this, "请上传货物测温照片");
            return;
        }

        OfflineDispatchFileUpload fileUpload = new OfflineDispatchFileUpload();
        fileUpload.setDispatchNo(mDispatchInfo.getDispatchNo());
        fileUpload.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
        fileUpload.setOperateNodeCode(mOrgCode);
        fileUpload.setOperateNodeName(mOrgName);
        fileUpload.setUserCode(mLoginCode);
        fileUpload.setUserName(mLoginName);

        // Platform and stevedore list go on the record only for center users; otherwise those
        // fields are left unset.
        if (isCenter) {
            fileUpload.setPlatform(mPlatformNoTv.getText().toString());
            fileUpload.setOperateManList(getPersonnelNameCodeList(mPersonnelList));
        }

        // UNLOADING is used both on the record and for the plan status update below, so the two
        // agree.
        fileUpload.setTaskStatus(DispatchStatusEnum.UNLOADING.getValue());
        fileUpload.setScanType(mDispatchInfo.getScanType());

        //保存离线月台与装卸员工信息
        if (!PdaOfflineDispatchPictureDB.saveOfflinePlatformStevedore(mDispatchInfo, fileUpload)) {
            // A failed platform/stevedore save stops here, before any photo or status is written.
            soundToastError("月台与装卸员工信息保存数据异常");
            return;
        }

        //保存离线照片信息
        PdaOfflineDispatchPictureDB.saveOfflineDispatchPicture(mDispatchInfo, fileUpload, cargoImgPaths,
                TakePictureEnum.PRE_COOL.getValue());

        // The two photo lists are saved in separate calls, each tagged with a different picture
        // enum value so they stay distinguishable.
        PdaOfflineDispatchPictureDB.saveOfflineDispatchPicture(mDispatchInfo, fileUpload, cargoTempImgPaths,
                TakePictureEnum.EMPTY_CARR.getValue());

        //更新离线调度单任务状态
        PdaOfflineDispatchPlanDB.updateOfflineDispatchTaskStatusScanType(mDispatchInfo, DispatchStatusEnum.UNLOADING.getValue(),
                mLoginName, mLoginCode);

        // The plan now carries the UNLOADING status locally, and scanning continues on the next
        // screen with the same plan.
        Intent intent = new Intent(OfflineUnloadPersonnelActivity.this, OfflineUnloadScanActivity.class);
        intent.putExtra("planInfo", mDispatchInfo);
        startActivity(intent);
        finish();
    }

    //转换为手机号+姓名列表
    private List<String> getPersonnelNameCodeList(List<PdaEmployee> personnelList) {
        // Each entry is "mobile-name"; an employee with mobile M and name N becomes "M-N".
        List<String> personnelNameCodeList = new ArrayList<>();
        for (PdaEmployee item : personnelList) {
            personnelNameCodeList.add(String.format("%s-%s", item.getLoginMobile(), item.getName()));
        }
        return personnelNameCodeList;
    }

    //选择装卸员工
    private void choosePersonnel() {
        Intent intent = new Intent(this, OperatingPersonnelActivity.class);
        // JobType 1 is passed to the picker; its result returns under request code 10001.
        intent.putExtra("JobType", 1);
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // Employee picks come back under 10001; all other codes are treated as camera results.
        if (requestCode == 10001) {
            //获取装卸员工基础信息
            PdaEmployee addItem = (PdaEmployee) data.getSerializableExtra("employee");
            String addItemName = addItem.getName();
            String addItemCode = addItem.getLoginMobile();

            //检查是否存在重复项
            boolean isExistItem = false;
            for (PdaEmployee item : mPersonnelList) {
                String itemName = item.getName();
                String itemCode = item.getLoginMobile();

                // A duplicate needs both name and mobile to match. For example, the same name with
                // a different mobile is still added as a new row.
                if (itemName.equals(addItemName) && itemCode.equals(addItemCode)) {
                    isExistItem = true;
                    break;
                }
            }

            if (!isExistItem) {
                mPersonnelList.add(addItem);
                mPersonnelAdapter.notifyDataSetChanged();
            } else {
                // A duplicate is not added; the toast shows it in mobile-name form.
                ToastUtil.showToast(this, String.format("%s-%s已存在列表中", addItemCode, addItemName));
            }
        } else {
            // A missing extra gives -1, which matches neither camera and is ignored.
            int photoType = data.getIntExtra("photoType", -1);

            if (photoType == 0) {
                mCargoCameraUtils.onActivityResult(requestCode, resultCode, data);
            } else if (photoType == 1) {
                mCargoTempCameraUtils.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
