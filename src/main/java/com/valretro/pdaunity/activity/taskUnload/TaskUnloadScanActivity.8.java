package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.problem.quality.ProblemReportQualityScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchMaterialScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.req.MaterialsScanReq;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卸车扫描界面
 */
public class TaskUnloadScanActivity extends BaseActivity implements View.OnClickListener {

	/**************扫描***************/
	private Button mScanWaybillPieceBtn;
	private Button mScanMaterialPieceBtn;
	private RelativeLayout mScanWaybillLayout;
	private RelativeLayout mScanMaterialLayout;

	/**************当前任务调度单列表***************/
	private List<TaskDispatchPlan> mDispatchListInfo;

	/**************扫描数据或接口返回数据***************/
	// 运单号与对应的运单信息
	private Map<String, TaskDispatchWaybill> mWaybillNoMap;
	// 处理后的运单扫描清单列表
	private List<TaskDispatchWaybill> mUnloadWaybillScanList;

	// 卸车运单扫描记录
	private List<String> mUnloadWaybillHewbList;

	// 处理后的物资扫描列表
	private List<MaterialSupplies> mScanMaterialInfoList;

	/**************反馈展示***************/
	private CustomCargoDialog mShowUnloadFinishDialog;

	// 物资信息返回类型
	private TypeToken<ResponseBaseEntity<MaterialSupplies>> mMaterialSuppliesType;

	/**
	 * 校验卸车完成
	 */
	private void checkUnloadingFinish() {
		// Scanning stays blocked from here until a dialog button resets isScan; the detail dialog
		// below cannot be dismissed any other way.
		isScan = false;
		int scanWaybillPiece = 0;
		int scanHandoverPiece = 0;
		int unArrivalPiece = 0;
		for (TaskDispatchWaybill dispatchWaybill : mUnloadWaybillScanList) {
			int sendPiece = dispatchWaybill.getScanPiece();
			int arrivalPiece = dispatchWaybill.getUnloadingHandoverPiece();
			// A waybill with a handover count adds to the handed-over total and to the difference
			// total. Otherwise its scanned pieces count as not handed over.
			if (arrivalPiece > 0) {
				// 存在交接件数，累计交接件数和差异件数
				scanHandoverPiece += dispatchWaybill.getUnloadingHandoverPiece();
				int tmpUnArrivalPiece = dispatchWaybill.getDiffPiece();
				// Only positive differences are summed; zero or negative differences add nothing.
				if (tmpUnArrivalPiece > 0) {
					unArrivalPiece += tmpUnArrivalPiece;
				}
			} else {
				scanWaybillPiece += sendPiece;
			}
		}
		int scanUnSendMaterialCount = 0;
		int scanSendMaterialCount = 0;
		int scanArrivalMaterialCount = 0;
		// Each material counts once, whatever its piece count. It counts as sent when
		// sendScanPiece > 0, and as also arrived when scanState > 0. Otherwise it counts as
		// unsent.
		for (MaterialSupplies materialSupplies : mScanMaterialInfoList) {
			int sendPiece = materialSupplies.getSendScanPiece();
			int arrivalPiece = materialSupplies.getScanState();
			if (sendPiece > 0) {
				scanSendMaterialCount += 1;
				if (arrivalPiece > 0) {
					scanArrivalMaterialCount += 1;
				}
			} else {
				scanUnSendMaterialCount += 1;
			}
		}
		// With nothing scanned, only a plain confirm dialog (request 10006) is shown. The arrived
		// material count is left out of this check because it can only be non-zero when the sent
		// count is.
		if (scanHandoverPiece == 0 && scanWaybillPiece == 0 && unArrivalPiece == 0 && scanSendMaterialCount == 0 && scanUnSendMaterialCount == 0) {
			CustomDialog.showDialogDiyTwoMessage("确认卸车完成？", getString(R.string.confirm), getString(R.string.cancel), this, 10006);
		} else {
			View layout_view = LayoutInflater.from(this).inflate(R.layout.dialog_task_unload_finish, null, false);
			// Row count that sizes the dialog: 2 base rows, plus 1 per visible section title and 1
			// per visible detail row, so at most 2 + 3 + 3 = 8.
			double dialogHeightCount = 2.0;
			// 运单
			TextView waybillTitleTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_waybill_label);
			LinearLayout waybillArrivalLayout = layout_view.findViewById(R.id.dialog_task_unload_finish_waybill_send_layout);
			LinearLayout waybillUnArrivalLayout = layout_view.findViewById(R.id.dialog_task_unload_finish_waybill_un_send_layout);
			TextView waybillArrivalPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_send_piece_tv);
			TextView waybillUnArrivalReasonTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_un_arrival_piece_tv);
			TextView waybillUnArrivalPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_un_send_piece_tv);
			TextView waybillUnArrivalHandoverPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_arrival_piece_tv);
			// 物资
			TextView materialTitleTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_label);
			LinearLayout materialArrivalLayout = layout_view.findViewById(R.id.dialog_task_unload_finish_material_send_layout);
			LinearLayout materialUnArrivalLayout = layout_view.findViewById(R.id.dialog_task_unload_finish_material_un_send_layout);
			TextView materialArrivalPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_send_piece_tv);
			TextView materialArrivalHandoverPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_arrival_piece_tv);
			TextView materialUnArrivalPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_un_send_piece_tv);
			TextView materialUnArrivalHandoverPieceTextView = layout_view.findViewById(R.id.dialog_task_unload_finish_material_un_send_arrival_piece_tv);
			if (scanHandoverPiece == 0 && unArrivalPiece == 0 && scanWaybillPiece == 0) {
				waybillTitleTextView.setVisibility(View.GONE);
				waybillArrivalLayout.setVisibility(View.GONE);
				waybillUnArrivalLayout.setVisibility(View.GONE);
			} else {
				dialogHeightCount += 1.0;
				if (scanHandoverPiece == 0 && unArrivalPiece == 0) {
					waybillArrivalLayout.setVisibility(View.GONE);
				} else {
					dialogHeightCount += 1;
					waybillArrivalPieceTextView.setText(String.valueOf(scanHandoverPiece));
					waybillUnArrivalReasonTextView.setText(String.valueOf(unArrivalPiece));
					waybillArrivalLayout.setVisibility(View.VISIBLE);
				}
				if (scanWaybillPiece == 0) {
					waybillUnArrivalLayout.setVisibility(View.GONE);
				} else {
					dialogHeightCount += 1;
					waybillUnArrivalPieceTextView.setText(String.valueOf(scanWaybillPiece));
					waybillUnArrivalHandoverPieceTextView.setText(String.valueOf(scanWaybillPiece));
					waybillUnArrivalLayout.setVisibility(View.VISIBLE);
				}
			}
			// 物资
			if (scanSendMaterialCount == 0 && scanArrivalMaterialCount == 0 && scanUnSendMaterialCount == 0) {
				materialTitleTextView.setVisibility(View.GONE);
				materialArrivalLayout.setVisibility(View.GONE);
				materialUnArrivalLayout.setVisibility(View.GONE);
			} else {
				dialogHeightCount += 1.0;
				materialTitleTextView.setVisibility(View.VISIBLE);
				if (scanSendMaterialCount == 0 && scanArrivalMaterialCount == 0) {
					materialArrivalLayout.setVisibility(View.GONE);
				} else {
					materialArrivalLayout.setVisibility(View.VISIBLE);
					dialogHeightCount += 1;
					materialArrivalPieceTextView.setText(String.valueOf(scanSendMaterialCount));
					materialArrivalHandoverPieceTextView.setText(String.valueOf(scanArrivalMaterialCount));
				}
				if (scanUnSendMaterialCount == 0) {
					materialUnArrivalLayout.setVisibility(View.GONE);
				} else {
					dialogHeightCount += 1;
					materialUnArrivalPieceTextView.setText(String.valueOf(scanUnSendMaterialCount));
					materialUnArrivalHandoverPieceTextView.setText(String.valueOf(scanUnSendMaterialCount));
					materialUnArrivalLayout.setVisibility(View.VISIBLE);
				}
			}
			// 根据当前展示的行数计算dialog的高度，最多按8行计算
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The dialog takes 45% of screen height, scaled by rows/8. For example, a 1280 px
			// screen gives 576 px; with 4 rows that is 576 * 4/8 = 288 px. At 8 rows the full 576
			// px is used.
			int heightBase = (int) (dm.heightPixels * 0.45);
			if (dialogHeightCount < 8) {
				heightBase = (int) (heightBase * (dialogHeightCount / 8));
			}
			// Any dialog still showing is closed first, so only one summary dialog is held at a
			// time.
			if (mShowUnloadFinishDialog != null && mShowUnloadFinishDialog.isShowing()) {
				mShowUnloadFinishDialog.dismiss();
				mShowUnloadFinishDialog = null;
			}
			// dialog
			mShowUnloadFinishDialog = new CustomCargoDialog(this, (int) (dm.widthPixels * 0.8), heightBase, layout_view, R.style.DialogTheme, 1);
			// The dialog is not cancelable, so the cancel and submit buttons stay the only paths
			// that set isScan back to true.
			mShowUnloadFinishDialog.setCancelable(false);
			mShowUnloadFinishDialog.setCanceledOnTouchOutside(false);
			mShowUnloadFinishDialog.show();

			// 取消
			layout_view.findViewById(R.id.dialog_task_unload_finish_cancel_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isScan = true;
					if (mShowUnloadFinishDialog != null) {
						mShowUnloadFinishDialog.dismiss();
						mShowUnloadFinishDialog = null;
					}
				}
			});

			// 提交
			layout_view.findViewById(R.id.dialog_task_unload_finish_submit_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isScan = true;
					// 关闭dialog
					if (mShowUnloadFinishDialog != null) {
						mShowUnloadFinishDialog.dismiss();
						mShowUnloadFinishDialog = null;
					}
					// 上传完成卸车
					uploadUnloadingFinish();
				}
			});
		}
	}

	/**
	 * 上传完成卸车
	 */
	private void uploadUnloadingFinish() {
		String jsonBody;
		try {
			showProgressDialog(getString(R.string.upload_data_title));
			Map<String, Object> uploadData = new HashMap<>();
			List<String> dispatchNoList = new ArrayList<>();
			// An empty dispatch list still sends a request, with an empty dispatchNoList.
			for (TaskDispatchPlan dispatchPlan : mDispatchListInfo) {
				dispatchNoList.add(dispatchPlan.getDispatchNo());
			}
			uploadData.put("dispatchNoList", dispatchNoList);
			uploadData.put("currentOrgCode", mOrgCode);
			jsonBody = JsonUtils.toJson(uploadData);
		} catch (Exception e) {
			Log.e(String.format("TaskUnloadScanActivity 卸车完成:%s", e.toString()));
			soundToastError("系统异常，请联系管理员");
			// Body building failed before any request was sent, so scanning is re-enabled here.
			isScan = true;
			return;
		}
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadUnloadingFinish, jsonBody, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String response) {
				try {
					hideProgressDialog();
					// Dates in the response are parsed as "yyyy-MM-dd HH:mm".
					GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm");
					Gson gson = gsonBuilder.create();
					TypeToken<ResponseBaseEntity<String>> typeToken = new TypeToken<ResponseBaseEntity<String>>() {
					};
					ResponseBaseEntity<String> result = gson.fromJson(response, typeToken.getType());
					// Only on success is local history cleared for every dispatch plan. The app
					// then returns to the menu, with CLEAR_TOP removing the screens above it, and
					// this screen closes.
					if (result.isSuccess()) {
						for (TaskDispatchPlan dispatchPlan : mDispatchListInfo) {
							clearHistoryData(dispatchPlan);
						}
						Intent intent = new Intent(TaskUnloadScanActivity.this, MenuFragmentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						backFinish();
					} else {
						String errorMsg = result.getMsg();
						// When the server gives no message, the raw response text is shown
						// instead.
						if (errorMsg == null || errorMsg.length() == 0) {
							errorMsg = response;
						}
						soundToastError(errorMsg);
						isScan = true;
					}
				} catch (Exception e) {
					Log.e(String.format("TaskUnloadScanActivity 卸车完成，数据解析失败:%s", e.toString()));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}

	/**
	 * 问题件扫描
	 */
	private void startProblemScan() {
		Intent intent = new Intent(TaskUnloadScanActivity.this, ProblemReportQualityScanActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the unload scan records when the screen is destroyed.
		mUnloadWaybillHewbList.clear();
	}

	/**
	 * 获取温区
	 */
	private String getTemperature() {
		String cuttentScanValue = null;
		String waybillNo;
		// 根据最后扫描的code获取温区
		if (!BusinessArrayList.mScanSequenceList.isEmpty()) {
			cuttentScanValue = BusinessArrayList.mScanSequenceList.getLast();
			if (!RegexTool.isBackBill(cuttentScanValue, this)) {
				waybillNo = VerifyBarCodeUtils.getWaybillNo(cuttentScanValue);
				// 查询当前调度单中是否包含此运单
				TaskDispatchWaybill dispatchWaybill = mWaybillNoMap.get(waybillNo);
				// When the code is not a known waybill number, it is looked up as a package code
				// in the local scan table.
				if (dispatchWaybill == null) {
					// 包裹码查询
					TaskDispatchHewb taskDispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchListInfo, cuttentScanValue);
					if (taskDispatchHewb != null) {
						return taskDispatchHewb.getTemperatureRangeCode();
					}
				} else {
					if (!ProductType.PRODUCT_TYPE_RETURN.getCode().equals(dispatchWaybill.getProductTypeCode())) {
						return dispatchWaybill.getTemperatureRangeCode();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 拦截提醒
	 */
	private void interceptAlert(TaskDispatchWaybill taskDispatchWaybill) {
		if (taskDispatchWaybill == null) {
			return;
		}
		String waybillNoTag = taskDispatchWaybill.getTag();
		// isScanSon is used as an already-alerted flag, so the intercept alert fires only once per
		// waybill. Later scans of the same waybill play the normal product tone instead.
		if (RegexTool.isIntercept(waybillNoTag) && !taskDispatchWaybill.isScanSon()) {
			taskDispatchWaybill.setScanSon(true);
			String showMessage = String.format("寄件网点已发起退货申请， 请将%s发往分拨自提部进行签收", taskDispatchWaybill.getWaybillNo());
			// A notice-type intercept replaces the return message with a wait-for-release message.
			if (RegexTool.isInterceptNotice(waybillNoTag)) {
				showMessage = String.format("寄件网点发起了拦截，%s请等待放货通知再进行操作", taskDispatchWaybill.getWaybillNo());
			}
			soundToneBySoundType(ScanSound.SOUND_VALRETRO_INTERCEPT);
			// Scanning stays off while the intercept dialog (request 10009) is open.
			isScan = false;
			CustomDialog.showDialogDiyMessage(showMessage, getString(R.string.rational_btn), this, 10009);
		} else {
			soundToneByProduct(taskDispatchWaybill.getTemperatureRangeCode());
		}
	}

	/**
	 * 构建卸车任务信息
	 */
	private List<TaskDispatchCarLine> getTaskDispatch() {
		// Builds one car line per dispatch plan, in the same order as mDispatchListInfo.
		List<TaskDispatchCarLine> dispatchCarLineList = new ArrayList<>();
		for (TaskDispatchPlan dispatchPlan : mDispatchListInfo) {
			TaskDispatchCarLine taskDispatchCarLine = new TaskDispatchCarLine();
			taskDispatchCarLine.setCarLine(dispatchPlan.getLineName());
			taskDispatchCarLine.setDispatchNo(dispatchPlan.getDispatchNo());
			taskDispatchCarLine.setLicensePlate(dispatchPlan.getLicensePlate());
			taskDispatchCarLine.setFrontNextOrgList(dispatchPlan.getFrontNextOrgList());
			dispatchCarLineList.add(taskDispatchCarLine);
		}
		return dispatchCarLineList;
	}

	/**
	 * 显示tabScan
	 *
	 * @param showIndex tab index（从零开始）
	 */
	private void showTabScan(int showIndex) {
		Drawable showDrawable = this.getResources().getDrawable(R.drawable.bg_btn_green_no_radius);
		Drawable noShowDrawable = this.getResources().getDrawable(R.drawable.bg_btn_no_radius);
		// Index 0 selects the waybill tab; any other value selects the material tab.
		if (showIndex == 0) {
			mScanWaybillLayout.setVisibility(View.VISIBLE);
			mScanMaterialLayout.setVisibility(View.GONE);
			mScanWaybillPieceBtn.setBackground(showDrawable);
			mScanMaterialPieceBtn.setBackground(noShowDrawable);
			mScanWaybillPieceBtn.setTextColor(this.getResources().getColor(R.color.colorWhite));
			mScanMaterialPieceBtn.setTextColor(this.getResources().getColor(R.color.color_black));
		} else {
			mScanWaybillLayout.setVisibility(View.GONE);
			mScanMaterialLayout.setVisibility(View.VISIBLE);
			mScanWaybillPieceBtn.setBackground(noShowDrawable);
			mScanMaterialPieceBtn.setBackground(showDrawable);
			mScanWaybillPieceBtn.setTextColor(this.getResources().getColor(R.color.color_black));
			mScanMaterialPieceBtn.setTextColor(this.getResources().getColor(R.color.colorWhite));
		}
	}

	/**
	 * 根据物资码查询扫描记录
	 */
	private boolean checkMaterialScan(String materialNo) {
		List<MaterialSupplies> checkMaterialInfoList = PdaTaskDispatchMaterialScanDB
				.queryTaskDispatchMaterialScanByMaterialNo(mDispatchListInfo, materialNo, 1);
		if (checkMaterialInfoList != null && !checkMaterialInfoList.isEmpty()) {
			for (MaterialSupplies materialSupplies : checkMaterialInfoList) {
				int scanState = materialSupplies.getScanState();
				int arrivalState = materialSupplies.getArriveScanPiece();
				// A record counts as scanned only when scanState or arriveScanPiece is exactly 1.
				if (scanState == 1 || arrivalState == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 请求物资信息
	 *
	 * @param materialNo      请求码
	 * @param isTraySign      是否是托盘标签
	 * @param originalScanStr 原始扫描数据
	 */
	private void queryMaterialInfo(String materialNo, boolean isTraySign, String originalScanStr) {
		String jsonBody;
		try {
			// Scanning is paused for the request. Every error path below re-enables it; on success
			// that is left to trayScanWaybill or uploadMaterialScan.
			isScan = false;
			showProgressDialog(getString(R.string.query_data_title));
			// 请求数据
			MaterialsScanReq mScanQuery = new MaterialsScanReq();
			mScanQuery.setScanData(materialNo);
			mScanQuery.setCurrentOrgCode(mOrgCode);
			jsonBody = JsonUtils.toJson(mScanQuery);
		} catch (Exception e) {
			// The progress dialog may already be showing when building the body fails, so it is
			// hidden before returning.
			hideProgressDialog();
			Log.e(String.format("TaskUnloadScanActivity 物资信息查询:%s", e.toString()));
			soundToastError("系统异常，请联系管理员");
			isScan = true;
			return;
		}
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryMaterialDetails, jsonBody, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String response) {
				try {
					hideProgressDialog();
					ResponseBaseEntity<MaterialSupplies> result = GsonUtils.fromJson(response, mMaterialSuppliesType);
					if (result.isSuccess()) {
						MaterialSupplies suppliesData = result.getResult();
						if (suppliesData != null) {
							// 是否是本机构的托盘标签码
							String cuttentOrgCode = suppliesData.getCurrentOrgCode();
							String tmpOrgCode = suppliesData.getOrgCode();
							// A tray label is handled as a tray only when its org matches this
							// org. currentOrgCode is used, or orgCode when currentOrgCode is
							// empty.
							if (isTraySign && mOrgCode.equals(TextUtils.isEmpty(cuttentOrgCode) ? tmpOrgCode : cuttentOrgCode)) {
								trayScanWaybill(materialNo);
							} else {
								// 存在分运单号时提示扫描WT开头任务号
								if (!TextUtils.isEmpty(suppliesData.getSubWaybillNo())) {
									soundToastError("请扫描WT开头任务号");
									isScan = true;
								} else {
									suppliesData.setOriginalData(originalScanStr);
									uploadMaterialScan(suppliesData);
								}
							}
						} else {
							// 没有查询到数据
							soundToastError(String.format("暂无查询到%s物资信息", materialNo));
							isScan = true;
						}
					} else {
						String errorMsg = result.getMsg();
						if (errorMsg == null || errorMsg.length() == 0) {
							errorMsg = response;
						}
						soundToastError(errorMsg);
						isScan = true;
					}
				} catch (Exception e) {
					Log.e(String.format("TaskUnloadScanActivity 查询物资信息，数据解析失败:%s", e.toString()));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}
}
