package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.taskMissScan.TaskMissScanActivity;
import com.valretro.pdaunity.activity.tray.TrayRepealWaybillScanActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.enums.MaterialEnum;
import com.valretro.pdaunity.model.enums.TrayStateEnum;
import com.valretro.pdaunity.model.menu.TrayOperatesEnum;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.MaterialTempReq;
import com.valretro.pdaunity.model.req.QueryTrayInfoPageReq;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {
	private EditText mTrayNoEt;
	private TrayInfoModel mCurrentTrayInfo; // 当前扫描的托盘信息
	private List<String> mScanTraySubWaybillList;
	private volatile List<String> mTrayWaybillSubList;
	private int mScanType;
	private int mPageSize;
	private boolean isSortingLine;
	private PdaSite mMethodSite; // 目的站
	private List<TaskDispatchPlan> mDispatchInfoList;

	private TypeToken<ResponseBaseEntity<TrayInfoModel>> mTrayInfoTypeToken;
	private boolean mCenterMethodType;

	/**
	 * 撤销扫描信息
	 */
	private void repealScan() {

		if (mTrayWaybillSubList == null || mTrayWaybillSubList.size() == 0) {
			soundToastError("暂无需撤销扫描子单信息");
			return;
		}

		List<String> addBindTray = getAddBindTray();

		if (addBindTray.isEmpty()) {
			soundToastError("暂无需撤销扫描子单信息");
			return;
		}

		Intent intent = new Intent(this, TrayRepealWaybillScanActivity.class);
		intent.putExtra("scanType", mScanType);
		intent.putExtra("trayNo", mCurrentTrayInfo);
		// The plan and the revocable sub-waybills are attached only when dispatch plans exist.
		if (null != mDispatchInfoList) {
			intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
			intent.putExtra("source", (Serializable) addBindTray);
		}
		intent.putExtra("dispatch_sorting_line", isSortingLine);
		// The result returns under request code 1000.
		startActivityForResult(intent, 1000);
	}

	/**
	 * 当前可撤销扫描的数据
	 */
	private List<String> getAddBindTray() {
		return mScanTraySubWaybillList;
	}

	private void checkSubmitBind() {
		if (mCurrentTrayInfo == null || TextUtils.isEmpty(mCurrentTrayInfo.getTrayNo())) {
			soundToastError("请扫描或输入物资码");
			return;
		}
		if (mTrayWaybillSubList == null || mTrayWaybillSubList.size() == 0) {
			soundToastError("请扫描或输入需集货子单号");
			return;
		}
		// Scanning stays off while the confirm dialog for request 10001 is open.
		isScan = false;
		CustomDialog.showDialogDiyTwoMessage(String.format("确认物资%s集货完成？", mCurrentTrayInfo.getTrayNo()), getString(R.string.confirm),
				getString(R.string.cancel), this, 10001);
	}

	/**
	 * 跳转到漏扫界面
	 */
	public void missScan() {

		Intent intent = new Intent(this, TaskMissScanActivity.class);
		intent.putExtra("planInfo", (Serializable) mDispatchInfoList);
		intent.putExtra("scanType", 23);
		startActivity(intent);
	}

	/**
	 * 校验物资码
	 */
	private void checkTrayNo() {
		String trayNo = String.valueOf(mTrayNoEt.getText()).trim();
		if (!RegexTool.isTray(trayNo)) {
			soundToastError("请扫描或输入正确的物资码");
			return;
		}
		if (mCurrentTrayInfo != null && !TextUtils.isEmpty(mCurrentTrayInfo.getTrayNo())
				&& !trayNo.equals(mCurrentTrayInfo.getTrayNo())) {
			// The new tray number travels with dialog 10, so the switch can go ahead after
			// confirmation.
			isScan = false;
			CustomDialog.showDialogDiyTwoMessage(
					String.format("已扫描物资：%s，是否需要更换物资:%s", mCurrentTrayInfo.getTrayNo(), trayNo),
					getString(R.string.confirm), getString(R.string.cancel), this, 10, trayNo);
			return;
		}
		// Reached with a different tray number only when the current tray has no number, because
		// the check above returns whenever a numbered tray differs from the scan.
		if (mCurrentTrayInfo != null && mTrayWaybillSubList.size() != 0 && !trayNo.equals(mCurrentTrayInfo.getTrayNo())) {
			queryTrayInfo(trayNo, true, null, null);
		} else {
			queryTrayInfoTaskDispatch(trayNo, true, 1);
		}
	}

	/**
	 * @param isBag true 创建集包临时码 false 创建物资临时码
	 */
	private void getCreateTempTrayNo(boolean isBag) {
		String jsonParam;
		try {
			// Scanning is blocked while the request runs and is enabled again on failure, on parse
			// errors and in the finally block below.
			isScan = false;
			showProgressDialog(getString(R.string.query_data_title));
			MaterialTempReq req = new MaterialTempReq();
			// Exactly one temporary code is requested, so the first list element is the new tray
			// number.
			req.setNum(1);
			req.setOrgCode(mOrgCode);
			req.setOrgName(mOrgName);
			if (isBag) {
				req.setMaterialCode(MaterialEnum.TEMP_BAG.getCode());
			} else {
				req.setMaterialCode(MaterialEnum.TEMP_TRAY.getCode());
			}
			jsonParam = JsonUtils.toJson(req);
		} catch (Exception e) {
			Log.e(String.format("TrayUnloadWaybillScanActivity " + "获取临时物资码信息异常:%s",
					ExceptionMessageUtils.errorTrackSpace(e)));
			isScan = true;
			return;
		}
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.createMaterial, jsonParam, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String jsonStr) {
				try {
					Gson gsons = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					Type type = new TypeToken<ResponseBaseEntity<List<String>>>() {
					}.getType();
					ResponseBaseEntity<List<String>> response = gsons.fromJson(jsonStr, type);
					if (response.isSuccess()) {
						List<String> trayNoList = response.getResult();
						// The old tray state is cleared before the new code is stored. The null
						// check creates a model when none exists.
						resetTray();
						if (mCurrentTrayInfo == null) {
							mCurrentTrayInfo = new TrayInfoModel();
						}
						String trayNo = trayNoList.get(0);
						mCurrentTrayInfo.setTrayNo(trayNo);
						mTrayNoEt.setText(trayNo);
						soundSucceed();

					} else {
						String msg = response.getMsg();
						// With no server message, the raw response is shown instead.
						if (msg == null || msg.length() == 0) {
							msg = jsonStr;
						}
						soundToastError(msg);
					}
				} catch (Exception e) {
					Log.e(String.format("TrayUnloadWaybillScanActivity " + "获取临时物资码信息异常，数据解析失败:%s",
							ExceptionMessageUtils.errorTrackSpace(e)));
					soundToastError("系统异常，请重试或联系管理员");
				} finally {
					hideProgressDialog();
					isScan = true;
				}
			}
		});
	}

	/**
	 * 查询物资信息
	 */
	private void queryTrayInfo(String scanData, final boolean isTray, final TaskTrayWaybill waybillModel, final String data) {
		String jsonParam;
		try {
			isScan = false;
			showProgressDialog(getString(R.string.query_data_title));
			QueryTrayInfoPageReq req = new QueryTrayInfoPageReq();
			// The sub-waybill field is sent only when a waybill model exists; otherwise the
			// scanned value is treated as a tray number.
			if (!isTray && waybillModel == null) {
				req.setTrayNo(scanData);
			} else {
				if (isTray) {
					req.setTrayNo(scanData);
				} else {
					req.setHewbNo(scanData);
				}
			}

			req.setOperates(TrayOperatesEnum.NOT_CALCULATE_NEXT_ORG.getValue());

			req.setOrgCode(mOrgCode);
			req.setOrgName(mOrgName);
			// The flag is set only when a tray is already current.
			if (mCurrentTrayInfo != null) {
				req.setFlag(true);
			}
			req.setPageFlag(true);
			req.setPageSize(mPageSize);
			// Only the first page of mPageSize entries is fetched.
			req.setPageIndex(1);
			jsonParam = JsonUtils.toJson(req);
		} catch (Exception e) {
			hideProgressDialog();
			Log.e(String.format("TrayUnloadWaybillScanActivity " + "查询物资信息:%s", ExceptionMessageUtils.errorTrackSpace(e)));
			isScan = true;
			return;
		}
		OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryTrayHewbListInfo, jsonParam, new OkHttpResponseCallback() {
			@Override
			public void onFailure(BusinessException e) {
				isScan = true;
				hideProgressDialog();
				soundToastError(e.getErrMsg());
			}

			@Override
			public void onResponse(String jsonStr) {
				try {
					hideProgressDialog();

					ResponseBaseEntity<TrayInfoModel> response = GsonUtils.fromJson(jsonStr, mTrayInfoTypeToken);
					if (response.isSuccess()) {
						TrayInfoModel trayInfo = response.getResult();
						// An empty result is an error for tray scans. For a sub-waybill with a
						// waybill model it means the sub-waybill is in no tray, so it is uploaded,
						// provided a tray code has been entered.
						if (trayInfo == null || TextUtils.isEmpty(trayInfo.getTrayNo())) {
							if (isTray) {
								soundToastError(String.format("暂无查询到%s物资信息", scanData));
								isScan = true;
							} else {
								if (waybillModel == null) {
									soundToastError(String.format("暂无查询到%s物资信息", scanData));
									isScan = true;
									return;
								}
								if (TextUtils.isEmpty(mTrayNoEt.getText().toString())) {
									soundToastError("请先扫描物资码");
									isScan = true;
								} else {
									uploadScanSubWaybill(waybillModel, scanData, data);
								}
							}
							return;
						}
						String trayNo = trayInfo.getTrayNo();
						int state = trayInfo.getState();
						String allowOrgCode = trayInfo.getOrgCode();
						// Single-purpose trays, and cycle materials not yet in use, may only be
						// scanned at an organization allowed to use them.
						if ((RegexTool.isTrayOnlyBindWaybill(trayNo) || (RegexTool.isCycleMaterials(trayNo)
								&& state == TrayStateEnum.UNUSED.getValue()))
								&& !RegexTool.isCanUsedTray(allowOrgCode, mOrgCode)) {
							CustomDialog.showDialogDiyMessage(
									isTray ? String.format("物资[%s]和PDA所属机构不一致,无法扫描", trayNo)
											: String.format("子单[%s]在物资[%s]和PDA所属机构不一致,无法扫描。", scanData, trayNo),
									getString(R.string.rational_btn), TrayUnloadWaybillScanActivity.this, 10015);
							soundError();
							return;
						}
						// A tray that is in use or in transit at another organization blocks the
						// scan. For a sub-waybill the user is offered to unbind it from that tray
						// first (dialog 10014).
						if (!RegexTool.isCanUsedTrayByOrg(trayInfo.getCurrentOrgCode(), mOrgCode)
								&& (state == TrayStateEnum.IN_USE.getValue() || state == TrayStateEnum.TURING.getValue())) {
							if (isTray) {
								isScan = true;
								soundToastError(String.format("[%s]物资不在当前机构,无法扫描", trayInfo.getTrayNo()));
							} else {
								soundError();
								CustomDialog.showDialogDiyTwoMessage(
										String.format("子单[%s]在物资[%s]内，请先解绑再集货。", scanData, trayInfo.getTrayNo()),
										"拆绑", "返回", TrayUnloadWaybillScanActivity.this, 10014, trayInfo);
							}
							return;
						}

						// A sub-waybill without a waybill model was queried as a tray number, so
						// the result is handled as moving that tray into stock.
						if (isTray || waybillModel != null) {
							trayInfo(isTray, trayInfo, scanData, waybillModel, data);
						} else {
							trayMoveInStock(trayInfo, data);
						}
					} else {
						String msg = response.getMsg();
						if (msg == null || msg.length() == 0) {
							msg = jsonStr;
						}
						soundToastError(msg);
						isScan = true;
					}
				} catch (Exception e) {
					hideProgressDialog();
					Log.e(String.format("TrayUnloadWaybillScanActivity " + "查询物资信息，数据解析失败:%s",
							ExceptionMessageUtils.errorTrackSpace(e)));
					soundToastError("系统异常，请重试或联系管理员");
					isScan = true;
				}
			}
		});
	}

	/**
	 * 上传扫描的子单信息
	 */
	private void uploadScanSubWaybill(final TaskTrayWaybill waybillModel, String subWaybillNo, String data) {

		// Once a destination site is known, the upload reuses it and skips route resolution.
		if (mMethodSite != null) {
			uploadDispatchTray(waybillModel, subWaybillNo, data);
			return;
		}
		List<PdaSite> methodSiteList;

		if (RegexTool.isCycleMaterials(mCurrentTrayInfo.getTrayNo())) {
			// Cycle materials take the full route list only in center mode; otherwise they always
			// bind by the next organization.
			if (mCenterMethodType) {
				// When the waybill's own route list is returned but empty, the fallback site is
				// added to that same list object.
				methodSiteList = waybillModel.getNextRouteList();
				if (methodSiteList == null) {
					methodSiteList = new ArrayList<>();
				}
				if (methodSiteList.isEmpty()) {
					setBindType(false);
					String orgName = waybillModel.getNextOrgName();
					String orgCode = waybillModel.getNextOrgCode();
					PdaSite pdaSite = new PdaSite();
					pdaSite.setOrgName(orgName);
					pdaSite.setOrgCode(orgCode);
					methodSiteList.add(pdaSite);
				}
			} else {
				methodSiteList = new ArrayList<>();
				String orgName = waybillModel.getNextOrgName();
				String orgCode = waybillModel.getNextOrgCode();
				PdaSite pdaSite = new PdaSite();
				pdaSite.setOrgName(orgName);
				pdaSite.setOrgCode(orgCode);
				methodSiteList.add(pdaSite);
				setBindType(false);
			}
		} else {
			methodSiteList = new ArrayList<>();
			List<PdaSite> siteList = waybillModel.getNextRouteList();
			PdaSite pdaSite;
			if (siteList == null || siteList.isEmpty()) {
				setBindType(false);
				String orgName = waybillModel.getNextOrgName();
				String orgCode = waybillModel.getNextOrgCode();
				pdaSite = new PdaSite();
				pdaSite.setOrgName(orgName);
				pdaSite.setOrgCode(orgCode);
			} else {
				// Non-cycle materials use the first route site and bind by route; with no routes
				// they fall back to the next organization.
				pdaSite = siteList.get(0);//取转运的第一个
				setBindType(true);
			}
			methodSiteList.add(pdaSite);
		}

		if (methodSiteList.size() == 0) {
			soundToastError("运单列表中无目的网点，不可进行切换集货方式");
			isScan = true;
			return;
		}
		// Only the first site is passed on; every branch above puts at least one site in the list.
		PdaSite mMethodSite = methodSiteList.get(0);
		setTrayDestinationStation(mMethodSite);

		uploadDispatchTray(waybillModel, subWaybillNo, data);

	}

}
