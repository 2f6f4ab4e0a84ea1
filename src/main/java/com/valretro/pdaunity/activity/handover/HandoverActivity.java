/*
 * Runs the unloading screen for one handover list. The operator scans or types a handover number,
 * and the screen loads that record from the local handover table or, if it is not there, from the
 * server, then shows its previous site and plate. Stevedores are picked one at a time through
 * OperatingPersonnelActivity, checked for duplicates, kept in mStevedoreList and shown by the
 * adapter. Executing uploads the list as loginMobile-name strings, stores the record locally with
 * a new id, and opens HandoverScanActivity with it. A nonzero id on mHandoverInfo locks the list
 * and skips any further upload.
 */
package com.valretro.pdaunity.activity.handover;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelActivity;
import com.valretro.pdaunity.activity.personnel.adapter.OperatingPersonnelRecyclerViewAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaHandoverPlanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.handover.HandoverInfoModel;
import com.valretro.pdaunity.model.handover.StevedoreReq;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.model.req.HandoverReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * mHandoverInfo is null until a handover number is found, and it is reset on every scan. Its id
 * stays 0 until the stevedore upload succeeds and the record is saved locally. mStevedoreList is
 * the list the adapter shows, so every change to it is followed by notifyDataSetChanged.
 */
public class HandoverActivity extends BaseActivity implements View.OnClickListener {
    // 页面布局对象
    // 交接单号 UI
    private EditText mHandoverEt;

    // 上一站点
    private TextView mPreviousTv;

    // 车牌
    private TextView mLicensePlateTv;

    // 装卸员工列表 UI
    private RecyclerView mStevedoreRecyclerView;

    // UI适配器对象
    // recyclerView适配器对象
    private OperatingPersonnelRecyclerViewAdapter mStevedoreAdapter;


    // 业务数据对象
    // 装卸员工列表
    private List<PdaEmployee> mStevedoreList;

    // 当前交接单信息对象
    private HandoverInfoModel mHandoverInfo = null;


    @Override
    protected int contentViewId() {
        return R.layout.activity_handover_layout;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // initParam must run before initView, because initView hands mStevedoreList to the
        // adapter.
        initParam();
        initView();
        initViewListener();
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        mStevedoreList = new ArrayList<>();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, null, "交接单卸车");

        mHandoverEt = findViewById(R.id.activity_handover_layout_ewb_et);
        mPreviousTv = findViewById(R.id.activity_handover_layout_previous_tv);
        mLicensePlateTv = findViewById(R.id.activity_handover_layout_license_plate_tv);

        mStevedoreRecyclerView = findViewById(R.id.activity_handover_layout_stevedore_recycler_view);
        // 使用 LinearLayoutManager 显示列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mStevedoreRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mStevedoreRecyclerView.addItemDecoration(dividerItemDecoration);
        mStevedoreAdapter = new OperatingPersonnelRecyclerViewAdapter();
        // 设置可以删除
        mStevedoreAdapter.setShowDel(true);
        mStevedoreRecyclerView.setAdapter(mStevedoreAdapter);
        // A row click is treated as a delete request. It is refused once the record has a local
        // id. Otherwise a confirmation dialog opens, and the row is removed only if the user
        // confirms.
        mStevedoreAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View v) {
                // 检查当前交接单是否进行了装卸工信息的上传，上传后不可进行修改
                if (mHandoverInfo != null && mHandoverInfo.getId() != 0) {
                    soundToastError("此交接单已做装卸员工信息上传，不可进行修改");
                    return;
                }
                // 删除员工
                PdaEmployee pdaEmployee = mStevedoreList.get(position);
                String prompt = String.format("确认要删除%s_%s装卸员工？", pdaEmployee.getLoginMobile(), pdaEmployee.getName());
                // Request code 11 and the clicked position come back unchanged to dialogOnclick,
                // which does the actual removal.
                CustomDialog.showDialogDiyTwoMessage(prompt, getResources().getString(R.string.confirm),
                        getResources().getString(R.string.cancel),
                        HandoverActivity.this, 11, position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        mStevedoreAdapter.refreshData(mStevedoreList);
    }

    /**
     * 初始化点击事件
     */
    private void initViewListener() {
        // The back arrow and all three buttons share the onClick dispatcher below.
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_handover_layout_execute_btn).setOnClickListener(this);
        findViewById(R.id.activity_handover_layout_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_handover_layout_query_stevedore_btn).setOnClickListener(this);
    }

    @Override
    protected void onScan(String ewbsListNo) {
        // 隐藏键盘
        hideInputWindow(mHandoverEt);

        // Trimming lets a value with stray spaces from the scanner or keyboard pass the empty
        // check and the format check.
        ewbsListNo = ewbsListNo.trim();
        // 扫描后数据重置
        setHandoverInfo(null);

        // The record was cleared just before, so a rejected number still blanks the previous site
        // and plate. mStevedoreList is not touched here.
        if (TextUtils.isEmpty(ewbsListNo)) {
            soundToastError("交接单不能为空");
            return;
        }
        if (!RegexTool.isEwbsListNo(ewbsListNo)) {
            soundToastError("请输入或扫描符合规则的交接单");
            return;
        }
        // Writes the trimmed, validated number back, so a scanned value also appears in the input
        // field.
        mHandoverEt.setText(ewbsListNo);

        // 请求交接单信息
        queryEwbsList(ewbsListNo);
    }

    /**
     * 单击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_handover_layout_execute_btn:
                // 上传装卸员工信息到云端
                checkHandover();
                break;
            case R.id.activity_handover_layout_query_btn:
                // 查询交接单信息
                String ewbsListNo = mHandoverEt.getText().toString();

                // The query button sends typed input through onScan, so typed and scanned numbers
                // get the same trim, reset and validation.
                onScan(ewbsListNo);
                break;
            case R.id.activity_handover_layout_query_stevedore_btn:
                // 选择人员信息
                choosePersonnel();
                break;
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 启动扫描数据准备页面
     */
    private void startScanData() {
        // The record is passed as the "handover" extra together with its id. It is only reached
        // from checkHandover after the id is known.
        Intent intent = new Intent(HandoverActivity.this, HandoverScanActivity.class);
        intent.putExtra("handover", mHandoverInfo);
        startActivity(intent);
    }

    /**
     * 选择装卸员工信息
     */
    private void choosePersonnel() {
        // 检查当前交接单是否进行了装卸工信息的上传，上传后不可进行修改
        if (mHandoverInfo != null && mHandoverInfo.getId() != 0) {
            soundToastError("此交接单已做装卸员工信息上传，不可进行修改");
            return;
        }
        // The picker is started with JobType 1, and its answer returns to onActivityResult under
        // the same request code, 0x2711.
        Intent intent = new Intent(HandoverActivity.this, OperatingPersonnelActivity.class);
        intent.putExtra("JobType", 1);
        startActivityForResult(intent, 0x2711);
    }

    /**
     * 取消事件回调
     *
     * @param requestCode 请求ID
     */
    @Override
    public void dialogCancel(int requestCode) {
        super.dialogCancel(requestCode);
    }

    /**
     * 确定事件回调
     *
     * @param requestCode 请求ID
     * @param o           参数
     */
    @Override
    public void dialogOnclick(int requestCode, Object o) {
        switch (requestCode) {
            case 11: // 删除对应的员工信息
                // The position travels boxed in o and is unboxed to a primitive int. That makes
                // List.remove(int) remove by index rather than search for a matching object.
                int position = (int) o;
                mStevedoreList.remove(position);
                mStevedoreAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0x2711: // 装卸员工
                PdaEmployee pdaEmployee = ((PdaEmployee) data.getSerializableExtra("employee"));
                String operationName = pdaEmployee.getName();
                String operationLoginMobile = pdaEmployee.getLoginMobile();
                boolean isRepeat = false;
                // An entry counts as a duplicate only when both name and login mobile match. With
                // "123-A" in the list, picking "123-A" is rejected, but "123-B" or "456-A" is
                // added.
                for (PdaEmployee employee : mStevedoreList) {
                    if (!employee.getName().equals(operationName) ||
                            !employee.getLoginMobile().equals(operationLoginMobile)) {
                        continue;
                    }
                    isRepeat = true;
                    break;
                }
                if (!isRepeat) {
                    mStevedoreList.add(pdaEmployee);
                    mStevedoreAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(this, String.format("%s-%s已存在列表中", operationLoginMobile, operationName));
                }
                break;
        }
    }

    /**
     * 请求交接单信息
     *
     * @param ewbsListNo 交接单号
     */
    @SuppressWarnings("unchecked")
    private void queryEwbsList(String ewbsListNo) {
        // The local table is checked first, by handover number and org code. A hit means the
        // stevedores were already uploaded on this device, so the list is rebuilt from the saved
        // operateManList and the server is not asked.
        HandoverInfoModel handover = PdaHandoverPlanDB.queryHandoverByHandover(ewbsListNo, mOrgCode);
        if (handover != null) {
            setHandoverInfo(handover);
            setStevedoreRecyclerView(handover);
            return;
        }
        String json;
        try {
            // The progress dialog opens before the request is built. It is closed in the catch
            // here, in onFailure, or in the finally of onResponse.
            showProgressDialog(getString(R.string.query_data_title));
            HandoverReq req = new HandoverReq();
            req.setSearchStr(ewbsListNo);
            req.setCurrentOrgCode(mOrgCode);
            req.setDownloadType("1");
            req.setType("1");
            req.setStatus("22");
            // The search number, org code and fixed download type, type and status values are
            // serialized as the request body.
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e("HandoverActivity$queryEwbsList 查询交接单信息参数异常：" + ExceptionMessageUtils.errorTrackSpace(e));
            soundToastError("请求数据异常，请核对数据格式");
            return;
        }
        // The lookup is asynchronous; the result only arrives through the callbacks below.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryHandoverInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The date format must match the date fields in the response, or parsing fails
                    // and the catch reports a parse error.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<HandoverInfoModel>>() {
                    }.getType();
                    ResponseBaseEntity<HandoverInfoModel> obj = gson.fromJson(response, type);
                    if (obj.isSuccess()) {
                        HandoverInfoModel handover = obj.getResult();
                        // A server result only fills the site and plate. The stevedore list is
                        // rebuilt from a record only when it comes from the local table.
                        if (null != handover) {
                            setHandoverInfo(handover);
                        } else {
                            soundToastError("当前交接单不存在，不可卸车");
                        }
                    } else {
                        String errMsg = obj.getMsg();
                        // If the server gives no message, the raw response is shown so the user
                        // still sees a reason.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = response;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("HandoverActivity$queryEwbsList 调度单信息查询，数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("数据解析异常，请重试");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }


    /**
     * Passing null blanks both text views. This is the reset used at the start of every scan.
     */
    private void setHandoverInfo(HandoverInfoModel handoverInfo) {
        this.mHandoverInfo = handoverInfo;
        if (mHandoverInfo != null) {
            mPreviousTv.setText(handoverInfo.getSiteName());
            mLicensePlateTv.setText(handoverInfo.getCarNo());
        } else {
            mPreviousTv.setText("");
            mLicensePlateTv.setText("");
        }
    }

    /**
     * 根据交接单信息填充装卸员工列表
     */
    private void setStevedoreRecyclerView(HandoverInfoModel handoverInfo) {
        // operateManList holds a JSON array of "loginMobile-name" strings, in the same form
        // getPersonnelNameCodeList produces before upload. When it is null or empty, the current
        // list is kept.
        if (handoverInfo == null) {
            return;
        }
        List<String> personnelNameCodeList = JsonUtils.toList(handoverInfo.getOperateManList(), String.class);
        if (personnelNameCodeList == null || personnelNameCodeList.size() <= 0) {
            return;
        }
        mStevedoreList.clear();
        for (String personnelNameCode : personnelNameCodeList) {
            // For example, "123-A" splits into "123" as the login mobile and "A" as the name.
            String[] split = personnelNameCode.split("-");
            PdaEmployee pdaEmployee = new PdaEmployee();
            pdaEmployee.setLoginMobile(split[0]);
            pdaEmployee.setName(split[1]);
            mStevedoreList.add(pdaEmployee);
        }
        mStevedoreAdapter.notifyDataSetChanged();
    }

    /**
     * 检查交接单信息
     */
    private void checkHandover() {
        // The checks run in order: a record must be loaded, then at least one stevedore must be
        // chosen. Only then is the id consulted.
        if (mHandoverInfo == null) {
            soundToastError("请查询相关的交接单信息");
            return;
        }
        if (mStevedoreList == null || mStevedoreList.size() == 0) {
            soundToastError("请选择装卸员工信息");
            return;
        }
        // A positive id means the stevedores were already uploaded and saved, so the screen goes
        // straight to scanning without a second upload.
        if (mHandoverInfo.getId() > 0) {
            startScanData();
            return;
        }

        // 提交装卸工信息
        String finalStevedore;
        String json;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            StevedoreReq req = new StevedoreReq();
            req.setType("1");
            req.setSearchStr(mHandoverInfo.getEwbsListNo());
            req.setOperateNodeCode(mOrgCode);
            req.setCurrentOrgCode(mOrgCode);
            req.setScanEquipmentNo(mMobileSN);
            // finalStevedore is declared outside the try so the success callback can save exactly
            // the string that was sent.
            finalStevedore = JsonUtils.toJson(getPersonnelNameCodeList(mStevedoreList));
            req.setOperateManList(finalStevedore);
            json = JsonUtils.toJson(req);
        } catch (Exception e) {
            hideProgressDialog();
            Log.e("HandoverActivity$提交装卸工信息参数异常：" + ExceptionMessageUtils.errorTrackSpace(e));
            soundToastError("请求数据异常，请核对数据格式");
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadStevedoreInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> obj = gson.fromJson(response, type);
                    if (obj.isSuccess()) {
                        // On success the record is stamped with the org code, the server time and
                        // the uploaded stevedore JSON, then inserted locally. A later lookup of
                        // the same number therefore restores the list from the local table.
                        mHandoverInfo.setOrgCode(mOrgCode);
                        mHandoverInfo.setScanTime(SystemClockUtils.getInstance().getServerTime());
                        mHandoverInfo.setOperateManList(finalStevedore);
                        PdaHandoverPlanDB.insertPdaHandoverPlan(mHandoverInfo);
                        // The id is read back from the table by handover number and org code.
                        // Setting it locks the list and makes the next execute skip the upload.
                        int id = PdaHandoverPlanDB.queryHandoverIdByHandover(mHandoverInfo.getEwbsListNo(), mOrgCode);
                        mHandoverInfo.setId(id);
                        startScanData();
                    } else {
                        String errMsg = obj.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = response;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("HandoverActivity$提交装卸工信息参数异常，返回数据解析失败:%s",
                            ExceptionMessageUtils.errorTrackSpace(e)));
                    soundToastError("数据解析异常，请重试");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 解析装卸员工信息列表，返回loginMobile-name
     *
     * @param stevedoreList 装卸员工信息
     */
    private List<String> getPersonnelNameCodeList(List<PdaEmployee> stevedoreList) {
        // Each employee becomes "loginMobile-name"; mobile "123" with name "A" gives "123-A". An
        // empty input list gives an empty list.
        List<String> stringList = new ArrayList<>();
        for (PdaEmployee stevedore : stevedoreList) {
            stringList.add(String.format("%s-%s", stevedore.getLoginMobile(), stevedore.getName()));
        }
        return stringList;
    }
}
