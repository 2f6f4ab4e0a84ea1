/*
 * Drives the seal-check screen. The user scans or types a dispatch number or licence plate, or
 * picks a previous station, and queryDispatchInfo posts the search. The results go into
 * mDispatchInfoList for the list adapter. Tapping rows builds mSelectDispatchPlanList, where every
 * entry must share the first entry's plate and task status. The execute button checks driver
 * confirmations, shows the plans of the same plate and status that were left out, and on confirm
 * opens SealCheckUnloadScanActivity with the selection. The inherited isScan flag is cleared while
 * a request or dialog is pending and set back afterwards.
 */
package com.valretro.pdaunity.activity.stowage.seal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.activity.stowage.seal.adapter.SealCollateAdapter;
import com.valretro.pdaunity.activity.stowage.task.adapter.PreStowagePlanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.enums.DispatchStatusEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.PreStowageDispatchReq;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
*
* 封签核对页面
*
* */
public class SearCollateActivity extends BaseActivity implements View.OnClickListener {

    private TextView mStationTv;
    private ImageView mArrowStationIV;
    private ImageView mDeleteStationIV;
    private EditText mTaskPlanNoEt;
    private RecyclerView mDispatchPlanRecycler;
    /**
     * Shows "weight/volume" of the most recently shown selected plan, or "0/0" when nothing is
     * selected or a new query starts.
     */
    private TextView mWeightVolTv;
    //搜索站点
    private PdaSite mSelectPdaSite;
    //recycler data
    private List<DispatchInfoModel> mDispatchInfoList=null;
    /**
     * Built in initRecyclerView over mDispatchInfoList; every change to that list is followed by
     * notifyDataSetChanged on this adapter.
     */
    private PreStowagePlanAdapter mSearCollateAdapter;

    //返回重新登录
    private final int mRestLogin=30;
    // 发车/到车确认提示
    private final int mDriverStart=32;

    /**
     * Selected plans in tap order. Index 0 is the reference for the plate and status checks in
     * chosePdaStation and startSealScan. The last entry drives the station text and weight/volume
     * display after a deselect.
     */
    private List<DispatchInfoModel> mSelectDispatchPlanList=null;

    /**
     * Order matters: the lists must exist before the adapter receives mDispatchInfoList, and views
     * must be found before listeners are attached. initDispatchNo runs last because it can start a
     * query that uses all of them.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
        initDispatchNo();
    }


    /**
     * Both lists are created only here and afterwards only cleared or filled, so the list handed
     * to the adapter stays the same object for the activity's life.
     */
    private void initParam(){
        mDispatchInfoList=new ArrayList<>();
        mSelectDispatchPlanList=new ArrayList<>();
    }



    private void initView(){
        // The right-hand title text is wired in onClick to queryDispatchInfo, so it acts as the
        // query button.
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", "查询",getString(R.string.seal_check_scan));

        mTaskPlanNoEt=findViewById(R.id.activity_seal_collate_task_plan_no_et);

        mStationTv =findViewById(R.id.activity_seal_collate_task_plan_station_tv);
        mArrowStationIV=findViewById(R.id.activity_seal_collate_task_plan_station_arrow_iv);
        mDeleteStationIV=findViewById(R.id.activity_seal_collate_task_plan_station_delete_iv);

        mDispatchPlanRecycler=findViewById(R.id.activity_seal_collate_task_plan_recycler_view);
        mWeightVolTv=findViewById(R.id.activity_seal_collate_task_plan_weight_vol_tv);
    }



    /**
     * Only the station text and the delete icon react to taps for the station; the arrow icon gets
     * no listener.
     */
    private void initViewListener(){
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        mStationTv.setOnClickListener(this);
        mDeleteStationIV.setOnClickListener(this);

        findViewById(R.id.activity_seal_collate_task_plan_execute_btn).setOnClickListener(this);
    }


    private void initRecyclerView(){
        // 设置Recyclerview的线性布局、分隔线、适配器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDispatchPlanRecycler.setLayoutManager(linearLayoutManager);

        //设置间隔线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mDispatchPlanRecycler.addItemDecoration(dividerItemDecoration);

        mSearCollateAdapter = new PreStowagePlanAdapter(true);
        mDispatchPlanRecycler.setAdapter(mSearCollateAdapter);
        mSearCollateAdapter.setDispatchInfoList(mDispatchInfoList);
        // A tap toggles the row's selection through chosePdaStation. The whole list is redrawn
        // afterwards so the row's isSelect flag and any rejected tap are reflected.
        mSearCollateAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                DispatchInfoModel preDispatchInfo = mSearCollateAdapter.getItem(position);
                chosePdaStation(preDispatchInfo);
                mSearCollateAdapter.notifyDataSetChanged();
            }

            // Long presses are ignored.
            @Override
            public void onItemLongClick(int position) {

            }
        });
    }


    /*
    *
    *  初始化扫描调度单号带入查询
    *
    * */
    private void initDispatchNo(){
        // When the screen is opened with a "planInfo" string extra, that value is handled exactly
        // like a scan, so the query runs at once.
        Intent intent=getIntent();

        if (intent.hasExtra("planInfo")){
            String scanContent=intent.getStringExtra("planInfo");
            onScan(scanContent);
        }
    }


    /*
    *
    *  执行单条item 选中逻辑 批量选中
    *
    * */
    private void chosePdaStation(DispatchInfoModel preDispatchInfo){
        // Guards against a null row from the adapter.
        if (null==preDispatchInfo)return;

        // Deselect path. After removal, the display falls back to the last remaining selection;
        // for example, selecting A, B, C and then deselecting C shows B's station and totals. When
        // none remain only the totals reset to "0/0", while mSelectPdaSite and the station text
        // keep their last values.
        if (preDispatchInfo.isSelect()){
            preDispatchInfo.setSelect(false);
            mSelectDispatchPlanList.remove(preDispatchInfo);
            int size=mSelectDispatchPlanList.size();

            if (size==0){
                mWeightVolTv.setText("0/0");
            }else {

                DispatchInfoModel lastDispatchInfo=mSelectDispatchPlanList.get(size-1);
                setSelectDispatch(lastDispatchInfo);
            }
        }else {

            // Select path. A plan joins the selection only if its plate and task status equal
            // those of the first selected plan. The first selection is accepted without checks.
            if (!mSelectDispatchPlanList.isEmpty()){
                DispatchInfoModel selectDispatch=mSelectDispatchPlanList.get(0);

                String carNumber=selectDispatch.getLicensePlate();
                String stationStatus=selectDispatch.getTaskStatus();

                if (!carNumber.equals(preDispatchInfo.getLicensePlate())){
                    soundToastError("与已选调度单车牌信息不一致");
                    return;
                }
                if (!stationStatus.equals(preDispatchInfo.getTaskStatus())){
                    soundToastError("与已选调度单卸车状态不一致");
                    return;
                }
            }

            // Appending keeps the first selected plan at index 0, so the reference for later
            // checks does not change.
            mSelectDispatchPlanList.add(preDispatchInfo);
            preDispatchInfo.setSelect(true);
            setSelectDispatch(preDispatchInfo);
        }
    }


    /**
     * Replaces mSelectPdaSite with the plan's front-next organisation, so a later query sends it
     * as startOrgCode; the arrow and delete icons are not swapped here. Weight gets two decimals
     * and volume four, for example 12.5 and 0.3 give "12.50/0.3000".
     */
    private void setSelectDispatch(DispatchInfoModel dispatchInfo){

        mSelectPdaSite=new PdaSite();
        mSelectPdaSite.setOrgName(dispatchInfo.getFrontNextOrgName());
        mSelectPdaSite.setOrgCode(dispatchInfo.getFrontNextOrgCode());

        mStationTv.setText(dispatchInfo.getFrontNextOrgName());


        mWeightVolTv.setText(String.format("%.2f/%.4f",dispatchInfo.getPlanWeight(),dispatchInfo.getPlanVolume()));
    }


    @Override
    public void onClick(View v) {
        // top_right_tv and top_back_iv are the title-bar views bound in initViewListener through
        // mRightTv and mBackIV.
        switch (v.getId()){
            case R.id.activity_seal_collate_task_plan_station_tv:
                startChooseStation();
                break;
            case R.id.activity_seal_collate_task_plan_station_delete_iv:
                clearStation();
                break;
            case R.id.top_right_tv:
                queryDispatchInfo();
                break;
            case R.id.activity_seal_collate_task_plan_execute_btn:
                startSealScan();
                break;
            case R.id.top_back_iv:
                finish();
                break;
        }
    }

    private void startSealScan(){

        // Two preconditions: a query must have returned rows, and at least one row must be
        // selected.
        if (mDispatchInfoList.isEmpty()){
            soundToastError("请先根据要求查询相应的调度单信息");
            return;
        }

        if (mSelectDispatchPlanList.isEmpty()){
            soundToastError("请先选择需要封签核对调度单信息");
            return;
        }

        int mSelectSize=mSelectDispatchPlanList.size();

        DispatchInfoModel selectDispatchInfo=mSelectDispatchPlanList.get(0);
        // The filter returns a new list, so removing the selected plans below leaves
        // mDispatchInfoList untouched. For example, with rows A, B, C of one plate and status, D
        // of another, and A and B selected, the unselected list is [C]; D never enters it.
        List<DispatchInfoModel> unSelectDispatchList=filtrationDispatchPlan(selectDispatchInfo,mDispatchInfoList);

        if (mSelectSize==1){
            unSelectDispatchList.remove(selectDispatchInfo);
        }else {
            for (DispatchInfoModel item:mSelectDispatchPlanList){
                unSelectDispatchList.remove(item);
            }
        }

        // Only the first selected plan is checked, which covers the rest because selection forces
        // the same status. Plans whose source is "4" skip both driver checks.
        String taskStatus=selectDispatchInfo.getTaskStatus();
        String taskSource=selectDispatchInfo.getSource();

        // 判断是否发车确认
        if (!"4".equals(taskSource) &&DispatchStatusEnum.SEAL_START.getValue().equals(taskStatus)){
                String title=String.format("%s调度单司机上一站未做发车确认，请做发车确认",selectDispatchInfo.getDispatchNo());
                // Both driver prompts use mDriverStart, which dialogOnclick does not handle, so
                // confirming them starts nothing further.
                CustomDialog.showDialogDiyMessage(title,getString(R.string.confirm),this,mDriverStart);
                return;
        }
        // 判断是否到车确认
        if (!"4".equals(taskSource) && DispatchStatusEnum.DRIVER_START.getValue().equals(taskStatus)) {
            String title=String.format("%s调度单司机未做到车确认，请做到车确认",selectDispatchInfo.getDispatchNo());
            CustomDialog.showDialogDiyMessage(title,getString(R.string.confirm),this,mDriverStart);
            return;
        }

        showSealCollateDialog(selectDispatchInfo,unSelectDispatchList);

    }


    /*
    *
    *  封签核对提示
    *
    * */
    private void showSealCollateDialog(DispatchInfoModel selectDispatchInfo,List<DispatchInfoModel> unSelectDispatchList){

        // Cleared while the dialog is open; either dialog button sets it back.
        isScan=false;

        Activity activity=this;

        // Walks up to the topmost parent activity so the dialog is inflated and shown with that
        // activity as its context.
        while (null!=activity.getParent()){
            activity=activity.getParent();
        }


        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_seal_collate_layout, null);
        final TextView mTitleTv=dialogView.findViewById(R.id.dialog_seal_collate_layout_title_tv);
        final Button mCancelBtn=dialogView.findViewById(R.id.dialog_seal_collate_layout_bottom_cancel_btn);
        final Button mCancelConfirm=dialogView.findViewById(R.id.dialog_seal_collate_layout_bottom_confirm_btn);

        final RecyclerView mUnSelectPlanRecycler=dialogView.findViewById(R.id.dialog_seal_collate_layout_recycler_view);

        int mSelectSize=mSelectDispatchPlanList.size();
        int mUnSelectSize=unSelectDispatchList.size();

        if (mUnSelectSize==0){ //没有未选中的调度单
            // For example, plate X with 2 selected and 0 unselected gives the short title; the
            // longer title is used when unselected plans will be listed below it.
            mTitleTv.setText(String.format("车牌号：%s  已选%d条 未选%d条，是否继续封签核对？",selectDispatchInfo.getLicensePlate(),mSelectSize,mUnSelectSize));
        }else {
            mTitleTv.setText(String.format("车牌号：%s  已选%d条 未选%d条 未选调度单如下，是否继续封签核对？",selectDispatchInfo.getLicensePlate(),mSelectSize,mUnSelectSize));
        }


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //设置RecyclerView的属性
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mUnSelectPlanRecycler.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,RecyclerView.VERTICAL);
        dividerItemDecoration.setDrawable(this.getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mUnSelectPlanRecycler.addItemDecoration(dividerItemDecoration);


        SealCollateAdapter unSelectCollateAdapter = new SealCollateAdapter(unSelectDispatchList);

        mUnSelectPlanRecycler.setAdapter(unSelectCollateAdapter);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog takes 75% of the screen height when unselected plans are listed and 40% when
        // there are none. For example, on a 1920 px screen that is 1440 or 768 px; width is always
        // 90%.
        int setHeight=(int) (dm.heightPixels*0.75);

        if (mUnSelectSize==0){
            setHeight=(int) (dm.heightPixels*0.4);
        }

        final CustomCargoDialog dispatchDialog=new CustomCargoDialog(activity,(int) (dm.widthPixels*0.9),setHeight,dialogView,R.style.DialogTheme,1);
        // The dialog cannot be dismissed by back or outside taps, so one of the two buttons always
        // runs and restores isScan.
        dispatchDialog.setCancelable(false);
        dispatchDialog.setCanceledOnTouchOutside(false);
        dispatchDialog.show();

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isScan=true;
                dispatchDialog.dismiss();
            }
        });

        mCancelConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isScan=true;
                dispatchDialog.dismiss();

                // Passes the live selection list, whose items startSealCheckActivity then updates
                // in place.
                startSealCheckActivity(mSelectDispatchPlanList);
            }
        });

    }


    /*
    *
    *  清空已选站点及查询结果
    *
    * */
    private void clearStation(){
        // Resets results, selection, chosen station, icons and totals. The typed search text is
        // kept.
        mDispatchInfoList.clear();
        mSelectDispatchPlanList.clear();
        mSearCollateAdapter.notifyDataSetChanged();

        mSelectPdaSite=null;
        mStationTv.setText("");

        mDeleteStationIV.setVisibility(View.GONE);
        mArrowStationIV.setVisibility(View.VISIBLE);

        mWeightVolTv.setText("0/0");
    }


    /*
    *
    * pda 扫描返回
    *
    * @ scanContent 扫描参数
    *
    * */
    @Override
    protected void onScan(String scanContent) {
        super.onScan(scanContent);

        // Trims first so that input made only of spaces is rejected by the empty check that
        // follows.
        if (!TextUtils.isEmpty(scanContent)){
            scanContent=scanContent.trim();
        }

        if (TextUtils.isEmpty(scanContent)){
            soundToastError("请扫描或输入正确调度单号或车牌号");
            return;
        }

        // queryDispatchInfo reads the search text from this field, so the scan value must be
        // placed here before the query.
        mTaskPlanNoEt.setText(scanContent);
        ToastUtil.soundSuccess();

        queryDispatchInfo();
    }



    /**
     *
     * 封签核对调度单查询：按调度单号/车牌号（searchStr）或上一站（startOrgCode）组合查询，
     * endOrgCode 为当前站点
     *
     */
    private void queryDispatchInfo(){
        String searchStr;
        String reqJson;


        try {
            searchStr=mTaskPlanNoEt.getText().toString().trim();

            // At least a search text or a chosen station is needed; with an empty text and a
            // station, the query runs by station alone.
            if (TextUtils.isEmpty(searchStr)&&null==mSelectPdaSite){
                soundToastError(String.format("请输入调度单号/车牌号或选择%s","上一站信息"));
                return ;
            }

            // Length decides the expected format. Exactly 7 characters must pass the plate check,
            // more than 7 must pass the dispatch-number check, and shorter input goes through
            // unchecked.
            if (searchStr.length()==7&&!RegexTool.isCarNumber(searchStr)){
                soundToastError("请扫描或输入正确调度单号或车牌号");
                return ;
            }

            if (searchStr.length()>7&&!RegexTool.isDispatch(searchStr)){
                soundToastError("请扫描或输入正确调度单号或车牌号");
                return ;
            }

            // Old results and selection are dropped before the request, so nothing stale can be
            // executed while it is pending. Scanning stays blocked until the callback's finally
            // block.
            mDispatchInfoList.clear();
            mSelectDispatchPlanList.clear();
            mSearCollateAdapter.notifyDataSetChanged();
            isScan=false;
            showProgressDialog(getString(R.string.query_data_title));

            PreStowageDispatchReq preStowageDispatchReq=new PreStowageDispatchReq();
            preStowageDispatchReq.setSearchStr(searchStr);
            preStowageDispatchReq.setBusinessType(BusinessType.SEAL_CHECK_SCAN);

            if (null!=mSelectPdaSite){
                preStowageDispatchReq.setStartOrgCode(mSelectPdaSite.getOrgCode());
            }

            preStowageDispatchReq.setEndOrgCode(mOrgCode);

            mWeightVolTv.setText("0/0");

            reqJson=JsonUtils.toJson(preStowageDispatchReq);

        }catch (Exception e){
            hideProgressDialog();
            isScan=true;
            Log.e(String.format("SearCollateActivity  根据调度单号/车牌或上一站进行数据查询，数据组装失败:%s",ExceptionMessageUtils.errorTrackSpace(e)));
            soundToastError("数据请求失败，请重新尝试");
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDispatchOperate, reqJson
                , new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        soundToastError(e.getErrMsg());
                        hideProgressDialog();
                        isScan=true;
                    }

                    @Override
                    public void onResponse(String data) {
                        try {

                                // Date fields in the response are parsed as "yyyy-MM-dd HH:mm".
                                // The TypeToken keeps the generic list type so Gson builds
                                // DispatchInfoModel items.
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                                Type type = new TypeToken<ResponseBaseEntity<List<DispatchInfoModel>>>() {
                                }.getType();

                                ResponseBaseEntity<List<DispatchInfoModel>> result = gson.fromJson(data, type);

                                if (result.isSuccess()) {
                                    List<DispatchInfoModel> searchCollateInfoList = result.getResult();
                                    mDispatchInfoList.clear();
                                    mSelectDispatchPlanList.clear();

                                    if (null!=searchCollateInfoList){

                                        // A dispatch-number search shows only plans with that
                                        // dispatch's plate and status, with the matched one first
                                        // and pre-selected. If the number is not among the
                                        // results, the list stays empty and the not-found toast
                                        // appears. Plate and station searches show every result.
                                        if (searchStr.length()>7&&RegexTool.isDispatch(searchStr)){

                                            DispatchInfoModel singleDispatchInfo= getDispatchPlan(searchStr,searchCollateInfoList);

                                            if (null!=singleDispatchInfo){
                                                //按车牌号和任务状态筛选出与该调度单相同的调度单
                                                List<DispatchInfoModel> filterDispatchPlanList=filtrationDispatchPlan(singleDispatchInfo,searchCollateInfoList);

                                                // singleDispatchInfo 放在首位并选中
                                                filterDispatchPlanList.remove(singleDispatchInfo);
                                                filterDispatchPlanList.add(0,singleDispatchInfo);

                                                // The selection was cleared just above, so this
                                                // takes the select path without checks and updates
                                                // the station and totals.
                                                chosePdaStation(singleDispatchInfo);

                                                mDispatchInfoList.addAll(filterDispatchPlanList);
                                            }
                                        }else {
                                            mDispatchInfoList.addAll(searchCollateInfoList);
                                        }
                                    }

                                    mSearCollateAdapter.notifyDataSetChanged();

                                    //当前车辆无调度任务
                                    if (mDispatchInfoList == null || mDispatchInfoList.size()==0 ) {
                                        if (!RegexTool.isCarNumber(searchStr)){
                                            ToastUtil.showToast(SearCollateActivity.this, "当前调度单任务不存在");
                                        }else {
                                            ToastUtil.showToast(SearCollateActivity.this, "当前无此调度单任务");
                                        }
                                    }

                                } else {

                                    // Falls back to the raw response body when the server gives no
                                    // message. A session-expired message opens a dialog whose
                                    // confirm goes to login through dialogOnclick.
                                    String responseErrorMsg = result.getMsg();
                                    if (TextUtils.isEmpty(responseErrorMsg)) {
                                        responseErrorMsg = data;
                                    }
                                    if (!TextUtils.isEmpty(responseErrorMsg) && responseErrorMsg.contains("获取登录信息为空")) {
                                        String text = "长时间未登录，登录信息失效，请重新登录！";
                                        CustomDialog.showDialogDiyMessage(text, getString(R.string.rational_btn), SearCollateActivity.this, mRestLogin);
                                        return;
                                    }
                                    soundToastError(responseErrorMsg);
                                }

                        }catch (Exception e){
                            // Parse failures are only logged with no toast. The finally block
                            // still runs, including after the early return for the login dialog.
                            Log.e(String.format("queryDispatchInfo  数据查询，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                        }finally {
                            isScan=true;
                            hideProgressDialog();
                        }
                    }
                });
    }


    /**
     * Returns a new list, in input order, of the items whose plate and task status both equal the
     * reference's; the reference itself is included when it is in the list.
     */
    private List<DispatchInfoModel> filtrationDispatchPlan(DispatchInfoModel singleDispatchInfo,List<DispatchInfoModel> searchDispatchList){

        List<DispatchInfoModel> filterDispatchPlanList=new ArrayList<>();

        String singleDispatchCarNumber=singleDispatchInfo.getLicensePlate();
        String singleDispatchStatus=singleDispatchInfo.getTaskStatus();

        for (DispatchInfoModel item:searchDispatchList){

            if (singleDispatchCarNumber.equals(item.getLicensePlate())&&singleDispatchStatus.equals(item.getTaskStatus())){
                filterDispatchPlanList.add(item);
            }
        }

        return filterDispatchPlanList;
    }



    /**
     *
     * 按调度单号在列表中查找调度单，找不到返回 null
     *
     */
    private DispatchInfoModel getDispatchPlan(String preDispatchNo,List<DispatchInfoModel> searchDispatchList){
        // Returns the first plan whose number equals the given one exactly.
        for (DispatchInfoModel item:searchDispatchList){
            String dispatchNo=item.getDispatchNo();
            if (preDispatchNo.equals(dispatchNo)){
                return item;
            }
        }
        return null;
    }



    @Override
    public void dialogOnclick(int dialogId) {
        // Only the session-expired dialog is handled. FLAG_ACTIVITY_CLEAR_TOP removes activities
        // above an existing LoginActivity in the task.
        if (dialogId == mRestLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    /*
    *
    * 跳转选择站点封签核对
    *
    * */
    private void startChooseStation(){
        Intent mIntent=new Intent(this, StationChooseActivity.class);

        mIntent.putExtra("stationType",1);
        mIntent.putExtra("dataSource",1);

        // Request code 1001 is matched in onActivityResult.
        startActivityForResult(mIntent,1001);
    }



    /*
    *
    * 封签核对 跳转列表
    *
    * @ mSelectDispatchList 选择的调度单
    *
    * */
    private void startSealCheckActivity(List<DispatchInfoModel> mSelectDispatchList){

        // Sets scan type 19 and the current station on each selected plan before the list is put
        // in the Intent, since the next screen receives these items.
        for (DispatchInfoModel item:mSelectDispatchList){
            item.setScanType(19);
            item.setCurrentOrgCode(mOrgCode);
        }

        Intent intent=new Intent(this, SealCheckUnloadScanActivity.class);

        intent.putExtra("planInfo",(Serializable) mSelectDispatchList);

        startActivity(intent);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers change nothing.
        if (resultCode!=RESULT_OK)return;
        switch (requestCode){
            case 1001://站点
                PdaSite pdaSite=(PdaSite) data.getSerializableExtra("pdaSite");

                //如果封签站点变更
                if (null!=mSelectPdaSite){
                    if (!pdaSite.getOrgCode().equals(mSelectPdaSite.getOrgCode())){
                        mDispatchInfoList.clear();
                        mSelectDispatchPlanList.clear();

                        mSearCollateAdapter.notifyDataSetChanged();
                    }
                }

                // Shows the delete icon instead of the arrow, which clearStation reverses.
                mArrowStationIV.setVisibility(View.GONE);
                mDeleteStationIV.setVisibility(View.VISIBLE);
                mSelectPdaSite=pdaSite;
                mStationTv.setText(pdaSite.getOrgName());

                break;
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_seal_collate_task;
    }
}
