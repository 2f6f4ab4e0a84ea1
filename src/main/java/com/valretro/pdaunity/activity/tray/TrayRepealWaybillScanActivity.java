/*
 * Lets an operator scan sub-waybill or back-bill codes to undo earlier tray, packing or loading
 * scans, then applies the undo either locally or through one of two server calls. Intent extras
 * read in initParam choose the mode: a target tray number, a list of dispatch plans, or neither.
 * onScan checks each code against the list of codes that may be undone and collects it in
 * mSubWaybillNoList; in dispatch-plan mode it also builds upload entries or records automatically
 * sorted codes. The submit button then routes to repealTrayScan, submitRepeal,
 * uploadRepealBindTray or uploadRepealScan, and several lists alias shared BusinessArrayList
 * collections, so removals here also change them for other screens.
 */
package com.valretro.pdaunity.activity.tray;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.adapter.TrayRepealWaybillScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.RepealSubWaybillModel;
import com.valretro.pdaunity.model.enums.PacketWaybillOperateType;
import com.valretro.pdaunity.model.req.RepealScanBatchReq;
import com.valretro.pdaunity.model.req.TrayManageWaybillReq;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayManageWaybillModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 物资管理 场地分拨装车/卸车  装车撤销 批量扫描、轻量化集包 批量扫描
 */
public class TrayRepealWaybillScanActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 輸入的運單號
	 */
	private EditText mWaybillNoEt;
	/**
	 * 數量統計
	 */
	private TextView mScanNumTv;
	/**
	 * 适配器
	 */
	private TrayRepealWaybillScanAdapter mTrayRepealAdapter;
	/**
	 * 子单号集合
	 */
	private List<String> mSubWaybillNoList = null;
	/**
	 *  子运单号集合
	 */
	private List<String> mTraySubWaybillNoList;
	/**
	 * 子运单列表
	 */
	private RecyclerView mRepealRecyclerView;
	/**
	 *  是否为管理物资撤销
	 */
	private boolean isManageTray = false;
	/**
	 * 扫描类型
	 */
	private int mScanType;
	/**
	 *  物资Entity
	 */
	private TrayInfoModel mTrayInfo;
	/**
	 * 物资编号
	 */
	private String mTrayNo;
	/**
	 *  任务单列表
	 */
	private List<TaskDispatchPlan> mDispatchPlanList;
	/**
	 * 分拣线撤销扫描条码集合
	 */
	private List<RepealSubWaybillModel> mRepealScanWaybillNoList;
	/**
	 *  自动分拣运单列表
	 */
	private List<String> mAutomaticSortList;
	/**
	 *  自动分拣撤销运单列表
	 */
	private List<String> mRepealAutomaticList;
	/**
	 *  是否为分拣线
	 */
	private boolean isSortingLine = false;

	@Override
	protected int contentViewId() {
		return R.layout.activity_tray_repeal_waybill_scan;
	}

	@Override
	protected void afterView() {
		super.afterView();

		// Order matters: initView passes mSubWaybillNoList, which is created here, to the adapter,
		// so initParam must run first.
		initParam();

		initView();

		initViewListener();
	}

	/**
	 * 初始化变量
	 */
	private void initParam() {
		Intent intent = getIntent();
		if(intent.hasExtra("planInfo")){
			// Dispatch plans put the screen in dispatch mode: onScan looks up each code in these
			// plans, and the submit button uploads to the server instead of undoing locally.
			mDispatchPlanList = (List<TaskDispatchPlan>)intent.getSerializableExtra("planInfo");
		}
		mSubWaybillNoList = new ArrayList<>();
		//管理物资
		if(intent.hasExtra("packetBag")){
			// In managed-tray mode the undoable codes come from the shared tray waybill list. Each
			// entry contributes its package task number when it has one and its hewb number
			// otherwise. For example, an entry with hewb H1 and no package number contributes H1,
			// and an entry with package number P1 contributes P1.
			isManageTray = true;
			mTraySubWaybillNoList = new ArrayList<>();
			for(TrayManageWaybillModel waybillModel : BusinessArrayList.mTrayWaybillList){
				String packetBagNo = waybillModel.getPackageTaskNo();
				if(TextUtils.isEmpty(packetBagNo)) {
					mTraySubWaybillNoList.add(waybillModel.getHewbNo());
					continue;
				}
				mTraySubWaybillNoList.add(packetBagNo);
			}
		}else {
			// Without packetBag this is the shared packet scan sequence itself, not a copy, so a
			// later removeAll on it edits the shared list.
			mTraySubWaybillNoList = BusinessArrayList.mPacketScanSequenceList;
		}
		// If the key is missing, mScanType stays 0; the 24 fallback is used only when the key
		// exists but holds no int.
		if(intent.hasExtra("scanType"))	mScanType = intent.getIntExtra("scanType", 24);
		if(intent.hasExtra("trayNo"))	mTrayInfo = (TrayInfoModel) intent.getSerializableExtra("trayNo");
		if(intent.hasExtra("source")) {
			// A source extra replaces whichever list was chosen above with a copy of the given
			// codes. This is also the only place mRepealScanWaybillNoList is created, so
			// dispatch-plan mode depends on this extra being present.
			mTraySubWaybillNoList = new ArrayList<>();
			List<String> sourceList = (List<String>) intent.getSerializableExtra("source");
			if(sourceList != null && !sourceList.isEmpty()) {
				for(String waybillNo : sourceList) {
					mTraySubWaybillNoList.add(waybillNo);
				}
			}
			mRepealScanWaybillNoList = new ArrayList<>();
		}
		// A non-empty target tray number makes the submit button call repealTrayScan, whatever the
		// other extras are.
		if(intent.hasExtra("target"))	mTrayNo = intent.getStringExtra("target");
		if(intent.hasExtra("dispatch_sorting_line")) this.isSortingLine = intent.getBooleanExtra("dispatch_sorting_line", false);
		// This is the shared list of automatically sorted codes; repealSucceed removes undone
		// codes from it directly.
		mAutomaticSortList = BusinessArrayList.mAutomaticSortingWaybillList;
		mRepealAutomaticList = new ArrayList<>();
	}

	/**
	 * 初始化视图控件
	 */
	private void initView(){
		customTitle(0, 8, null, getString(R.string.repeal_scan));

		mWaybillNoEt = findViewById(R.id.activity_tray_repeal_waybill_scan_waybill_no_et);
		mScanNumTv = findViewById(R.id.activity_tray_repeal_waybill_scan_show_num_tv);
		mRepealRecyclerView = findViewById(R.id.activity_tray_repeal_waybill_scan_list_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		mRepealRecyclerView.setLayoutManager(linearLayoutManager);
		// The adapter displays the codes accepted by onScan, which calls notifyDataSetChanged
		// after each addition.
		mTrayRepealAdapter = new TrayRepealWaybillScanAdapter(mSubWaybillNoList);
		mRepealRecyclerView.setAdapter(mTrayRepealAdapter);
	}

	/**
	 * 初始化事件监听
	 */
	private void initViewListener(){
		mBackIV.setOnClickListener(this);
		findViewById(R.id.activity_tray_repeal_waybill_scan_query_btn).setOnClickListener(this);
		findViewById(R.id.activity_tray_repeal_waybill_scan_submit_btn).setOnClickListener(this);
	}

	/**
	 * 按钮点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_back_iv:
				// Back leaves with RESULT_CANCELED, so backFinish attaches no scanned codes.
				backFinish(RESULT_CANCELED);
				break;
			//查询
			case R.id.activity_tray_repeal_waybill_scan_query_btn:
				// Manually typed codes go through the same onScan checks as a hardware scan.
				this.onScan(String.valueOf(mWaybillNoEt.getText()).trim());
				break;
			//提交
			case R.id.activity_tray_repeal_waybill_scan_submit_btn:
				// With a target tray number, the scanned codes are sent to the server. With no
				// dispatch plans, the undo is only local. With plans, automatically sorted codes
				// are unbound first and the rest are uploaded afterwards.
				if(TextUtils.isEmpty(mTrayNo)) {
					if(mDispatchPlanList == null) {
						// No empty check comes before this call, so an empty scan list still ends
						// in RESULT_OK.
						submitRepeal();
					}else{
						if(mSubWaybillNoList.isEmpty()){
							soundToastError("请扫描需要撤销的子单信息");
							return;
						}
						// If any scanned code was automatically sorted, uploadRepealBindTray runs
						// first. On success it chains to uploadRepealScan only when plan-based
						// entries remain.
						if(!mRepealAutomaticList.isEmpty()) {
							uploadRepealBindTray();
						}else {
							uploadRepealScan();
						}
					}
				}else{
					repealTrayScan();
				}
				break;
			default:
				break;
		}
	}

	private void backFinish(int resultCode){
		// Only a successful result carries the scanned codes back under repealScan; cancelling
		// returns no data.
		if(resultCode == RESULT_OK) {
			Intent intent = getIntent();
			intent.putExtra("repealScan", (Serializable) mSubWaybillNoList);
			setResult(resultCode, intent);
		}
		finish();
	}

	private void backRepealScan() {
		Intent intent = getIntent();
		intent.putExtra("repeal_scan_sorting", (Serializable) mSubWaybillNoList);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 扫描接口处理
	 */
	@Override
	protected void onScan(String barCode) {
		super.onScan(barCode);
		// isScan is cleared while the code is checked and set back to true on each return path
		// below.
		isScan = false;
		// A code is accepted if it matches either the sub-bill or the back-bill pattern. Only
		// sub-bill codes pass through getScanNoDecrypt, and the resulting value is the one
		// compared and stored.
		boolean sonBill = RegexTool.isSonBill(barCode,this);
		boolean hewb = RegexTool.isBackBill(barCode,this);
		if(!sonBill && !hewb){
			isScan = true;
			soundToastError("请输入或扫描正确的单号");
			return;
		}

		String scanBarCode;
		if(sonBill){
			scanBarCode = VerifyBarCodeUtils.getScanNoDecrypt(barCode);
		}else{
			scanBarCode = barCode;
		}
		// Duplicates are detected on the converted value, so two raw scans that convert to the
		// same number count as one.
		if(mSubWaybillNoList.contains(scanBarCode)){
			isScan = true;
			soundToastError("此子单号已扫描，请勿重复扫描");
			return;
		}

		// Only codes in the list built by initParam can be undone; the error message names the
		// code only in managed-tray mode.
		if(!mTraySubWaybillNoList.contains(scanBarCode)){
			isScan = true;

			if(isManageTray){
				soundToastError(String.format("%s此子单号未在此物资内操作，无法撤销扫描", scanBarCode));
			}else{
				soundToastError("此子单号未集货扫描，无法撤销扫描");
			}
			return;
		}

		if(mDispatchPlanList != null) {
			// Automatically sorted codes go only to mRepealAutomaticList, for the tray unbind
			// call. Other codes must be found in the plans, and a code the plans lack is rejected
			// without a message or sound.
			if(!mAutomaticSortList.contains(scanBarCode)) {
				TaskDispatchHewb dispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchPlanList, scanBarCode);
				if(dispatchHewb == null) {
					isScan = true;
					return;
				}

				RepealSubWaybillModel scanEntity = new RepealSubWaybillModel();
				String packetNo = dispatchHewb.getPackageTaskNo();
				// If the raw barcode equals the hewb's package task number, the entry records the
				// hewb's sub-waybill number, or the converted code when that number is empty. For
				// example, scanning package P1 whose hewb has sub-waybill S1 stores S1; any other
				// scan stores the converted code.
				if(!TextUtils.isEmpty(packetNo) && packetNo.equals(barCode)) {
					String subWaybillNo = dispatchHewb.getSubWaybillNo();
					scanEntity.setSubWaybillNo(TextUtils.isEmpty(subWaybillNo) ? scanBarCode : subWaybillNo);
				}else {
					scanEntity.setSubWaybillNo(scanBarCode);
				}
				// mTrayInfo comes from the trayNo extra, which this path requires.
				scanEntity.setTrayNo(mTrayInfo.getTrayNo());
				scanEntity.setScanTime(SystemClockUtils.getInstance().getServerTime());
				scanEntity.setPriorOrgCode(dispatchHewb.getFrontOrgCode());
				scanEntity.setPriorOrgName(dispatchHewb.getFrontOrgName());
				scanEntity.setScanData(barCode);
				scanEntity.setDispatchNo(dispatchHewb.getDispatchNo());
				scanEntity.setCarLine(dispatchHewb.getCarLine());
				mRepealScanWaybillNoList.add(scanEntity);
			}else {
				mRepealAutomaticList.add(scanBarCode);
			}
		}

		// Every accepted code is added to mSubWaybillNoList in every mode. This list drives the
		// counter, the duplicate check and the results returned to the caller.
		mSubWaybillNoList.add(scanBarCode);
		mTrayRepealAdapter.notifyDataSetChanged();

		// 滚动到底部
		int itemCount = mTrayRepealAdapter.getItemCount();
		if(itemCount > 0) {
			mRepealRecyclerView.scrollToPosition(itemCount - 1);
		}
		mScanNumTv.setText(String.valueOf(itemCount));

		isScan = true;
		soundSucceed();
	}

	/**
	 * 撤销物资绑定
	 */
	private void submitRepeal(){
		if(!isManageTray){
			// Non-managed mode deletes the local tray scan records that match these codes for this
			// org and scan type. It then drops the codes from the undoable list, which may be the
			// shared packet scan sequence.
			PdaTrayDB.deleteTrayByScanDataListAndType(
					mSubWaybillNoList,mOrgCode, mScanType
			);

			mTraySubWaybillNoList.removeAll(mSubWaybillNoList);
		}else{
			// Matches are collected first and removed afterwards, because removing entries during
			// the for-each loop would throw ConcurrentModificationException.
			List<TrayManageWaybillModel> trayRemoveList = new ArrayList<>();
			List<TrayManageWaybillModel> trayWaybillList = BusinessArrayList.mTrayWaybillList;
			// In managed-tray mode, entries are matched by hewb number or package task number against the scanned codes.
			for (TrayManageWaybillModel trayInfo : trayWaybillList){
				String hewbNo = trayInfo.getHewbNo();
				String packetBagNo = trayInfo.getPackageTaskNo();
				if(mSubWaybillNoList.contains(hewbNo)
						|| (!TextUtils.isEmpty(packetBagNo) && mSubWaybillNoList.contains(packetBagNo))){
					trayRemoveList.add(trayInfo);
				}
			}

			// This edits the shared tray waybill list itself, so the calling screen sees the
			// entries gone.
			trayWaybillList.removeAll(trayRemoveList);
		}

		// Returns RESULT_OK with the scanned codes, although nothing was sent to the server.
		backFinish(RESULT_OK);
	}

	/**
	 * 上传分拣线分拨装车操作撤销扫描记录
	 */
	private void uploadRepealScan() {
		String json;
		try {
			// The request carries only the plan-based entries built in onScan, not automatically
			// sorted codes.
			isScan = false;
			showProgressDialog(getString(R.string.upload_data_title));

			RepealScanBatchReq req = new RepealScanBatchReq();
			req.setCurrentOrgCode(mOrgCode);
			req.setCurrentOrgName(mOrgName);
			req.setScanOperatorName(mLoginName);
			req.setScanOperatorNo(mLoginCode);
			req.setScanEquipment(mMobileSN);
			req.setRealTimeEnTruckSubList(mRepealScanWaybillNoList);

			json = JsonUtils.toJson(req);
		} catch (Exception e) {
			Log.e(String.format("TrayRepealWaybillScanActivity 撤销扫描批量提交，数据封装异常：%s", ExceptionMessageUtils.errorTrackSpace(e)));

			isScan = true;
			hideProgressDialog();
			soundToastError("数据异常，请重试");
			return;
		}

		// Both callbacks restore isScan and close the progress dialog. On failure the scanned list
		// is kept, so the operator can submit again.
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.realUnloadRepealBatchScan, json, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException exception) {
				isScan = true;
				hideProgressDialog();
				soundToastError(exception.getErrMsg());
			}

			@Override
			public void onResponse(String result) {
				try {
					// Gson needs the TypeToken to keep the generic String payload type; dates are
					// parsed as yyyy-MM-dd HH:mm.
					Type entityType = new TypeToken<ResponseBaseEntity<String>>(){}.getType();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					ResponseBaseEntity<String> ret = gson.fromJson(result, entityType);

					if(ret.isSuccess()) {
						repealSucceed();
					} else {
						String msg = ret.getMsg();
						// An empty server message falls back to the raw response body, so the
						// toast always shows some text.
						if(msg == null || msg.length() == 0) msg = result;

						soundToastError(msg);
					}
				} catch (Exception e) {
					Log.e(String.format("TrayRepealWaybillScanActivity  撤销扫描批量提交，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
					soundToastError("系统异常，请重试或联系管理员");
				} finally {
					isScan = true;
					hideProgressDialog();
				}
			}
		});
	}

	/**
	 * 撤销成功
	 */
	private void repealSucceed() {
		try {
			// Each entry carries only the sub-waybill number stored by onScan. The list is passed
			// with state 0 to reset those subs in the plans.
			List<TaskDispatchHewb> canRepealList = new ArrayList<>();
			for (RepealSubWaybillModel waybill : mRepealScanWaybillNoList) {
				TaskDispatchHewb entity = new TaskDispatchHewb();
				entity.setSubWaybillNo(waybill.getSubWaybillNo());
				canRepealList.add(entity);
			}

			//装车撤销，重新设置任务单子单扫描状态
			if(!canRepealList.isEmpty()) {
				PdaTaskDispatchPlanWaybillScanDB.updateUnloadTaskDispatchPlanWaybillSubScanStateList(mDispatchPlanList, canRepealList, 0);
			}

			// Undone codes are removed from the shared packet scan sequence in every case.
			BusinessArrayList.mPacketScanSequenceList.removeAll(mSubWaybillNoList);
			if(!mRepealAutomaticList.isEmpty()) {
				// Automatically sorted codes leave the automatic list, and each other code has
				// only its first occurrence removed from the shared scan sequence. For example,
				// scanning [A, B] with A automatic removes A from the automatic list and one B
				// from the scan sequence. Without automatic codes, removeAll drops every
				// occurrence of each code.
				mAutomaticSortList.removeAll(mRepealAutomaticList);

				for (String subWaybillNo : mSubWaybillNoList) {
					if(!mRepealAutomaticList.contains(subWaybillNo))
						BusinessArrayList.mScanSequenceList.remove(subWaybillNo);
				}
			}else {
				BusinessArrayList.mScanSequenceList.removeAll(mSubWaybillNoList);
			}

			soundToastSucceed("撤销成功");

			// The result is set here, so the no-argument backFinish only has to finish the
			// activity.
			Intent intent = getIntent();
			intent.putExtra("repealScan", (Serializable) mSubWaybillNoList);
			setResult(RESULT_OK, intent);

			backFinish();
		} catch (Exception e) {
			// If the local update throws, the activity stays open with RESULT_CANCELED and only a
			// log entry.
			setResult(RESULT_CANCELED);
			Log.e(String.format("RepealScanActivity  撤销数据本地数据撤销失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
		}
	}

	private void backFinish() {
		finish();
	}

	/**
	 * 管理物资操作，集货、装车/卸车操作，物资撤销处理
	 */
	private void repealTrayScan() {
		if(mSubWaybillNoList.isEmpty()){
			soundToastError("请扫描需要撤销的子单信息");
			return;
		}

		isScan = false;

		String json;
		try {
			showProgressDialog(getString(R.string.upload_data_title));

			TrayManageWaybillReq req = new TrayManageWaybillReq();
			req.setTrayNo(mTrayNo);
			req.setOrgCode(mOrgCode);
			req.setOrgName(mOrgName);
			req.setCreator(mLoginName);
			req.setTime(SystemClockUtils.getInstance().getServerTime());
			// Every scanned code is sent as a DEL operation on the target tray.
			req.setOperateHewbNos(repealTrayScanList(mSubWaybillNoList));

			json = JsonUtils.toJson(req);
		} catch (Exception e) {
			hideProgressDialog();
			Log.e(String.format("TrayRepealWaybillScanActivity 物资操作内容上传异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
			soundToastError("系统异常，请联系管理员");
			isScan = true;
			return;
		}

		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayManageOperates, json, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException exception) {
				isScan = true;
				hideProgressDialog();
				soundToastError(exception.getErrMsg());
			}

			@Override
			public void onResponse(String result) {
				try {
					Type entityType = new TypeToken<ResponseBaseEntity<String>>(){}.getType();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					ResponseBaseEntity<String> ret = gson.fromJson(result, entityType);

					if(ret.isSuccess()) {
						soundToastSucceed("撤销扫描成功");

						// Codes are dropped from the undoable list only after the server accepts
						// them; that list may be the shared packet scan sequence.
						mTraySubWaybillNoList.removeAll(mSubWaybillNoList);

						backFinish(RESULT_OK);
					} else {
						String msg = ret.getMsg();
						if(msg == null || msg.length() == 0) msg = result;

						soundToastError(msg);
					}
				} catch (Exception e) {
					Log.e(String.format("TrayRepealWaybillScanActivity 物资操作内容上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
					soundToastError("系统异常，请重试或联系管理员");
				} finally {
					isScan = true;
					hideProgressDialog();
				}
			}
		});
	}

	/**
	 * 上传装车绑定的物资/任务单
	 */
	private void uploadRepealBindTray() {
		String json;
		try {
			isScan = false;
			showProgressDialog(getString(R.string.upload_data_title));

			TrayManageWaybillReq req = new TrayManageWaybillReq();
			// Unbinds only the automatically sorted codes, from the tray supplied by the trayNo
			// extra.
			req.setTrayNo(mTrayInfo.getTrayNo());
			req.setOrgCode(mOrgCode);
			req.setOrgName(mOrgName);
			req.setCreator(mLoginName);
			req.setTime(SystemClockUtils.getInstance().getServerTime());
			req.setOperateHewbNos(repealTrayScanList(mRepealAutomaticList));

			json = JsonUtils.toJson(req);
		} catch (Exception e) {
			hideProgressDialog();
			Log.e(String.format("TrayManageWaybillScanActivity 物资操作内容上传异常:%s", ExceptionMessageUtils.errorTrackSpace(e)));
			soundToastError("系统异常，请联系管理员");
			isScan = true;
			return;
		}

		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadTrayManageOperates, json, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException exception) {
				isScan = true;
				hideProgressDialog();
				soundToastError(exception.getErrMsg());
			}

			@Override
			public void onResponse(String result) {
				try {
					Type entityType = new TypeToken<ResponseBaseEntity<String>>(){}.getType();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					ResponseBaseEntity<String> ret = gson.fromJson(result, entityType);

					if(ret.isSuccess()) {
						// On success the plan-based entries, if any, are uploaded next, and isScan
						// is left false for uploadRepealScan's callbacks to restore. When there
						// are none, the local undo runs at once.
						if(!mRepealScanWaybillNoList.isEmpty()) {
							uploadRepealScan();
						}else {
							repealSucceed();
						}
					} else {
						// Failure paths restore isScan here because this finally block only hides
						// the dialog.
						isScan = true;
						String msg = ret.getMsg();
						if(msg == null || msg.length() == 0) msg = result;

						soundToastError(msg);
					}
				} catch (Exception e) {
					isScan = true;
					Log.e(String.format("TrayManageWaybillScanActivity 物资操作内容上传，数据解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
					soundToastError("系统异常，请重试或联系管理员");
				} finally {
					hideProgressDialog();
				}
			}
		});
	}

	/**
	 * 构建物资操作实体
	 * @param trayWaybillList 物资子运单List
	 * @return 物资操作实体
	 */
	private List<TrayManageWaybillModel> repealTrayScanList(List<String> trayWaybillList) {
		// Builds one DEL operation per code, using the code as the hewb number; an empty input
		// gives an empty list.
		List<TrayManageWaybillModel> waybillList = new ArrayList<>();

		for (String waybill : trayWaybillList) {
			TrayManageWaybillModel bindBagWaybillBagWaybill = new TrayManageWaybillModel();
			bindBagWaybillBagWaybill.setHewbNo(waybill);
			bindBagWaybillBagWaybill.setOperateType(PacketWaybillOperateType.DEL.getName());

			waybillList.add(bindBagWaybillBagWaybill);
		}

		return waybillList;
	}

	/**
	 * 分拣线撤销处理
	 */
	private void submitDispatchRepeal() {

	}
}
