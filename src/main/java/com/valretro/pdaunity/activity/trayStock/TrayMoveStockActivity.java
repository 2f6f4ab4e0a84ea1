/*
 * Drives a scanner screen that moves one tray from its current storage area to a target area.
 * onScan routes each scan: a tray code or sub-waybill number is looked up on the server and judged
 * in checkTrayInfo, where the first valid tray becomes mCurrentTray and a later tray lends its own
 * area as the target, while a goods-area code sets the target directly once a tray is held. Any
 * target must pass isSameTemperature against the held tray and differ from its current area by
 * name. Submitting posts the pair and clears the screen on success. The inherited isScan flag is
 * set false while a dialog or request is pending and true again when it ends.
 */
package com.valretro.pdaunity.activity.trayStock;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.GoodsArea;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.req.QueryTrayInfoReq;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.trayStock.TrayMoveStock;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.lang.reflect.Type;

/**
 * 托盘移库页面
 */
public class TrayMoveStockActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();


    private TextView mTrayNoTv;
    private TextView mCurrentPositionTv;
    private TextView mTargetPositionTv;

    // 当前托盘
    private TrayInfoModel mCurrentTray;
    //目标库区
    private GoodsArea mTargetGoodsArea;

    /**
     * Request codes handed to CustomDialog and matched in dialogOnclick and dialogCancel to tell
     * which prompt the user answered.
     */
    private final int REST_TRAY = 10001;
    private final int UPGRADING = 10002;
    private final int mBackFinish = 10003;
    private final int mTrayOrganReq = 10004;

    @Override
    protected int contentViewId() {
        return R.layout.activity_tray_move_stock;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // initView fills the view fields before initViewListener attaches the click handlers.
        initView();
        initViewListener();
    }


    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, "清空", getString(R.string.tray_move_stock_title));
        mTrayNoTv = findViewById(R.id.activity_tray_move_stock_tray_no_tv);
        mCurrentPositionTv = findViewById(R.id.activity_tray_move_stock_tray_current_position_tv);
        mTargetPositionTv = findViewById(R.id.activity_tray_move_stock_tray_target_position_tv);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        //提交
        findViewById(R.id.activity_tray_move_stock_submit_btn).setOnClickListener(this);
        //清空
        mRightTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_iv:
                backFinish();
                break;
            case R.id.activity_tray_move_stock_submit_btn:
                checkSubmit();
                break;
            case R.id.top_right_tv:
                // With no tray scanned there is nothing to clear, so the tap does nothing and no
                // prompt opens.
                if (mCurrentTray != null) {
                    isScan = false;
                    CustomDialog.showDialogDiyTwoMessage("确定清空已扫描数据？", getString(R.string.yes_title), getString(R.string.no_title), this, REST_TRAY);
                }
                break;

        }
    }

    private void backFinish() {
        // Confirmation is asked only while a tray is held, because leaving would drop the
        // unsubmitted move; with nothing scanned the screen closes at once.
        if (mCurrentTray != null) {
            isScan = false;
            CustomDialog.showDialogDiyTwoMessage("存在未提交数据，确认退出？", getString(R.string.yes_title), getString(R.string.no_title), this, mBackFinish);
        } else {
            finish();
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Dismissing the clear, UPGRADING or exit prompt only sets isScan back to true and keeps
        // the scanned data; mTrayOrganReq needs no entry here because its notice has a single
        // button.
        if (requestCode == REST_TRAY) {
            isScan = true;
        } else if (requestCode == UPGRADING) {
            isScan = true;
        } else if (requestCode == mBackFinish) {
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Confirming the clear or UPGRADING prompt wipes the move through resetTray, confirming
        // exit finishes without touching isScan, and acknowledging the organisation notice only
        // restores isScan, leaving the rejected tray unselected.
        if (requestCode == REST_TRAY) {
            isScan = true;
            resetTray();
        } else if (requestCode == UPGRADING) {
            isScan = true;
            resetTray();
        } else if (requestCode == mBackFinish) {
            finish();
        } else if (requestCode == mTrayOrganReq) {
            isScan = true;
        }
    }

    /**
     * Nulling both fields returns the screen to its first-scan state, so the next valid tray
     * becomes the current tray again rather than a target source.
     */
    private void resetTray() {
        mTrayNoTv.setText("");
        mCurrentPositionTv.setText("");
        mTargetPositionTv.setText("");
        mCurrentTray = null;
        mTargetGoodsArea = null;
    }


    @Override
    protected void onScan(String str) {
        super.onScan(str);
        Log.i(String.format("%s 扫描数据：%s", TAG, str));
        // Tests run in order tray code, sub-waybill, goods-area code, and the first match decides
        // the path. For example, with tray T1 held, scanning T1 again is rejected here without a
        // server call, while scanning T2 is queried and may supply the target area.
        if (RegexTool.isTray(str)) {
            String trayNo = RegexTool.trayNo(str);
            if (this.mCurrentTray != null && !TextUtils.isEmpty(trayNo) && (trayNo.equals(this.mCurrentTray.getTrayNo()))) {
                soundToastError(String.format("%s托盘号已扫描，请勿重复扫描", trayNo));
            } else {
                //查询托扫描的托盘信息
                queryTrayInfo(trayNo, true);
            }
        } else if (RegexTool.isSonBill(str, this)) {
            // The sub-waybill is passed through getScanNoDecrypt, so the server receives that
            // result rather than the raw scan.
            String bill = VerifyBarCodeUtils.getScanNoDecrypt(str);
            //查询子单所在的托盘信息
            queryTrayInfo(bill, false);
        } else if (RegexTool.isGoodsArea(str)) {
            // 扫描库区
            if (mCurrentTray == null) {
                // A goods-area code cannot be used before a tray is held, because the tray's
                // temperature range and current area are what it is checked against.
                soundToastError("请先扫描需移动托盘信息");
            } else {
                String currentTempCode = mCurrentTray.getTemperatureRangeCode();
                GoodsArea goodsArea = RegexTool.goodsAreas(str);
                String areaName = goodsArea.getGoodsAreaName();
                if (RegexTool.isSameTemperature(currentTempCode, goodsArea.getTemperatureRangeCode())) {
                    /*
                     如果库区名称一样 就是同一个库区
                     */
                    if (!TextUtils.isEmpty(areaName) && areaName.equals(mCurrentTray.getRealNumberName())) {
                        soundToastError("当前库区不能与目标库区相同");
                    } else {
                        soundSucceed();
                        // A later area scan or tray scan replaces this target; nothing here stops
                        // the user from changing it before submitting.
                        mTargetPositionTv.setText(areaName);
                        mTargetGoodsArea = goodsArea;
                    }
                } else {
                    soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, "温层不一致，不允许移动到当前库区");
                }
            }
        } else {
            soundToastError("请扫描托盘码、子单号或库区码");
        }
    }


    /**
     * 查询托盘信息
     *
     * @param bill  子单号/托盘号
     * @param isTray 是否是托盘
     */
    private void queryTrayInfo(String bill, boolean isTray) {
        String entityJson;
        try {
            // isScan is cleared before the request and restored in every path below, including
            // this method's own catch, since no callback runs if building the JSON fails.
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            QueryTrayInfoReq queryTrayReq = new QueryTrayInfoReq();
            // Exactly one of tray number or sub-waybill number is sent, chosen by isTray.
            if (isTray) {
                queryTrayReq.setTrayNo(bill);
            } else {
                queryTrayReq.setHewbNo(bill);
            }
            queryTrayReq.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());
            queryTrayReq.setOrgCode(mOrgCode);
            queryTrayReq.setOrgName(mOrgName);
            queryTrayReq.setFlag(true);

            entityJson = JsonUtils.toJson(queryTrayReq);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("%s 查询托盘信息:%s", TAG, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }
        // 查询
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, entityJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();

                    Type jsonType = new TypeToken<ResponseBaseEntity<TrayInfoModel>>() {
                    }.getType();

                    ResponseBaseEntity<TrayInfoModel> responseBaseEntity = gson.fromJson(result, jsonType);
                    if (responseBaseEntity.isSuccess()) {
                        isScan = true;
                        // A successful response may still carry a null result, which checkTrayInfo
                        // reports as not found.
                        TrayInfoModel trayInfo = responseBaseEntity.getResult();

                        checkTrayInfo(trayInfo, isTray, bill);
                    } else {
                        isScan = true;
                        String msg = responseBaseEntity.getMsg();
                        // An empty server message falls back to the raw response body so the toast
                        // is not blank.
                        if (msg == null || msg.length() == 0) msg = result;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    isScan = true;
                    hideProgressDialog();
                    Log.e(String.format("TrayMoveStockActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * @param tray:      查找到的托盘对象
     * @param isTray:是否是托盘扫描，true 是托盘扫描
     * @param scanData   扫描码
     */
    private void checkTrayInfo(TrayInfoModel tray, boolean isTray, String scanData) {
        // Checks run in order: organisation match, tray state, whether a later tray has an area,
        // then either taking the tray as current (first scan) or taking its area as the target
        // (later scan). A null tray or blank tray number goes to the not-found branch at the end.
        if (tray != null && !TextUtils.isEmpty(tray.getTrayNo())) {
            String trayNo = tray.getTrayNo();
            // The organisation check applies only to trays accepted by isTrayOnlyBindWaybill; a
            // mismatch opens a one-button notice and leaves isScan false until dialogOnclick
            // restores it.
            if (RegexTool.isTrayOnlyBindWaybill(trayNo) && !RegexTool.isCanUsedTray(tray.getOrgCode(), mOrgCode)) {
                isScan = false;
                String title = String.format("%s托盘和PDA所属机构不一致,无法扫描", trayNo);
                if (!isTray) {
                    title = String.format("%s子单在%s托盘内，托盘和PDA所属机构不一致，请拆托后扫描", scanData, trayNo);
                }
                CustomDialog.showDialogDiyMessage(title, getString(R.string.rational_btn), this, mTrayOrganReq);
            } else if (tray.getState() != TrayStateEnum.IN_USE.getValue() && tray.getState() != TrayStateEnum.TURING.getValue()) {
                soundToastError(String.format("%s物资%s", trayNo, TrayStateEnum.getStateName(tray.getState())));
            } else if (mCurrentTray != null && !tray.isFlag()) {
                soundToastError("当前货物未入库，未查询到对应库区。");
            } else {
                String realNumberName = tray.getRealNumberName();
                if (mCurrentTray == null) {
                    //第一次扫描进行的操作,提示成功音
                    soundSucceed();

                    mCurrentTray = tray;
                    mTrayNoTv.setText(trayNo);
                    // A first tray with flag false and no area name shows as not yet stored; if it
                    // has a name, the name is shown even when flag is false.
                    if (!tray.isFlag() && TextUtils.isEmpty(realNumberName)) {
                        mCurrentPositionTv.setText("暂未入库");
                    } else {
                        mCurrentPositionTv.setText(realNumberName);
                    }
                } else {
                    //判断托盘号是否有重复
                    if (!TextUtils.isEmpty(trayNo) && (trayNo.equals(mCurrentTray.getTrayNo()))) {
                        soundToastError(String.format("%s托盘号已扫描，请勿重复扫描", trayNo));
                    } else {
                        //判断温层是否一致
                        String currentTempCode = mCurrentTray.getTemperatureRangeCode();
                        String targetTempCode = tray.getTemperatureRangeCode();

                        if (RegexTool.isSameTemperature(currentTempCode, targetTempCode)) {
                            // A target tray without an area cannot supply one, so the user is told
                            // to scan an area code instead.
                            if (TextUtils.isEmpty(realNumberName)) {
                                soundToastError("目标库区为空，请直接扫描库位码");
                            } else if (!TextUtils.isEmpty(realNumberName) && realNumberName.equals(mCurrentTray.getRealNumberName())) {
                                soundToastError("当前库区不能与目标库区相同");
                            } else {
                                soundSucceed();
                                //以扫描托盘所在库区作为目标库区
                                mTargetPositionTv.setText(realNumberName);
                                // The target is built from the scanned tray's fields so that
                                // checkSubmit and uploadTrayMoveStock treat it like a scanned
                                // goods-area code.
                                mTargetGoodsArea = new GoodsArea();
                                mTargetGoodsArea.setTemperatureRangeName(tray.getTemperatureRangeName());
                                mTargetGoodsArea.setTemperatureRangeCode(tray.getTemperatureRangeCode());
                                mTargetGoodsArea.setGoodsAreaCode(tray.getRealNumberCode());
                                mTargetGoodsArea.setGoodsAreaName(realNumberName);
                            }
                        } else {
                            String voiceMessage = String.format("温层不一致，不允许移动到%s托盘所在的库区", scanData);
                            if (!isTray) {
                                voiceMessage = String.format("温层不一致，不允许移动到子单%s对应托盘所在的库区", scanData);
                            }
                            soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP, voiceMessage);
                        }
                    }
                }
            }
        } else {
            // The not-found message names the scanned value as a tray or as a sub-waybill,
            // matching how it was looked up.
            if(isTray){
                soundToastError(String.format("暂无查询到%s托盘信息", scanData));
            }else{
                soundToastError(String.format("暂无查询到%s子单对应的托盘信息", scanData));
            }
        }
    }


    private void checkSubmit() {
        // Both a current tray and a target area are required; the same message is shown for either
        // gap.
        if (this.mCurrentTray == null) {
            soundToastError("您填写的数据不完整，请完善信息后后再提交。");
            return;
        }

        if (this.mTargetGoodsArea == null) {
            soundToastError("您填写的数据不完整，请完善信息后后再提交。");
            return;
        }
        uploadTrayMoveStock();
    }

    private void uploadTrayMoveStock() {
        String entityJson;
        try {
            isScan = false;
            showProgressDialog(getString(R.string.query_data_title));

            TrayMoveStock trayMoveStock = new TrayMoveStock();
            // Temperature fields are taken from the current tray; both paths that set a target
            // first compared it with isSameTemperature.
            trayMoveStock.setTrayNo(this.mCurrentTray.getTrayNo());
            trayMoveStock.setCurrentNumberCode(this.mCurrentTray.getRealNumberCode());
            trayMoveStock.setCurrentNumberName(this.mCurrentTray.getRealNumberName());
            trayMoveStock.setTransferNumberCode(this.mTargetGoodsArea.getGoodsAreaCode());
            trayMoveStock.setTransferNumberName(this.mTargetGoodsArea.getGoodsAreaName());
            trayMoveStock.setTemperatureRangeCode(this.mCurrentTray.getTemperatureRangeCode());
            trayMoveStock.setTemperatureRangeName(this.mCurrentTray.getTemperatureRangeName());
            entityJson = JsonUtils.toJson(trayMoveStock);
        } catch (Exception e) {
            hideProgressDialog();
            isScan = true;
            Log.e(String.format("%s 查询托盘信息:%s", TAG, ExceptionMessageUtils.errorTrackSpace(e)));
            return;
        }
        // 提交
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayMoveStock, entityJson, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException exception) {
                isScan = true;
                hideProgressDialog();
                soundToastError(exception.getErrMsg());
            }

            @Override
            public void onResponse(String result) {
                try {
                    hideProgressDialog();
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();

                    Type jsonType = new TypeToken<ResponseBaseEntity<Boolean>>() {
                    }.getType();
                    ResponseBaseEntity<Boolean> responseBaseEntity = gson.fromJson(result, jsonType);
                    // On success the screen is reset for a new move, while on a server error the
                    // scanned tray and target stay so the user can submit again.
                    if (responseBaseEntity.isSuccess()) {
                        soundToastSucceed("移库完成");
                        resetTray();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0) msg = result;
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("TrayMoveStockActivity 查询托盘信息，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("系统异常，请重试或联系管理员");

                } finally {
                    // finally restores isScan for every outcome of onResponse, so unlike the query
                    // callback its branches do not set it.
                    isScan = true;
                }
            }
        });
    }


}
