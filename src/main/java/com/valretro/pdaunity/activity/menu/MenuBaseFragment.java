/*
 * Turns menu choices into screen launches for the fragments that extend it, and shows small
 * chooser dialogs for label reprinting and package handling. Platform menu entries go through the
 * PlatformMenuSSO overload of startIntent, which matches the entry's uri against PdaMenuType
 * values. Dialog buttons go through the String overload, which matches a fixed title. The
 * label-print menu entry does not launch a screen itself; it opens the reprint dialog, whose
 * buttons call the String overload and then dismiss the dialog. Any choice that matches nothing
 * ends in the same not-yet-open toast, played with the error scan sound.
 */
package com.valretro.pdaunity.activity.menu;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.additive.AddRefrigerantActivity;
import com.valretro.pdaunity.activity.arrive.ArriveScanActivityNew;
import com.valretro.pdaunity.activity.audit.AmendmentAuditActivity;
import com.valretro.pdaunity.activity.disapatch.DispatchScanActivity;
import com.valretro.pdaunity.activity.integratedQuery.IntegratedQueryWebActivity;
import com.valretro.pdaunity.activity.keepStorage.KeepStorageScanActivity;
import com.valretro.pdaunity.activity.offline.task.OfflineDispatchTaskActivity;
import com.valretro.pdaunity.activity.parcel.ParcelActivity;
import com.valretro.pdaunity.activity.parcel.RepackageManageActivity;
import com.valretro.pdaunity.activity.pickUp.ParcelPickupPointActivity;
import com.valretro.pdaunity.activity.print.PrintDispatchNoActivity;
import com.valretro.pdaunity.activity.print.PrintReturnWaybillActivity;
import com.valretro.pdaunity.activity.print.PrintSignActivity;
import com.valretro.pdaunity.activity.print.PrintSimpleActivity;
import com.valretro.pdaunity.activity.print.PrintSubWaybillActivity;
import com.valretro.pdaunity.activity.print.PrintWaybillActivity;
import com.valretro.pdaunity.activity.problem.quality.ProblemReportQualityScanActivity;
import com.valretro.pdaunity.activity.quality.QualityMistakeActivity;
import com.valretro.pdaunity.activity.quality.WeightVolumeMistakeActivity;
import com.valretro.pdaunity.activity.receive.ReceivingScanNewActivity;
import com.valretro.pdaunity.activity.receivePicture.ReceivingPictureActivity;
import com.valretro.pdaunity.activity.scanRecord.ScanRecordActivity;
import com.valretro.pdaunity.activity.send.SendScanActivityNew;
import com.valretro.pdaunity.activity.sign.SignScanActivityNew;
import com.valretro.pdaunity.activity.stock.StockTakingActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealTaskActivity;
import com.valretro.pdaunity.activity.stowage.seal.SearCollateActivity;
import com.valretro.pdaunity.activity.stowage.task.PreStowagePlanActivity;
import com.valretro.pdaunity.activity.stowage.task.RealUnloadTaskActivity;
import com.valretro.pdaunity.activity.taskLoad.LoadTaskActivity;
import com.valretro.pdaunity.activity.taskUnload.UnloadTaskActivity;
import com.valretro.pdaunity.activity.track.TrackWaybillInfoActivity;
import com.valretro.pdaunity.activity.transfer.DepotTransferActivity;
import com.valretro.pdaunity.activity.tray.TrayManageWaybillScanActivity;
import com.valretro.pdaunity.activity.tray.TrayMergeScanActivity;
import com.valretro.pdaunity.activity.tray.TrayUnbindWaybillScanActivity;
import com.valretro.pdaunity.activity.tray.TrayWaybillScanActivity;
import com.valretro.pdaunity.activity.trayMove.TrayMoveStorageFragmentActivity;
import com.valretro.pdaunity.activity.trayStock.TrayMoveStockActivity;
import com.valretro.pdaunity.activity.trayStock.TrayTakeStockActivity;
import com.valretro.pdaunity.activity.unknownSource.UnknownSourceActivity;
import com.valretro.pdaunity.activity.weigh.CentreWeightScanActivity;
import com.valretro.pdaunity.base.BaseFragment;
import com.valretro.pdaunity.model.enums.PdaMenuType;
import com.valretro.pdaunity.model.menu.PlatformMenuSSO;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;

/**
 * Keeps no menu data of its own. The only state is the three dialog fields: each is set when its
 * dialog is shown and cleared when one of that dialog's buttons is tapped.
 */
public class MenuBaseFragment extends BaseFragment {

    /**
     * Set by packetManagerDialog and nulled by either of its buttons. The dialog is cancelable and
     * has no cancel listener here, so closing it with back or an outside touch leaves the field
     * pointing at the dismissed dialog.
     */
    private CustomCargoDialog mPacketManagerDialog;
    private CustomCargoDialog mPacketScanDialog;
    /**
     * Unlike the two packet dialogs, this field is checked and dismissed at the start of
     * printManagerDialog before it is replaced.
     */
    private CustomCargoDialog mPrintManagerDialog;

    /**
     * Opens a screen by exact, case-sensitive title match and adds no extras, unlike the
     * PlatformMenuSSO overload, which sets menuTitle. The titles come from literals in
     * printManagerDialog or from string resources in the dialogs.
     */
    protected void startIntent(String title) {

        // TextUtils.isEmpty treats null and "" alike, so both get the error toast before any
        // Intent is built.
        if (TextUtils.isEmpty(title)) {
            soundToastError("暂未开放，敬请期待");
            return;
        }

        Intent intent = null;
        if ("快件查询".equals(title)) {
            intent = new Intent(getActivity(), TrackWaybillInfoActivity.class);
        } else if ("扫描查询".equals(title)) {
            intent = new Intent(getActivity(), ScanRecordActivity.class);
        }
        // This if starts a second chain instead of continuing with else. None of its titles equals
        // the two query titles above, so it never overwrites an intent set by the first chain.
        if ("综合查询".equals(title)) {
            intent = new Intent(getActivity(), IntegratedQueryWebActivity.class);
        } else if ("主单".equals(title)) {
            intent = new Intent(getActivity(), PrintWaybillActivity.class);
        } else if ("子单".equals(title)) {
            intent = new Intent(getActivity(), PrintSubWaybillActivity.class);
        } else if ("回单".equals(title)) {
            intent = new Intent(getActivity(), PrintReturnWaybillActivity.class);
        } else if ("签收联".equals(title)) {
            intent = new Intent(getActivity(), PrintSignActivity.class);
        } else if ("调度单".equals(title)) {
            intent = new Intent(getActivity(), PrintDispatchNoActivity.class);
        } else if ("简易标签".equals(title)) {
            intent = new Intent(getActivity(), PrintSimpleActivity.class);
        }
        // A null intent means no title matched in either chain. For example, "abc" falls through
        // both chains and gets the error toast.
        if (intent != null) {
            startActivity(intent);
        } else {
            soundToastError("暂未开放，敬请期待");
            return;
        }
    }

    /**
     * Opens the screen for a platform menu entry by comparing its uri with each PdaMenuType value
     * in turn; the first match wins. The entry's menu name is attached as the menuTitle extra on
     * every screen launched here. A null entry is rejected before any of its fields is read.
     */
    protected void startIntent(PlatformMenuSSO menuSSO) {
        if (menuSSO == null) {
            soundToastError("暂未开放，敬请期待");
            return;
        }

        Intent intent = null;
        String uri = menuSSO.getUri();
        String title = menuSSO.getMenuName();

        // equals is called on the enum value, so uri itself is never dereferenced, and
        // String.equals(null) is false, so a null uri matches no branch and ends in the error
        // toast.
        if (PdaMenuType.TASKMGR_UNLOADTASK.getValue().equals(uri)) {
            intent = new Intent(getActivity(), UnloadTaskActivity.class);
        } else if (PdaMenuType.TASKMGR_LOADTASK.getValue().equals(uri)) {
            intent = new Intent(getActivity(), LoadTaskActivity.class);
        } else if (PdaMenuType.TASKMGR_TRAYMOVE.getValue().equals(uri)) {
            intent = new Intent(getActivity(), TrayMoveStorageFragmentActivity.class);
        } else if (PdaMenuType.TASKMGR_PDALOADSCAN.getValue().equals(uri)) {
            // Both this branch and the seal-scan branch add scanType 18, the only extra they carry
            // besides menuTitle.
            intent = new Intent(getActivity(), PreStowagePlanActivity.class);
            intent.putExtra("scanType", 18);
        } else if (PdaMenuType.TASKMGR_UNLOADSCAN.getValue().equals(uri)) {
            intent = new Intent(getActivity(), RealUnloadTaskActivity.class);
        } else if (PdaMenuType.TASKMGR_SEALSCAN.getValue().equals(uri)) {
            intent = new Intent(getActivity(), SealTaskActivity.class);
            intent.putExtra("scanType", 18);
        } else if (PdaMenuType.TASKMGR_SEALCHECK.getValue().equals(uri)) {
            intent = new Intent(getActivity(), SearCollateActivity.class);
        } else if (PdaMenuType.TASKMGR_PDATRANSFER.getValue().equals(uri)) {
            intent = new Intent(getActivity(), DepotTransferActivity.class);
        } else if (PdaMenuType.TASKMGR_STOCKTAKING.getValue().equals(uri)) {
            intent = new Intent(getActivity(), StockTakingActivity.class);
        } else if (PdaMenuType.TASKMGR_ADDREFRIGERANT.getValue().equals(uri)) {
            intent = new Intent(getActivity(), AddRefrigerantActivity.class);
        } else if (PdaMenuType.TASKMGR_REPACKAGE.getValue().equals(uri)) {
            intent = new Intent(getActivity(), RepackageManageActivity.class);
        } else if (PdaMenuType.TRAYMGR_TRAYLASHING.getValue().equals(uri)) {
            intent = new Intent(getActivity(), TrayWaybillScanActivity.class);
        } else if (PdaMenuType.TRAYMGR_TRAYMANAGE.getValue().equals(uri)) {
            intent = new Intent(getActivity(), TrayManageWaybillScanActivity.class);
        } else if (PdaMenuType.TRAYMGR_MERGE.getValue().equals(uri)) {
            intent = new Intent(getActivity(), TrayMergeScanActivity.class);
        } else if (PdaMenuType.TRAYMGR_UNBINDTRAY.getValue().equals(uri)) {
            intent = new Intent(getActivity(), TrayUnbindWaybillScanActivity.class);
        } else if (PdaMenuType.TRAYMGR_TRAYMOVESTOCK.getValue().equals(uri)) {
            intent = new Intent(getActivity(), TrayMoveStockActivity.class);
        } else if (PdaMenuType.TRAYMGR_TRAYTAKESTOCK.getValue().equals(uri)) {
            intent = new Intent(getActivity(), TrayTakeStockActivity.class);
        } else if (PdaMenuType.TRAYMGR_PARCEL.getValue().equals(uri)) {
            intent = new Intent(getActivity(), ParcelActivity.class);
        } else if (PdaMenuType.ABNORMALMGR_PROBLEMREPORT.getValue().equals(uri)) {
            intent = new Intent(getActivity(), ProblemReportQualityScanActivity.class);
        } else if (PdaMenuType.ABNORMALMGR_MISTAKEUPLOAD.getValue().equals(uri)) {
            intent = new Intent(getActivity(), QualityMistakeActivity.class);
        } else if (PdaMenuType.ABNORMALMGR_WEIGHT_VOLUME_MISTAKE.getValue().equals(uri)) {
            intent = new Intent(getActivity(), WeightVolumeMistakeActivity.class);
        } else if (PdaMenuType.ABNORMALMGR_UNKNOWNSOURCE.getValue().equals(uri)) {
            intent = new Intent(getActivity(), UnknownSourceActivity.class);
        } else if (PdaMenuType.ABNORMALMGR_KEEPSTORAGE.getValue().equals(uri)) {
            intent = new Intent(getActivity(), KeepStorageScanActivity.class);
        } else if (PdaMenuType.ABNORMALMGR_WAYBILLAUDIT.getValue().equals(uri)) {
            intent = new Intent(getActivity(), AmendmentAuditActivity.class);
        } else if (PdaMenuType.SCANMGR_PDARECEIVESCAN.getValue().equals(uri)) {
            intent = new Intent(getActivity(), ReceivingScanNewActivity.class);
        } else if (PdaMenuType.SCANMGR_PDASENDSCAN.getValue().equals(uri)) {
            intent = new Intent(getActivity(), SendScanActivityNew.class);
        } else if (PdaMenuType.SCANMGR_PDAARRIVESCAN.getValue().equals(uri)) {
            intent = new Intent(getActivity(), ArriveScanActivityNew.class);
        } else if (PdaMenuType.SCANMGR_PDADISPATCHSCAN.getValue().equals(uri)) {
            intent = new Intent(getActivity(), DispatchScanActivity.class);
        } else if (PdaMenuType.SCANMGR_PDASIGNSCAN.getValue().equals(uri)) {
            intent = new Intent(getActivity(), SignScanActivityNew.class);
        } else if (PdaMenuType.SCANMGR_PDARECEIVE_PICTURE.getValue().equals(uri)) {
            intent = new Intent(getActivity(), ReceivingPictureActivity.class);
        } else if (PdaMenuType.SCANMGR_LABEL_PRINT.getValue().equals(uri)) {
            printManagerDialog();
            return;
        } else if (PdaMenuType.SCANMGR_WEIGHTSCAN.getValue().equals(uri)) {
            // Weighing is the only branch that passes scanType 13.
            intent = new Intent(getActivity(), CentreWeightScanActivity.class);
            intent.putExtra("scanType", 13);
        } else if (PdaMenuType.OFFLINEMGR_OFFLINE_ENTRUCKING.getValue().equals(uri)) {
            intent = new Intent(getActivity(), OfflineDispatchTaskActivity.class);
            intent.putExtra("scanType", 20);
        } else if (PdaMenuType.OFFLINEMGR_OFFLINE_UPLOAD.getValue().equals(uri)) {
            intent = new Intent(getActivity(), OfflineDispatchTaskActivity.class);
            intent.putExtra("scanType", 21);
        } else if (PdaMenuType.SCANMGR_PICK_UP_POINT.getValue().equals(uri)) {
            intent = new Intent(getActivity(), ParcelPickupPointActivity.class);
        }
        // menuTitle is added after the branch chain, so every screen launched by this overload
        // gets it, including those that already carry scanType.
        if (intent != null) {
            intent.putExtra("menuTitle", title);
            startActivity(intent);
        } else {
            // The menu name is put in front of the message. A null name is printed as "null" by
            // String.format, giving "null:" followed by the not-yet-open text.
            soundToastError(String.format("%s:暂未开放，敬请期待", title));

        }
    }

    /**
     * Shows msg as a toast and plays the error scan sound, both tied to the host activity, which
     * getActivity supplies.
     */
    protected void soundToastError(String msg) {
        ToastUtil.showToastAndSound(getActivity(), msg, ScanSound.SOUND_TYPE_ERR);
    }

    /**
     * Same as soundToastError, but plays the success sound.
     */
    protected void soundToastSucceed(String msg) {
        ToastUtil.showToastAndSound(getActivity(), msg, ScanSound.SOUND_TYPE_SUCCESS);
    }

    /**
     * 套餐管理
     */
    protected void packetManagerDialog() {
        // The layout is inflated with no parent, so its root layout params are ignored, and the
        // size arguments passed to CustomCargoDialog set the width.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_packet_manager_layout, null, false);
        TextView printPacketNoTv = (TextView) view.findViewById(R.id.dialog_packet_manager_layout_print_packet_no_tv);
        TextView packetWaybillTv = (TextView) view.findViewById(R.id.dialog_packet_manager_layout_packet_waybill_tv);
        DisplayMetrics display = getResources().getDisplayMetrics();
        // The dialog is 90% of the screen width, cut down by the int cast. For example, a width of
        // 1080 px gives 972, and 721 px gives 648.9, which becomes 648. The height wraps the
        // content.
        int width = (int) (display.widthPixels * 0.9);
        mPacketManagerDialog = new CustomCargoDialog(getActivity(), width, LinearLayout.LayoutParams.WRAP_CONTENT, view, R.style.DialogTheme, 1);
        mPacketManagerDialog.setCancelable(true);
        mPacketManagerDialog.show();

        printPacketNoTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen is opened first; then the dialog is closed and the field cleared so
                // the next call builds a fresh dialog. If the resource text matches no title in
                // startIntent(String), the user gets the error toast and the dialog still closes.
                startIntent(getString(R.string.packet_print_title));
                mPacketManagerDialog.dismiss();
                mPacketManagerDialog = null;
            }
        });
        packetWaybillTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent(getString(R.string.packet_waybill_title));
                mPacketManagerDialog.dismiss();
                mPacketManagerDialog = null;
            }
        });
    }

    /**
     * 套餐扫描
     */
    protected void packetScanDialog() {
        // Built like the packet manager dialog: a parentless inflate, 90% screen width,
        // cancelable. Its two buttons send resource titles through startIntent(String).
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_packet_scan_layout, null, false);
        TextView loadPacketNoTv = (TextView) view.findViewById(R.id.dialog_packet_scan_layout_load_packet_no_tv);
        TextView unPacketTv = (TextView) view.findViewById(R.id.dialog_packet_scan_layout_un_packet_tv);
        DisplayMetrics display = getResources().getDisplayMetrics();
        int width = (int) (display.widthPixels * 0.9);
        mPacketScanDialog = new CustomCargoDialog(getActivity(), width, LinearLayout.LayoutParams.WRAP_CONTENT, view, R.style.DialogTheme, 1);
        mPacketScanDialog.setCancelable(true);
        mPacketScanDialog.show();

        loadPacketNoTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler reads the field when tapped instead of capturing a local, so it
                // dismisses whatever dialog the field holds at that moment.
                startIntent(getString(R.string.packet_load_title));
                mPacketScanDialog.dismiss();
                mPacketScanDialog = null;
            }
        });

        unPacketTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same ordering as the load button: launch, then dismiss, then clear the
                // field.
                startIntent(getString(R.string.un_packet_title));
                mPacketScanDialog.dismiss();
                mPacketScanDialog = null;
            }
        });
    }

    /**
     * 补打标签
     */
    protected void printManagerDialog() {
        // Collects the six print choices. Only the lookup ids are fixed here; the views are used
        // as plain click targets, so their widget types do not matter.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_print_label_layout, null, false);
        View waybillTv = view.findViewById(R.id.dialog_print_label_layout_waybill_tv);
        View subWaybillTv = view.findViewById(R.id.dialog_print_label_layout_sub_waybill_tv);
        View backWaybillTv = view.findViewById(R.id.dialog_print_label_layout_back_waybill_tv);
        View receiptWaybillTv = view.findViewById(R.id.dialog_print_label_layout_receipt_waybill_tv);
        View receiptWaybillSimpleTv = view.findViewById(R.id.dialog_print_label_layout_receipt_waybill_simple_tv);
        View dispatchTv = view.findViewById(R.id.dialog_print_label_layout_dispatch_tv);
        DisplayMetrics display = getResources().getDisplayMetrics();
        int width = (int) (display.widthPixels * 0.9);
        // A chooser still held from an earlier call is dismissed before the field is overwritten,
        // so repeated label-print taps leave only one chooser on screen.
        if (mPrintManagerDialog != null) {
            mPrintManagerDialog.dismiss();
        }
        mPrintManagerDialog = new CustomCargoDialog(getActivity(), width, LinearLayout.LayoutParams.WRAP_CONTENT, view, R.style.DialogTheme, 1);
        mPrintManagerDialog.setCancelable(true);
        mPrintManagerDialog.show();

        // Five of the six buttons pass literal titles that startIntent(String) maps directly: the
        // waybill, sub-waybill, return-waybill, sign and dispatch print screens.
        waybillTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent("主单");
                // Dismissing through the field reaches the newest chooser. If printManagerDialog
                // has run again since, the older one was already dismissed there.
                mPrintManagerDialog.dismiss();
                mPrintManagerDialog = null;
            }
        });
        subWaybillTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent("子单");
                mPrintManagerDialog.dismiss();
                mPrintManagerDialog = null;
            }
        });
        backWaybillTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent("回单");
                mPrintManagerDialog.dismiss();
                mPrintManagerDialog = null;
            }
        });
        receiptWaybillTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent("签收联");
                mPrintManagerDialog.dismiss();
                mPrintManagerDialog = null;
            }
        });
        dispatchTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent("调度单");
                mPrintManagerDialog.dismiss();
                mPrintManagerDialog = null;
            }
        });
        // This is the only reprint button that uses a string resource instead of a literal. It
        // opens PrintSimpleActivity only when that text equals the simple-label title.
        receiptWaybillSimpleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent(getString(R.string.replenish_print_label_receipt_waybill_simple_title));
                mPrintManagerDialog.dismiss();
                mPrintManagerDialog = null;
            }
        });
    }
}
