package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.activity.tray.adapter.DialogChangeDestStationAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.TrayRouteReq;
import com.valretro.pdaunity.model.req.TraySaveRouteBindTypeReq;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayRouteSite;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;
import com.valretro.pdaunity.view.listener.ViewClickListener;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {
    private boolean mCenterMethodType;
    private PdaSite mMethodSite;
    /**
     * Marked volatile, and read here without a null check, so it must be assigned before any of
     * these dialogs can open.
     */
    private volatile List<TaskTrayWaybill> mShowTrayWaybillList;
    private TrayInfoModel mCurrentTrayInfo;
    private DialogChangeDestStationAdapter mDialogStationAdapter;

    // 集货材料弹框提示
    private void showCreateMaterials() {
        DialogFragmentProvider instance = DialogFragmentProvider.getInstance(this);
        instance.layoutId(R.layout.dialog_add_materials_layout).position(1).canceledOnTouchOutside(false);
        instance.show(getSupportFragmentManager(), "materialsDialogFragment");

        View contentView = instance.contentView();
        RadioButton radioBtnBag = contentView.findViewById(R.id.rb_materials_bg);//袋子
        RadioButton radioBtnTray = contentView.findViewById(R.id.rb_materials_tray);//地勤托
        View layoutBag = contentView.findViewById(R.id.layout_materials_bg);

        // The bag row is hidden, so the user can only pick the tray option here. Its handlers stay
        // wired.
        layoutBag.setVisibility(View.GONE);

        //返回操作
        contentView.findViewById(R.id.tv_back).setOnClickListener(v -> {
            instance.dismiss();
            isScan = true;
        });
        // The two rows act as one radio group that can also be cleared. Checking one unchecks the
        // other, and tapping a checked one unchecks it.
        layoutBag.setOnClickListener(v -> {
            if (radioBtnBag.isChecked()) radioBtnBag.setChecked(false);
            else {
                radioBtnBag.setChecked(true);
                radioBtnTray.setChecked(false);
            }
        });
        contentView.findViewById(R.id.layout_materials_tray).setOnClickListener(v -> {
            if (radioBtnTray.isChecked()) radioBtnTray.setChecked(false);
            else {
                radioBtnBag.setChecked(false);
                radioBtnTray.setChecked(true);
            }
        });
        contentView.findViewById(R.id.dialog_add_materials_submit_btn).setOnClickListener(v -> {
            // One type must be chosen. getCreateTempTrayNo gets true for bag and false for tray.
            if (!radioBtnTray.isChecked() && !radioBtnBag.isChecked()) {
                soundToastError("请选择新增物资编码类型");
                return;
            }
            getCreateTempTrayNo(radioBtnBag.isChecked());
            instance.dismiss();
        });
    }

    //集货方式录入
    private void changeMethodDialog() {
        DialogFragmentProvider instance = DialogFragmentProvider.getInstance(this);
        instance.layoutId(R.layout.dialog_change_method_layout).position(1)
                .canceledOnTouchOutside(false);
        instance.show(getSupportFragmentManager(), "methodDialogFragment");

        View view = instance.contentView();

        RadioButton radioBtnSite = view.findViewById(R.id.rb_method_site);
        RadioButton radioBtnMethodCenter = view.findViewById(R.id.rb_method_center);
        //返回操作
        view.findViewById(R.id.tv_back).setOnClickListener(v -> {
            instance.dismiss();
            isScan = true;
        });

        // Same toggle pattern as the materials dialog: mutually exclusive, and each option can be
        // unchecked.
        view.findViewById(R.id.layout_method_site).setOnClickListener(v -> {
            if (radioBtnSite.isChecked()) {
                radioBtnSite.setChecked(false);
            } else {
                radioBtnSite.setChecked(true);
                radioBtnMethodCenter.setChecked(false);
            }

        });
        view.findViewById(R.id.layout_method_center).setOnClickListener(v -> {
            if (radioBtnMethodCenter.isChecked()) {
                radioBtnMethodCenter.setChecked(false);
            } else {
                radioBtnSite.setChecked(false);
                radioBtnMethodCenter.setChecked(true);
            }
        });

        view.findViewById(R.id.dialog_method_submit_btn).setOnClickListener(v -> {
            if (!radioBtnMethodCenter.isChecked() && !radioBtnSite.isChecked()) {
                soundToastError("请选择集货方式");
                return;
            }
            // Called with isShowBack false, so the back-navigation confirmations in
            // changeSelectSite are skipped.
            changeSelectSite(radioBtnMethodCenter.isChecked(), false);
            instance.dismiss();
        });
    }

    /**
     * 选择集货方式
     */
    private void changeSelectSite(boolean isCenter, boolean isShowBack) {
        // With no waybills on the tray there is nothing to check against the server, so the bind
        // type and a cleared destination are set locally. In the back-navigation case backFinish()
        // runs first and the local updates still follow.
        if (mShowTrayWaybillList.isEmpty()) {
            if (isShowBack) backFinish();
            setBindType(isCenter);
            isScan = true;
            setTrayDestinationStation(null);
            return;
        }
        String json;
        try {
            // Scanning is blocked from here until a callback, a dialog, or the catch below resets
            // it.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TrayRouteReq routeReq = new TrayRouteReq();
            routeReq.setTrayNo(mCurrentTrayInfo.getTrayNo());
            routeReq.setBindType(WaybillUtils.getBindTypeState(isCenter));
            routeReq.setOrgCode(mOrgCode);
            json = JsonUtils.toJson(routeReq);
        } catch (Exception ex) {
            hideProgressDialog();
            Log.e(String.format("TrayUnloadWaybillScanActivity 查询目的站信息:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
            isScan = true;
            return;
        }
        //请求网络
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.queryRouteIntersection,
                json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        // On network failure, scanning is re-enabled before the error toast.
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseBaseEntity<TrayRouteSite>>() {
                            }.getType();
                            ResponseBaseEntity<TrayRouteSite> responseBaseEntity = gson.fromJson(result, type);
                            if (responseBaseEntity.isSuccess()) {
                                TrayRouteSite trayRouteSite = responseBaseEntity.getResult();
                                // A null result, a null route list and an empty route list are all
                                // treated as "no center site".
                                if (trayRouteSite == null || trayRouteSite.getNextRouteList() == null
                                        || trayRouteSite.getNextRouteList().isEmpty()) {
                                    soundToastError("暂无中心站点信息");
                                    isScan = true;
                                    return;
                                }
                                List<PdaSite> nextRouteList = trayRouteSite.getNextRouteList();
                                // Binding by destination site only works when every waybill
                                // resolves to one next route. With isShowBack, more than one route
                                // asks to confirm the tray is done (code 10001), and exactly one
                                // route offers to switch to that site (code 20002).
                                if (!isCenter) {
                                    int size = nextRouteList.size();
                                    if (isShowBack) {
                                        if (size != 1) {
                                            CustomDialog.showDialogDiyTwoMessage(String.format("确认物资%s集货完成？",
                                                    mCurrentTrayInfo.getTrayNo()),
                                                    getString(R.string.confirm), getString(R.string.cancel),
                                                    TrayUnloadWaybillScanActivity.this, 10001);
                                            // isScan stays false here and on the next return,
                                            // because the confirm dialog is still open.
                                            return;
                                        }
                                        PdaSite pdaSite = nextRouteList.get(0);
                                        CustomDialog.showDialogDiyTwoMessage("所有子单目的网点一致,是否修改为按目的网点集货",
                                                "保持原样", "确认修改", TrayUnloadWaybillScanActivity.this,
                                                20002, pdaSite);//提示弹框
                                        return;
                                    }
                                    // Outside the back flow, a site binding with several next
                                    // routes is refused outright instead of asking.
                                    if (size > 1) {
                                        soundToastError("所有子单目的网点不一致，集货方式不可以按网点集货");
                                        isScan = true;
                                        return;
                                    }
                                }
                                // Center binding shows every returned route. Site binding reaches
                                // here only with a single route, or with none beyond one outside
                                // the back flow.
                                showCenterStationDialog(nextRouteList, isCenter, null, null, null);
                            } else {
                                String msg = responseBaseEntity.getMsg();
                                // An empty server message falls back to the raw response body, so
                                // the toast is never blank.
                                if (msg == null || msg.length() == 0) msg = result;
                                soundToastError(msg);
                                isScan = true;
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayUnloadWaybillScanActivity 获取目的站信息，数据解析失败:%s", e.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 显示变更目的站弹框
     */
    private void showCenterStationDialog(List<PdaSite> stationList, boolean isCenter,
                                         TaskTrayWaybill waybillModel, String subWaybillNo, String scanData) {
        // Scanning is blocked while the dialog is open. Only the back button or a submit path
        // turns it back on.
        isScan = false;
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The dialog is sized to 70% of screen height, e.g. 1280 px gives 896 px.
        int height = (int) (dm.heightPixels * 0.7);

        DialogFragmentProvider dialogFragmentProvider = DialogFragmentProvider.getInstance(this);
        dialogFragmentProvider.layoutId(R.layout.dialog_change_destination_station_layout).position(1)
                .layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                .canceledOnTouchOutside(false);
        // Uses the same fragment tag as the method dialog.
        dialogFragmentProvider.show(getSupportFragmentManager(), "methodDialogFragment");

        View contentView = dialogFragmentProvider.contentView();
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_destination_station);
        mDialogStationAdapter = new DialogChangeDestStationAdapter(this, stationList, new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                // Single choice within stationList: clear all, then re-check the tapped site
                // unless it was already checked. Tapping the checked site deselects it.
                PdaSite clickSite = stationList.get(position);
                boolean checked = clickSite.isChecked();
                for (PdaSite pdaSite : stationList) pdaSite.setChecked(false);
                if (!checked) clickSite.setChecked(true);
                mDialogStationAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(mDialogStationAdapter);
        contentView.findViewById(R.id.tv_back).setOnClickListener(v -> {
            dialogFragmentProvider.dismiss();
            isScan = true;
        });
        contentView.findViewById(R.id.dialog_method_submit_btn).setOnClickListener(v -> {
            PdaSite tcPdaSite = null;
            for (PdaSite pdaSite : stationList) {
                boolean checked = pdaSite.isChecked();
                if (checked) {
                    tcPdaSite = pdaSite;
                    break;
                }
            }
            // Submitting with no site checked re-enables scanning and keeps the dialog open.
            if (tcPdaSite == null) {
                isScan = true;
                soundToastError("请选择目的站信息");
                return;
            }
            //修改绑定按目的网点
            if (!mShowTrayWaybillList.isEmpty()) updateTrayBindTypeSite(tcPdaSite, isCenter, false);
            else {
                setBindType(isCenter);
                setTrayDestinationStation(tcPdaSite);
                // Without a pending scan there is no upload to reset isScan, so it is reset here.
                if (waybillModel != null) uploadDispatchTray(waybillModel, subWaybillNo, scanData);
                else isScan = true;
            }
            dialogFragmentProvider.dismiss();
        });
    }

    private void jumpSite() {
        Intent intent = new Intent(this, StationChooseActivity.class);
        // Request code 20001. Station type 2 is used when mCenterMethodType is set, otherwise 3.
        if (mCenterMethodType) intent.putExtra("stationType", 2);
        else intent.putExtra("stationType", 3);
        intent.putExtra("dataSource", 2);
        startActivityForResult(intent, 20001);
    }

    /**
     * 更新物资绑定集货方式
     * 物资添加子单后，更改物资绑定类型接口
     */

    private void updateTrayBindTypeSite(PdaSite pdaSite, boolean isCenter, boolean isFinish) {
        String json;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));
            TraySaveRouteBindTypeReq routeReq = new TraySaveRouteBindTypeReq();
            routeReq.setTrayNo(mCurrentTrayInfo.getTrayNo());
            routeReq.setScanEquipmentNo(mMobileSN);
            routeReq.setEndOrgCode(pdaSite.getOrgCode());
            routeReq.setEndOrgName(pdaSite.getOrgName());
            routeReq.setBindType(WaybillUtils.getBindTypeState(isCenter));
            json = JsonUtils.toJson(routeReq);
        } catch (Exception ex) {
            hideProgressDialog();
            Log.e(String.format("TrayUnloadWaybillScanActivity 更新物资集货方式及目的站信息:%s", ExceptionMessageUtils.errorTrackSpace(ex)));
            isScan = true;
            return;
        }
        //请求网络
        OkHttpUtils.getInstance().doPostZtoForJson(this,
                Common.updateTrayDetail,
                json,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        isScan = true;
                        hideProgressDialog();
                        soundToastError(e.getErrMsg());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            hideProgressDialog();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                            Type type = new TypeToken<ResponseBaseEntity<Object>>() {
                            }.getType();
                            ResponseBaseEntity<Object> responseBaseEntity = gson.fromJson(result, type);
                            if (responseBaseEntity.isSuccess()) {
                                soundSucceed();
                                if (!isFinish) {
                                    //设置绑定方式
                                    setBindType(isCenter);
                                    //设置目的网点信息
                                    setTrayDestinationStation(pdaSite);
                                    // The tray's end org is copied from mMethodSite, not from
                                    // pdaSite. It therefore reflects whatever
                                    // setTrayDestinationStation(pdaSite) leaves in mMethodSite.
                                    if (mCurrentTrayInfo != null) {
                                        mCurrentTrayInfo.setEndOrgName(mMethodSite.getOrgName());
                                        mCurrentTrayInfo.setEndOrgCode(mMethodSite.getOrgCode());
                                    }
                                } else backFinish();
                            } else {
                                String msg = responseBaseEntity.getMsg();
                                if (msg == null || msg.length() == 0) msg = result;
                                soundToastError(msg);
                            }
                        } catch (Exception e) {
                            Log.e(String.format("TrayUnloadWaybillScanActivity 更新物资集货方式及目的站信息，数据解析失败:%s", e.toString()));
                            soundToastError("系统异常，请重试或联系管理员");
                            isScan = true;
                        } finally {
                            // Runs on every outcome, so scanning resumes even after a server error
                            // message.
                            isScan = true;
                        }
                    }
                });
    }

    /**
     * 筛选子单中所有不同的目的站点，重复则剔除
     */
    private List<PdaSite> filterDestination() {
        // Keeps the first occurrence of each endOrgCode, in list order, with that waybill's name.
        // A null code counts as one key, since HashSet accepts null.
        List<PdaSite> pdaSites = new ArrayList<>();
        Set<String> mSet = new HashSet<>();
        for (TaskTrayWaybill trayWaybill : mShowTrayWaybillList) {
            String endOrgCode = trayWaybill.getEndOrgCode();
            if (mSet.contains(endOrgCode)) continue;
            mSet.add(endOrgCode);
            String endOrgName = trayWaybill.getEndOrgName();
            PdaSite pdaSite = new PdaSite();
            pdaSite.setOrgName(endOrgName);
            pdaSite.setOrgCode(endOrgCode);
            pdaSites.add(pdaSite);
        }
        return pdaSites;
    }

}
