package com.valretro.pdaunity.activity.taskUnload;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.activity.tray.TrayMergeScanActivity;
import com.valretro.pdaunity.activity.tray.adapter.TrayUnloadWaybillScanAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskDispatchPlanWaybillScanDB;
import com.valretro.pdaunity.db.dbhelper.PdaTrayDB;
import com.valretro.pdaunity.model.autoSort.AssScanRecordSub;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.dispatch.WaybillUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tray unload waybill scan screen: scans sub waybills into a tray during unloading.
 */
public class TrayUnloadWaybillScanActivity extends BaseActivity implements View.OnClickListener {
	private TrayInfoModel mCurrentTrayInfo;
	private TextView mTrayNextStationTv;


	private TextView mScanWaybillPieceTv;//运单数量
	private TextView mScanPieceTv;//子单件数
	private RecyclerView mScanWaybillSubRecycler;//展示运单数据
	private TrayUnloadWaybillScanAdapter mTrayWaybillScanAdapter;
	private volatile List<TaskTrayWaybill> mShowTrayWaybillList;//展示的运单数据
	private Map<String, TaskTrayWaybill> mShowTrayWaybillMap;//展示的运单数据
	private volatile List<String> mTrayWaybillSubList;//已集入的子单号
	private Map<String, TaskTrayWaybill> mScanTrayWaybillMap;//扫描的运单数据
	private Set<String> mScanTrayWaybillNoSet;//扫描的运单数据，去重
	private List<String> mScanTraySubWaybillList;//扫描的子单数据
	private boolean mCenterMethodType;//中心处理true，非中心轻处理false
	private int mScanType;//扫描类型
	private String lastOperateId;//上次操作id
	private TextView mMethodTv;

	/**
	 * 子运单->运单号
	 */
	private Map<String, String> mTraySubWaybillMap = null;

	private void backFinish() {
		// RESULT_OK is reported only when at least one waybill was shown. The caller sees no
		// change otherwise.
		if (mShowTrayWaybillList != null && !mShowTrayWaybillList.isEmpty()) {
			setResult(RESULT_OK);
		}
		resetTray();
		finish();
	}

	private void startTrayManager(String trayNo) {
		Intent intent = new Intent(this, TrayManageWaybillScanActivity.class);
		intent.putExtra("trayNo", trayNo);
		startActivity(intent);
	}

	private PdaSite mMethodSite;

	/**
	 * 是否为分拣线扫描
	 */
	private boolean isSortingLine;
	/**
	 * 自动分拣线路
	 */
	private List<String> mAutomaticSortingList;
	private EditText mTrayNoEt;

	private void trayMerge(TrayInfoModel trayInfo) {
		// mCurrentTrayInfo must be set here. The target tray is optional.
		Intent intent = new Intent(TrayUnloadWaybillScanActivity.this, TrayMergeScanActivity.class);
		intent.putExtra("source", mCurrentTrayInfo.getTrayNo());
		if (trayInfo != null) {
			intent.putExtra("target", trayInfo.getTrayNo());
		}
		startActivityForResult(intent, 10009);
	}

	private void resetTray() {
		// Stored scan rows must be deleted before mTrayWaybillSubList is cleared. Clearing first
		// would pass an empty list and leave the rows behind.
		PdaTrayDB.deleteTrayByScanDataListAndType(mTrayWaybillSubList, mOrgCode, mScanType);
		mCurrentTrayInfo = null;
		mTrayWaybillSubList.clear();
		mScanTrayWaybillMap.clear();
		mShowTrayWaybillList.clear();
		mShowTrayWaybillMap.clear();
		mScanTrayWaybillNoSet.clear();
		mScanTraySubWaybillList.clear();
		mTraySubWaybillMap.clear();
		mAutomaticSortingList.clear();
		mTrayNoEt.setText("");
		lastOperateId = null;
		statsScanPiece();
		setBindType(true);
		setTrayDestinationStation(null);
	}

	private void setBindType(boolean isCenter) {
		mCenterMethodType = isCenter;
		mMethodTv.setText(WaybillUtils.getBindTypeName(isCenter));
	}

	private void setTrayDestinationStation(PdaSite pdaSite) {
		mMethodSite = pdaSite;
		String name = pdaSite == null ? "" : pdaSite.getOrgName();
		mTrayNextStationTv.setText(name);
	}

	/**
	 * Posted to the UI thread so it can be called from any thread. The piece count is collected
	 * sub numbers, and the waybill count is adapter rows.
	 */
	private void statsScanPiece() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTrayWaybillScanAdapter.notifyDataSetChanged();
				int dataSize = mTrayWaybillScanAdapter.getItemCount();
				if (dataSize > 0) {
					//滚动到tail
					mScanWaybillSubRecycler.scrollToPosition(dataSize - 1);
				}
				mScanPieceTv.setText(String.valueOf(mTrayWaybillSubList.size()));
				mScanWaybillPieceTv.setText(String.valueOf(dataSize));
			}
		});
	}


	/**
	 * 作业单明细
	 */
	private List<TaskDispatchPlan> mDispatchInfoList;

	@Override
	protected void onScan(String data) {
		// Scanning stays blocked from here until a path sets isScan back to true. Every error
		// return below re-enables it, while paths that hand off to a query method or open a dialog
		// leave it false.
		Log.i(String.format("%s  %s  %b", TAG, data, isScan));
		//过滤扫描连续性
		isScan = false;
		boolean trayCode = RegexTool.isTray(data);
		boolean waybillSubCode = RegexTool.isSonBill(data, this);
		if (!trayCode && !waybillSubCode) {
			if (mCurrentTrayInfo != null && !mTrayWaybillSubList.isEmpty() && RegexTool.isGoodsArea(data)) {
				String goodsArea = RegexTool.goodsArea(data);
				if (goodsArea == null) {
					soundToastError("请扫描正确的货区码");
					isScan = true;
					return;
				}
				//绑定货区码
				queryTrayInfo(mCurrentTrayInfo.getTrayNo(), false, null, data);
				return;
			}
			soundToastError("请扫描正确的子单号或物资编码");
			isScan = true;
			return;
		}
		if (trayCode) {
			String tempTrayNo = RegexTool.trayNo(data);
			if (mCurrentTrayInfo == null || tempTrayNo.equals(mCurrentTrayInfo.getTrayNo())) {
				queryTrayInfoTaskDispatch(tempTrayNo, true, 1);
			} else {
				//查询物资托盘信息
				queryTrayInfo(tempTrayNo, true, null, null);
			}
			return;
		}
		if (TextUtils.isEmpty(mTrayNoEt.getText().toString().trim()) || mCurrentTrayInfo == null) {
			soundToastError("请先扫描物资编码或查询物资信息");
			isScan = true;
			return;
		}
		String scanNo = VerifyBarCodeUtils.getScanNoDecrypt(data);
		//查询是否已扫描
		if (mTrayWaybillSubList.contains(scanNo)) {
			if (isSortingLine) {
				// 获取子单所属运单
				String wayBill = mTraySubWaybillMap.get(scanNo);
				if (!TextUtils.isEmpty(wayBill) && mShowTrayWaybillMap.containsKey(wayBill)) {
					TaskTrayWaybill trayWaybill = mShowTrayWaybillMap.get(wayBill);
					mShowTrayWaybillList.remove(trayWaybill);
					//展示在第一条
					mShowTrayWaybillList.add(0, trayWaybill);
					mTrayWaybillScanAdapter.notifyDataSetChanged();
				}
			}
			soundToastError(String.format("%s已扫描，请勿重复扫描", scanNo));
			isScan = true;
			return;
		}
		if (isSortingLine) {
			queryAssWaybillAndRouteInfo(scanNo, data);
		} else {
			String scanWaybillNo = VerifyBarCodeUtils.getWaybillNo(data);
			if (mScanTrayWaybillNoSet.contains(scanWaybillNo)) {
				//查询已存在的运单
				TaskTrayWaybill dispatchWaybill = mScanTrayWaybillMap.get(scanWaybillNo);
				// If the waybill has no entry or nothing has been scanned for it yet, it is
				// fetched again in full. Otherwise it is checked locally. The deleted-waybill
				// check runs only before a fetch, not before checkWaybill.
				if (dispatchWaybill == null || dispatchWaybill.getScannedNumber() <= 0) {
					if (BusinessArrayList.mUnloadProblemWaybillList.contains(scanWaybillNo)) {
						isScan = true;
						soundToastError(String.format("%s运单已删除，请确认运单信息", scanWaybillNo));
						return;
					}
					// 查询子运单信息及运单路由信息
					queryWaybillAndRouteInfo(scanNo, data);
				} else {
					checkWaybill(dispatchWaybill, scanNo, data);
				}
			} else {
				if (BusinessArrayList.mUnloadProblemWaybillList.contains(scanWaybillNo)) {
					isScan = true;
					soundToastError(String.format("%s运单已删除，请确认运单信息", scanWaybillNo));
					return;
				}
				// 查询子运单信息及运单路由信息
				queryWaybillAndRouteInfo(scanNo, data);
			}
		}
	}

	private void checkWaybill(TaskTrayWaybill dispatchWaybill, String waybillSubNo, String data) {
		if (dispatchWaybill == null || TextUtils.isEmpty(dispatchWaybill.getWaybillNo())) {
			isScan = true;
			soundToastError("未查询到此单信息,请确认单号是否是远帆物流子单号");
			return;
		}
		if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(dispatchWaybill.getProductTypeCode())) {
			isScan = true;
			soundToastError("回单不可集入物资");
			return;
		}
		if (mCurrentTrayInfo != null) {
			// 校验温层
			String trayTemp = mCurrentTrayInfo.getTemperatureRangeCode();
			String scanTemp = dispatchWaybill.getTemperatureRangeCode();
			// A tray with no temperature yet accepts any waybill, so the first waybill effectively
			// sets it.
			if (!TextUtils.isEmpty(trayTemp)) {
				if (!RegexTool.isSameTemperature(trayTemp, scanTemp)) {
					soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
					CustomDialog.showDialogDiyMessage("温层不一致：子单温层与当前温层不一致；无法加入", getString(R.string.rational_btn),
							this, 10010);
					return;
				}
			}
			// 校验目的站或者循环物资关联站
			if (mMethodSite != null) {
				String orgCode = mMethodSite.getOrgCode();
				boolean isMatching = true;
				// An empty destination org code counts as a mismatch, never as a wildcard.
				if (!TextUtils.isEmpty(orgCode)) {
					// In center mode the destination only has to appear somewhere in the waybill's
					// next route list. Otherwise a cycle-materials tray compares against the end
					// org and any other tray against the next org.
					if (mCenterMethodType) {
						//中心分拣
						if (!WaybillUtils.isNextRouteOrgExist(orgCode, dispatchWaybill.getNextRouteList())) {
							isMatching = false;
						}
					} else {
						//非中心轻处理；与终到站进行比对
						String cycMaterialsOrgCode = RegexTool.isCycleMaterials(mCurrentTrayInfo.getTrayNo()) ? dispatchWaybill.getEndOrgCode() : dispatchWaybill.getNextOrgCode();
						if (!orgCode.equals(cycMaterialsOrgCode)) {
							isMatching = false;
						}
					}
				} else {
					//目的站无编码，视为不一致
					isMatching = false;
				}
				if (!isMatching) {
					String orgName = mMethodSite.getOrgName();
					String tip;
					tip = "目的站不一致：子单目的站并非[%s]，无法加入";
					soundToneBySoundType(ScanSound.SOUND_VALRETRO_ROUTE_TEMP);
					CustomDialog.showDialogDiyMessage(String.format(tip, orgName),
							getString(R.string.rational_btn), this, 10010);
					return;
				}
			}
		}
		//查询调度单号
		TaskDispatchHewb dispatchHewb = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchInfoList, waybillSubNo);
		if (dispatchHewb != null) {
			dispatchWaybill.setDispatchNo(dispatchHewb.getDispatchNo());
		}
		//再包信息
		queryWaybillSubPrevious(waybillSubNo, data, dispatchWaybill);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result only re-enables scanning. OK results leave isScan as the
		// handling below sets it.
		if (resultCode != RESULT_OK) {
			isScan = true;
			return;
		}
		// 10009 is the request code trayMerge starts with. After a successful merge this screen
		// resets and closes.
		if (requestCode == 10009) {
			backFinish();
		} else if (requestCode == 20001) {
			setTrayDestinationStation((PdaSite) data.getSerializableExtra("pdaSite"));
		} else if (requestCode == 1000) {
			if (data == null)
				return;
			if (data.hasExtra("repeal_scan_sorting")) {//分拣线撤销扫描
				List<String> scanSortingRepealList = (List<String>) data.getSerializableExtra("repeal_scan_sorting");
				//更新托盘返回数据
				if (scanSortingRepealList != null && !scanSortingRepealList.isEmpty()) {
					//从数据集合删除数据
					for (String subWaybillNo : scanSortingRepealList) {
						//移除运单子单
						String waybillNo = mTraySubWaybillMap.get(subWaybillNo);
						if (!TextUtils.isEmpty(waybillNo) && mShowTrayWaybillMap.containsKey(waybillNo)) {
							TaskTrayWaybill hewbInfo = mShowTrayWaybillMap.get(waybillNo);
							if (hewbInfo == null) {
								continue;
							}
							List<String> itemSubWaybillList = hewbInfo.getSubWaybillNoList();
							if (itemSubWaybillList == null || itemSubWaybillList.isEmpty()) {
								continue;
							}
							itemSubWaybillList.remove(subWaybillNo);

							List<AssScanRecordSub> waybillList = hewbInfo.getWaybillList();
							if (waybillList == null || waybillList.isEmpty()) {
								continue;
							}
							AssScanRecordSub recordSub = null;
							for (AssScanRecordSub sub : waybillList) {
								if (sub == null || TextUtils.isEmpty(sub.getSubWaybillNo())) {
									continue;
								}
								if (sub.getSubWaybillNo().equals(subWaybillNo)) {
									recordSub = sub;
									break;
								}
							}
							if (recordSub != null) {
								waybillList.remove(recordSub);
							}
						}
						mTraySubWaybillMap.remove(subWaybillNo);
						mScanTraySubWaybillList.remove(subWaybillNo);
						mTrayWaybillSubList.remove(subWaybillNo);
					}
					//移除物资子单数量为0的运单
					List<TaskTrayWaybill> existTrayWaybillList = new ArrayList<>();
					List<TaskTrayWaybill> notExistTrayWaybillList = new ArrayList<>();

					for (TaskTrayWaybill wayBill : mShowTrayWaybillList) {
						if (wayBill == null) {
							continue;
						}
						List<String> wayBillNoList = wayBill.getSubWaybillNoList();
						if (wayBillNoList == null || wayBillNoList.isEmpty()) {
							existTrayWaybillList.add(wayBill);
						}

						List<AssScanRecordSub> waybillList = wayBill.getWaybillList();
						if (waybillList == null || waybillList.isEmpty()) {
							notExistTrayWaybillList.add(wayBill);
						}
					}
					if (!existTrayWaybillList.isEmpty()) {
						for (TaskTrayWaybill trayWaybill : existTrayWaybillList) {
							mShowTrayWaybillList.remove(trayWaybill);
							if (trayWaybill == null) {
								continue;
							}
							String wayBill = trayWaybill.getWaybillNo();
							mScanTrayWaybillMap.remove(wayBill);
							mScanTrayWaybillNoSet.remove(wayBill);
							mShowTrayWaybillMap.remove(wayBill);
						}
					}
					if (!notExistTrayWaybillList.isEmpty()) {
						for (TaskTrayWaybill trayWaybill : notExistTrayWaybillList) {
							String wayBill = trayWaybill.getWaybillNo();
							mScanTrayWaybillMap.remove(wayBill);
							mScanTrayWaybillNoSet.remove(wayBill);
						}
					}

					// Once nothing is shown, the tray's temperature and next org are cleared and
					// the mode returns to center with no destination. checkWaybill then skips both
					// checks for the next waybill.
					if (mShowTrayWaybillList == null || mShowTrayWaybillList.isEmpty()) {
						if (mCurrentTrayInfo != null) {
							mCurrentTrayInfo.setTemperatureRangeName("");
							mCurrentTrayInfo.setTemperatureRangeCode("");
							mCurrentTrayInfo.setNextOrgName("");
							mCurrentTrayInfo.setNextOrgCode("");
							setBindType(true);
							setTrayDestinationStation(null);
						}
					}
					// initSortingLine runs only when no scanned waybill remains.
					if (mScanTrayWaybillNoSet.isEmpty()) {
						initSortingLine();
					}
					statsScanPiece();
				}
			} else {//撤销扫描
				// A repealed code may be a package task number. When its derived waybill is not
				// displayed, the dispatch record gives the real waybill, and if the package number
				// equals the scanned code, the record's sub number is the one removed. For
				// example, package P1 maps to sub S1 of waybill W1, so S1 is removed from W1.
				List<String> scanRepealList = (List<String>) data.getSerializableExtra("repealScan");
				List<String> existList = new ArrayList<>();
				if (scanRepealList != null && !scanRepealList.isEmpty()) {
					mScanTraySubWaybillList.removeAll(scanRepealList);
					String waybillNo;
					String subWaybillNo;
					TaskDispatchHewb dispatchValue = null;
					for (String scanBillNo : scanRepealList) {
						subWaybillNo = scanBillNo;
						waybillNo = VerifyBarCodeUtils.getWaybillNo(scanBillNo);
						if (!mShowTrayWaybillMap.containsKey(waybillNo)) {
							dispatchValue = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchInfoList, scanBillNo);
							if (dispatchValue != null) {
								String packageNo = dispatchValue.getPackageTaskNo();
								String hewbSubWaybillNo = dispatchValue.getSubWaybillNo();
								if (!TextUtils.isEmpty(packageNo)) {
									if (packageNo.equals(scanBillNo)) {
										if (!TextUtils.isEmpty(hewbSubWaybillNo)) {
											subWaybillNo = hewbSubWaybillNo;
										}
									}
								}
								waybillNo = dispatchValue.getWaybillNo();
							}
						}
						//数量减少
						TaskTrayWaybill hewbInfo = mShowTrayWaybillMap.get(waybillNo);
						if (hewbInfo != null) {
							List<String> itemSubWaybillList = hewbInfo.getSubWaybillNoList();
							if (itemSubWaybillList != null && !itemSubWaybillList.isEmpty()) {
								itemSubWaybillList.remove(subWaybillNo);
							}
						}
						// existList makes the scanned-count query run once per waybill. Three
						// repealed subs of one waybill cost one query.
						if (!existList.contains(waybillNo)) {
							existList.add(waybillNo);
							int scanCount = PdaTaskDispatchPlanWaybillScanDB.queryWaybillScanByTaskDispatchPlan(mDispatchInfoList, waybillNo);
							//存在更新展示数量
							if (hewbInfo != null) {
								hewbInfo.setScannedNumber(scanCount);
							}
						}
					}
				}
				// The scanned-waybill set is rebuilt from getAddBindTray rather than patched.
				// Package codes resolve to waybills the same way as above.
				mScanTrayWaybillNoSet.clear();
				List<String> scanTrayBillNoList = getAddBindTray();
				for (String scanBillNo : scanTrayBillNoList) {
					String waybillNo = VerifyBarCodeUtils.getWaybillNo(scanBillNo);
					if (!mShowTrayWaybillMap.containsKey(waybillNo)) {
						TaskDispatchHewb dispatchValue = PdaTaskDispatchPlanWaybillScanDB.queryTaskDispatchPlanWaybillSub(mDispatchInfoList, scanBillNo);
						if (dispatchValue != null) {
							waybillNo = dispatchValue.getWaybillNo();
						}
					}
					mScanTrayWaybillNoSet.add(waybillNo);
				}
				//移除物资子单数量为0的运单
				List<TaskTrayWaybill> existWaybillList = new ArrayList<>();
				for (TaskTrayWaybill trayWaybill : mShowTrayWaybillList) {
					List<String> itemSubWaybillList = trayWaybill.getSubWaybillNoList();
					if (itemSubWaybillList == null || itemSubWaybillList.isEmpty()) {
						existWaybillList.add(trayWaybill);
					}
				}
				mShowTrayWaybillList.removeAll(existWaybillList);
				//重建展示运单索引
				mShowTrayWaybillMap.clear();
				for (TaskTrayWaybill trayWaybill : mShowTrayWaybillList) {
					mShowTrayWaybillMap.put(trayWaybill.getWaybillNo(), trayWaybill);
				}

				if (mShowTrayWaybillList == null || mShowTrayWaybillList.isEmpty()) {
					if (mCurrentTrayInfo != null) {
						mCurrentTrayInfo.setTemperatureRangeName("");
						mCurrentTrayInfo.setTemperatureRangeCode("");
						mCurrentTrayInfo.setNextOrgName("");
						mCurrentTrayInfo.setNextOrgCode("");
						setBindType(true);
						setTrayDestinationStation(null);
					}
				}
				if (mScanTrayWaybillNoSet.isEmpty()) {
					initSortingLine();
				}
				statsScanPiece();
			}
		}
	}

	private void checkTempTrayNo() {
		String trayNo = String.valueOf(mTrayNoEt.getText()).trim();
		// A tray number already typed must be confirmed through dialog 10011 before switching.
		// Scanning stays blocked while either dialog is open.
		if (!TextUtils.isEmpty(trayNo)) {
			isScan = false;
			//已存在物资编码，确认是否切换
			CustomDialog.showDialogDiyTwoMessage(String.format("当前已存在物资编码[%s]是否切换物资编码?", trayNo),
					getString(R.string.confirm), getString(R.string.cancel), this, 10011);
			return;
		}
		isScan = false;
		showCreateMaterials();
	}
}
