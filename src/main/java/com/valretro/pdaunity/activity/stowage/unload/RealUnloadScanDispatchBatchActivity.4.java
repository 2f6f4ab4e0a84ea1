package com.valretro.pdaunity.activity.stowage.unload;

import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.stowage.load.PacketBagWaybillAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDispatchScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.BagWaybillModel;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.ScanWaybillSubModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.TaskWaybillReq;
import com.valretro.pdaunity.model.req.UnloadBagReq;
import com.valretro.pdaunity.model.req.WaybillStockReq;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealUnloadScanDispatchBatchActivity extends BaseActivity
		implements View.OnClickListener {

	private CustomCargoDialog mShowPacketInfoDialog;

	/**
	 * UI线程中展示包信息
	 */
	private void showPacketBag(final BagWaybillModel bagWaybill, final PacketBagModel packetBagModel) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The activity may be closing by the time this runs; scanning is still re-enabled
				// so the isScan gate is not left shut.
				if (isFinishing() || isDestroyed()) {
					isScan = true;
					return;
				}
				View view = LayoutInflater.from(RealUnloadScanDispatchBatchActivity.this)
						.inflate(R.layout.dialog_packet_info, null);
				// 包编号
				TextView bag_no_tv = view.findViewById(R.id.dialog_packet_info_bag_no_tv);
				TextView total_subWaybill_tv = view.findViewById(R.id.dialog_packet_info_total_subWaybill_tv);//子单总数
				TextView total_waybill_tv = view.findViewById(R.id.dialog_packet_info_total_waybill_tv);//运单总数

				//包内运单信息
				RecyclerView package_waybill_recycler_view = view.findViewById(R.id.dialog_packet_info_bag_waybill_recycler_view);

				//当前网点为包目的地时展示拆包状态
				if (mOrgCode.equals(packetBagModel.getDispOrgCode())) {
					LinearLayout target_auto_un_packed_layout = view.findViewById(R.id.dialog_packet_info_target_auto_un_packed_layout);
					target_auto_un_packed_layout.setVisibility(View.VISIBLE);
					TextView target_destinations_tv = view.findViewById(R.id.dialog_packet_info_target_destinations_tv);
					TextView target_bag_status_tv = view.findViewById(R.id.dialog_packet_info_target_bag_status_tv);
					target_destinations_tv.setText(packetBagModel.getDispOrgName());
					target_bag_status_tv.setText(bagWaybill.isAutoUnPacked() ? "已自动拆包" : "未自动拆包");
				}

				// 包编号
				bag_no_tv.setText(packetBagModel.getBagNo());
				//应到件总运单号
				Map<String, WaybillModel> waybillNoMap = new HashMap<>();
				// Keyed by waybill number, so duplicate entries in the bag list collapse to one
				// and the last one wins; the total shown below is the distinct waybill count.
				for (WaybillModel list : bagWaybill.getList()) {
					waybillNoMap.put(list.getWaybillNo(), list);
				}
				total_waybill_tv.setText(String.format("%d", waybillNoMap.size()));
				//当前子单总数
				if (packetBagModel.getHewbNos() != null) {
					List<String> hewbNos = packetBagModel.getHewbNos();
					total_subWaybill_tv.setText(String.format("%d", hewbNos.size()));
					for (String s : hewbNos) {
						//运单号
						String waybillNo = VerifyBarCodeUtils.getWaybillNo(s);
						// Sub numbers whose waybill is not in the bag list are skipped, so they
						// count toward the sub total but toward no waybill's arrived count.
						WaybillModel it = waybillNoMap.get(waybillNo);
						if (it == null) {
							continue;
						}
						// 扫描 计算实到件
						it.setScanCount(it.getScanCount() + 1);
					}
				}

				List<WaybillModel> models = new ArrayList<>();
				models.addAll(waybillNoMap.values());
				PacketBagWaybillAdapter packetBagWaybillAdapter = new PacketBagWaybillAdapter(models);
				package_waybill_recycler_view.setAdapter(packetBagWaybillAdapter);
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RealUnloadScanDispatchBatchActivity.this);
				linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				package_waybill_recycler_view.setLayoutManager(linearLayoutManager);

				DividerItemDecoration divider = new DividerItemDecoration(
						RealUnloadScanDispatchBatchActivity.this, DividerItemDecoration.VERTICAL);
				divider.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency));
				package_waybill_recycler_view.addItemDecoration(divider);

				DisplayMetrics d = getResources().getDisplayMetrics();
				// Dialog is sized to 90% of screen width and 75% of height, e.g. 720x1280 gives
				// 648x960.
				int width = (int) (d.widthPixels * 0.9);
				int height = (int) (d.heightPixels * 0.75);
				// 创建对话框
				mShowPacketInfoDialog =
						new CustomCargoDialog(RealUnloadScanDispatchBatchActivity.this,
								width, height, view, R.style.DialogTheme, 1);
				mShowPacketInfoDialog.setCancelable(false);
				mShowPacketInfoDialog.setCanceledOnTouchOutside(true);
				// Every way the dialog closes, including a touch outside it, comes through here,
				// so this is what reliably re-enables scanning and drops the stale reference.
				mShowPacketInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isScan = true;
						mShowPacketInfoDialog = null;
					}
				});
				// 展示对话框
				mShowPacketInfoDialog.show();
				View btn = view.findViewById(R.id.dialog_packet_info_show_btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isScan = true;
						if (mShowPacketInfoDialog != null && mShowPacketInfoDialog.isShowing()) {
							mShowPacketInfoDialog.dismiss();
							mShowPacketInfoDialog = null;
						}
					}
				});
			}
		});
	}

	/**
	 * 包拆包
	 */
	private void unPacketBag(final PacketBagModel packetBagModel) {
		// Blocks further scans until the unpack request finishes; every exit path below sets
		// isScan back to true.
		isScan = false;
		String jsonData;
		try {
			//请求进度框
			showProgressDialog(getString(R.string.upload_data_title));
			// 设置参数
			UnloadBagReq unloadBagReq = new UnloadBagReq();
			unloadBagReq.setBagNo(packetBagModel.getBagNo());
			// Server time is used for the unpack time, not the device clock.
			unloadBagReq.setUnpackTime(SystemClockUtils.getInstance().getServerTime());
			unloadBagReq.setUnpackOrgCode(mOrgCode);
			unloadBagReq.setUnpackOrgName(mOrgName);
			unloadBagReq.setUnPackByName(mLoginName);
			jsonData = JsonUtils.toJson(unloadBagReq);

		} catch (Exception e) {
			isScan = true;
			hideProgressDialog();
			soundToastError("参数异常，请重试");
			Log.e(String.format("RealUnloadScanActivity 实时卸车 拆包数据请求，参数异常:%s", e.toString()));
			return;
		}
		//服务请求
		OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.finishUnpacked, jsonData, new OkHttpResponseCallback() {

			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String data) {
				try {
					ResponseBaseEntity<String> response = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm")
							.create()
							.fromJson(data, new TypeToken<ResponseBaseEntity<String>>() {
							}.getType());
					if (response.isSuccess()) {
						// Success only reports the unpack; the scanned sub waybill is not
						// processed, so the operator has to scan it again.
						soundToastSucceed(String.format("当前子单对应的包:%s 已拆包，请重新扫描子单", packetBagModel.getBagNo()));
					} else {
						String msg = response.getMsg();
						// An empty server message falls back to the raw response body, so the
						// operator always sees some text.
						if (msg == null || msg.length() == 0) {
							msg = data;
						}
						soundToastError(msg);
					}
				} catch (Exception e) {
					Log.e(String.format("RealUnloadScanActivity 实时卸车 拆包数据返回值，数据解析失败:%s", e.getMessage()));
					soundToastError("系统异常，请重试或联系管理员");
				} finally {
					hideProgressDialog();
					isScan = true;
				}
			}
		});
	}

	/**
	 * 扫描子单
	 */
	private void scanSonWayBill(final String subWaybillNo, final String scanData) {
		//根据扫描数据获取站点信息
		DispatchInfoModel dispatchInfo = getDispatchInfoByScanData(subWaybillNo);

		//子单已在扫描队列或已扫描
		if (BusinessArrayList.mScanSequenceList.contains(subWaybillNo) ||
				PdaDispatchScanDB.queryDispatchScan(subWaybillNo, dispatchInfo)) {
			// Rejects a sub number already waiting in the in-memory scan queue or already stored
			// as scanned for this dispatch.
			soundToastError(String.format("%s子单号已扫描", subWaybillNo));
			isScan = true;
			return;
		}

		//查询子单扫描信息
		ScanWaybillSubModel scanWaybillSubModel = PdaDispatchScanDB.queryDispatchScanWaybillInfo(subWaybillNo, dispatchInfo);
		// A stored record with any other status is passed on and reused as the waybill instead of
		// being rejected.
		if (scanWaybillSubModel != null && scanWaybillSubModel.getScanStatus() == 1) {
			soundToastError(String.format("%s子单号已扫描", subWaybillNo));
			isScan = true;
			return;
		}
		//查询子单上一站信息
		queryWaybillSubPrevious(subWaybillNo,scanData,scanWaybillSubModel);
	}


	/**
	 * 查询库里运单接口
	 */
	private void queryStockWayBill(final String subWaybillNo, final String scanData) {

		// 显示进度框
		showProgressDialog(getString(R.string.query_data_title));
		// 设置参数
		WaybillStockReq waybillStockReq = new WaybillStockReq();
		waybillStockReq.setSubWaybillNo(subWaybillNo);
		waybillStockReq.setCurrentOrgCode(mOrgCode);

		String jsonData = JsonUtils.toJson(waybillStockReq);
		// 服务请求
		OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getUnloadStockWaybillInfo, jsonData, new OkHttpResponseCallback()
		{

			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String data) {
				try {
					// Hidden before parsing so that a parse exception does not leave the progress
					// dialog showing.
					hideProgressDialog();
					ResponseBaseEntity<WaybillModel> response = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm")
							.create()
							.fromJson(data, new TypeToken<ResponseBaseEntity<WaybillModel>>() {
							}.getType());
					if (response.isSuccess()) {
						WaybillModel result = response.getResult();
						// A null result is still handed to checkWaybill; on this success path
						// checkWaybill is responsible for re-enabling scanning.
						if (result != null) {
							// 记录扫描信息
							result.setScanData(scanData);
						}
						// 检查运单信息
						checkWaybill(result, subWaybillNo);
					} else {
						String msg = response.getMsg();
						if (msg == null || msg.length() == 0) {
							msg = data;
						}
						isScan = true;
						soundToastError(msg);
					}
				} catch (Exception e) {
					Log.e(String.format("RealUnloadScanActivity  在线查询运单信息，数据解析失败:%s", e.getMessage()));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}




	/**
	 * 查询子单上一站信息
	 *
	 * @param waybill 运单
	 */
	private void queryWaybillSubPrevious(final String subWaybillNo, final String scanData, final WaybillModel waybill) {

		String jsonData;
		try {
			// 显示进度框
			showProgressDialog(getString(R.string.query_data_title));
			// 设置参数
			TaskWaybillReq taskWaybillReq = new TaskWaybillReq();
			taskWaybillReq.setCurrentOrgCode(mOrgCode);
			taskWaybillReq.setSubEwbNo(subWaybillNo);
			DispatchInfoModel dispatchInfo = getDispatchInfoByScanData(subWaybillNo);
			List<TaskFrontNextOrg> frontNextOrgList = new ArrayList<>();
			// A null site list is sent as an empty list, never as null.
			List<PdaSite> frontNextOrgs = dispatchInfo.getFrontNextOrgList();
			if (frontNextOrgs != null) {
				for (PdaSite nextOrg : frontNextOrgs) {
					TaskFrontNextOrg frontNextOrg = new TaskFrontNextOrg();
					frontNextOrg.setOrgCode(nextOrg.getOrgCode());
					frontNextOrg.setOrgName(nextOrg.getOrgName());
					frontNextOrgList.add(frontNextOrg);
				}
			}
			taskWaybillReq.setFrontNextOrgList(frontNextOrgList);
			// Waybill details are requested from the server only when there is no local record to
			// reuse.
			if (waybill == null) {
				taskWaybillReq.setShowEwbInfo(true);
			} else {
				taskWaybillReq.setShowEwbInfo(false);
			}
			jsonData = JsonUtils.toJson(taskWaybillReq);
		} catch (Exception e) {
			// Any failure while building the request, such as missing dispatch info, ends the scan
			// here without a network call.
			hideProgressDialog();
			isScan = true;
			soundToastError("系统异常，请重试或联系管理员");
			Log.e(String.format("RealUnloadScanDispatchBatchActivity 进行查询子单%s上一站信息异常:%s", subWaybillNo, e.toString()));
			return;
		}
		// 服务请求

		OkHttpUtils.getInstance().doPostZtoForJson(RealUnloadScanDispatchBatchActivity.this, Common.getWaybillSubPreviousStation, jsonData, new OkHttpResponseCallback() {

			@Override
			public void onFailure(BusinessException e) {
				soundToastError(e.getErrMsg());
				hideProgressDialog();
				isScan = true;
			}

			@Override
			public void onResponse(String data) {
				try {
					hideProgressDialog();
					ResponseBaseEntity<TaskDispatchWaybill> response = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm")
							.create()
							.fromJson(data, new TypeToken<ResponseBaseEntity<TaskDispatchWaybill>>() {
							}.getType());
					if (response.isSuccess()) {
						TaskDispatchWaybill dispatchWaybill = response.getResult();
						if (dispatchWaybill != null) {
							// A local record is reused as is; only the prior org, sub number and
							// scan data are overwritten from this response.
							WaybillModel newWaybill = waybill;
							if (newWaybill == null) {
								newWaybill = new WaybillModel();
								dispatchWaybillConversion(newWaybill, dispatchWaybill);
							}
							newWaybill.setPriorOrgCode(dispatchWaybill.getPriorOrgCode());
							newWaybill.setPriorOrgName(dispatchWaybill.getPriorOrgName());
							newWaybill.setSubWaybillNo(subWaybillNo);
							newWaybill.setScanData(scanData);
							checkWaybill(newWaybill, subWaybillNo);
						} else {
							// A success with no result is treated as no previous station, and the
							// scan ends here.
							soundToastError(String.format("%s暂未查询到上一站信息", subWaybillNo));
							isScan = true;
						}
					} else {
						String msg = response.getMsg();
						if (msg == null || msg.length() == 0) {
							msg = data;
						}
						soundToastError(msg);
						isScan = true;
					}
				} catch (Exception e) {
					Log.e(String.format("RealUnloadScanDispatchBatchActivity 进行查询运单信息，数据解析失败:%s", e.toString()));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}

}
