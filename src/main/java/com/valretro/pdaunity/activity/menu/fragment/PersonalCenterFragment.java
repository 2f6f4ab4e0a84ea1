/*
 * Shows the logged-in user's name, employee number, site, app version and device serial from
 * shared preferences, and routes taps on four menu rows to the data-download, operating-log and
 * settings screens or to a version check. The version check posts the device serial and mobile
 * type to the site-info endpoint. It then checks device registration, enabled state and site match
 * before comparing versions. A successful reply also stores the server time and ingress tag. The
 * host activity is cast to MenuFragmentActivity for its progress and login dialogs, so the
 * fragment only works inside that activity.
 */
package com.valretro.pdaunity.activity.menu.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.MenuBaseFragment;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.servers.CheckVersionUtils;
import com.valretro.pdaunity.activity.setting.DownloadDataActivity;
import com.valretro.pdaunity.activity.setting.OperatingRecordActivity;
import com.valretro.pdaunity.activity.setting.SettingActivity;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.remote.EquipmentInfo;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.MobileInfoUtil;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the shared click listener for the four menu rows, and onClick dispatches on the
 * tapped view's id.
 */
public class PersonalCenterFragment extends MenuBaseFragment implements View.OnClickListener {

    TextView mUserNameTv;//用户名
    TextView mAccountNumTv;//工号
    TextView mOrgNameTv;//组织名称
    TextView mVersionTv;//版本信息

    /**
     * Shows the value stored under the "manufacturer" preference key, which is the same value
     * later sent as sys_Sn in the version request.
     */
    TextView mSnTv;//PDASN号

    //当前设备站点标识
    private String mOrgCode;

    /**
     * Holds the upgrade dialog while it is open; dismissUpdateVersionDialog resets it to null, so
     * each version check builds a fresh dialog.
     */
    private CustomCargoDialog mUpdateVersionDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up here, before onViewCreated fills them, so initView must run
        // before any text is set.
        View view = inflater.inflate(R.layout.activity_personal_center, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewListener(view);
        FragmentActivity fragmentActivity = getActivity();
        // Each label falls back to an empty string when its preference key has never been written.
        mOrgNameTv.setText(SharedPreUtils.getString(fragmentActivity, "orgName", ""));
        mUserNameTv.setText(SharedPreUtils.getString(fragmentActivity, "employee_name", ""));
        mAccountNumTv.setText(SharedPreUtils.getString(fragmentActivity, "employee_no", ""));
        // Prefixes the version name by URL_TYPE: 0 gives "TEST_" plus the name, 2 gives "PRE_"
        // plus the name, and any other value gives the bare name.
        if (Common.URL_TYPE == 0) {
            mVersionTv.setText(String.format("版本信息(%s)", "TEST_"+MobileInfoUtil.getVersionName(PdaApplication.getInstance())));
        } else if (Common.URL_TYPE == 2) {
            mVersionTv.setText(String.format("版本信息(%s)", "PRE_"+MobileInfoUtil.getVersionName(PdaApplication.getInstance())));
        }else {
            mVersionTv.setText(String.format("版本信息(%s)", MobileInfoUtil.getVersionName(PdaApplication.getInstance())));
        }
        // Caches the site code that the version-check reply is later compared against; it must be
        // set before that reply arrives.
        mOrgCode = SharedPreUtils.getString(fragmentActivity, "orgCode", "");
        mSnTv.setText(SharedPreUtils.getString(getActivity(), "manufacturer", ""));
    }

    private void initView(View view) {
        mUserNameTv = view.findViewById(R.id.activity_personal_center_user_name_tv);
        mAccountNumTv = view.findViewById(R.id.activity_personal_center_account_number_tv);
        mOrgNameTv = view.findViewById(R.id.activity_personal_center_org_name_tv);
        mVersionTv = view.findViewById(R.id.activity_personal_center_version_tv);
        mSnTv = view.findViewById(R.id.activity_personal_center_sn_tv);
    }


    /**
     * All four rows share this fragment as listener, so each id here needs a matching case in
     * onClick.
     */
    private void initViewListener(View view) {
        view.findViewById(R.id.activity_personal_center_list_data_download).setOnClickListener(this);
        view.findViewById(R.id.activity_personal_center_list_log_record).setOnClickListener(this);
        view.findViewById(R.id.activity_personal_center_list_setting).setOnClickListener(this);
        view.findViewById(R.id.activity_personal_center_list_version).setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through the switch and do nothing.
        switch (v.getId()) {

            case R.id.activity_personal_center_list_data_download://资料下载
                startDownloadData();
                break;
            case R.id.activity_personal_center_list_log_record://操作日志
                startOperationgRecord();
                break;
            case R.id.activity_personal_center_list_setting://设置
                startSetting();
                break;
            case R.id.activity_personal_center_list_version://版本升级
                // Tapping the version row does not compare versions directly; it first re-queries
                // the device site info, and only a valid, matching site leads to the upgrade
                // check.
                queryDeviceSiteInfo();
                break;
        }
    }


    /**
     * 跳转至资料下载页面
     */
    private void startDownloadData() {
        Intent intent = new Intent(getActivity(), DownloadDataActivity.class);
        startActivity(intent);
    }

    /**
     * 操作日志
     */
    private void startOperationgRecord() {
        Intent intent = new Intent(getActivity(), OperatingRecordActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转至设置页面
     */
    private void startSetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        // Passes a boolean extra "style" set to true to the settings screen.
        intent.putExtra("style",true);
        startActivity(intent);
    }

    /**
     * 获取版本信息
     */
    private void queryDeviceSiteInfo() {
        ((MenuFragmentActivity) getActivity()).showProgressDialog("检测版本信息");
        // The progress dialog is already showing at this point, so every exit path below has to
        // hide it.
        String params;
        try {
            JSONObject json = new JSONObject();
            // sys_Sn is read from the "manufacturer" preference, while the manufacturer field
            // carries PdaApplication.mMobileType.
            json.put("sys_Sn", SharedPreUtils.getString(getActivity(), "manufacturer", ""));
            json.put("manufacturer", PdaApplication.mMobileType);
            params = json.toString();
        } catch (JSONException e) {
            // If building the JSON fails, the method logs, toasts, hides the progress dialog and
            // returns without sending anything.
            Log.e(String.format("PersonalCenterFragment 获取系统版本数据请求，参数异常:%s", e.toString()));
            ToastUtil.showToast(getActivity(), "获取系统版本数据请求异常，请重试");
            ((MenuFragmentActivity) getActivity()).hideProgressDialog();
            return;
        }

        // The callbacks may run after the fragment has left its activity, which is why each one
        // checks getActivity() first.
        OkHttpUtils.getInstance().doPostZtoForJson(getActivity(),
                Common.getSiteInfoOfGK,
                params,
                new OkHttpResponseCallback() {
                    @Override
                    public void onFailure(BusinessException e) {
                        // When detached, the method returns at once and does no UI work.
                        if (getActivity() == null) {
                            return;
                        }
                        soundToastError(e.getErrMsg());
                        ((MenuFragmentActivity) getActivity()).hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // Date fields in the reply are parsed with the pattern "yyyy-MM-dd
                            // HH:mm".
                            Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")//将Date序列化为yyyy-MM-dd HH:mm格式
                                    .create();
                            // The anonymous TypeToken keeps the generic argument, so the result
                            // deserializes as EquipmentInfo instead of a generic map.
                            ResponseBaseEntity<EquipmentInfo> entity = gson.fromJson(responseBody, new TypeToken<ResponseBaseEntity<EquipmentInfo>>() {
                            }.getType());
                            if (entity.isSuccess()) {
                                EquipmentInfo equipmentInfo = entity.getResult();
                                // The checks run in a fixed order. A missing site code or name
                                // sends the user to login as unregistered. An rdStatus of 1 sends
                                // them to login as disabled. A site code different from mOrgCode
                                // asks them to log in again. Only when all three checks pass does
                                // the upgrade check run.
                                if (equipmentInfo.getBelongSiteCode() == null || equipmentInfo.getBelongSiteName() == null) {
                                    ((MenuFragmentActivity) getActivity())
                                            .startLoginDialog("当前设备未注册，将退回至登录界面，请注册用后再使用");
                                } else if (equipmentInfo.getRdStatus() == 1){
                                    ((MenuFragmentActivity) getActivity())
                                            .startLoginDialog("当前PDA已停用，将退回至登录界面，请启用后再使用");
                                } else {
                                    if (!mOrgCode.equals(equipmentInfo.getBelongSiteCode())) {
                                        ((MenuFragmentActivity) getActivity())
                                                .startLoginDialog("此设备注册站点信息发生变化，请重新登录");
                                    } else {
                                        //版本升级
                                        checkVersionUpgrade(equipmentInfo);
                                    }
                                }

                                // Whichever branch ran above, the server time is saved together
                                // with SystemClock.elapsedRealtime() taken at receipt. That time
                                // counts from boot and does not move when the device clock is
                                // changed.
                                String serverTime = equipmentInfo.getCurrentTime();
                                SharedPreUtils.setString(getActivity(), "Server_Time", serverTime);
                                SharedPreUtils.setLong(getActivity(), "ElapsedRealtime", SystemClock.elapsedRealtime());
                                SystemClockUtils.getInstance().setServerTime(equipmentInfo.getCurrentTime());

                                // The ingress tag from the reply is handed to the application
                                // object on every successful reply.
                                String emailIngressTag = equipmentInfo.getIngressTag();
                                PdaApplication.getInstance().setIngressTag(emailIngressTag);

                            } else {
                                // For a reply that is not a success, the server's message is shown
                                // as an error.
                                String responseMsg = entity.getMsg();
                                soundToastError(responseMsg);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or handling the reply, such as a missing
                            // result, is logged and shown as a generic parse error. The finally
                            // block then hides the progress dialog.
                            Log.e(String.format("PersonalCenterFragment 获取系统版本 数据解析错误：%s", e.toString()));
                            soundToastError("版本信息解析错误");
                        } finally {
                            ((MenuFragmentActivity) getActivity()).hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 版本升级
     */
    private void checkVersionUpgrade(EquipmentInfo equipmentInfo) {
        // A version number or link that is null, empty or only whitespace is treated as "already
        // the latest" and shown as a plain toast.
        String versionNo = equipmentInfo.getVersionNo();
        String versionLink = equipmentInfo.getVersionLink();
        if (TextUtils.isEmpty(versionNo) || TextUtils.isEmpty(versionNo.trim())||
                TextUtils.isEmpty(versionLink) || TextUtils.isEmpty(versionLink.trim())) {
            ToastUtil.showToast(this.getActivity(), "当前版本已是最新版本");
            return;
        }
        // The number is trimmed before the integer test, so surrounding spaces do not force the
        // string-comparison path.
        versionNo = versionNo.trim();

        // Integer versions are compared with the installed version code; anything else is compared
        // as text with the version name.
        if (RegexTool.isIntegerFullHalfWidth(versionNo)) {//判断是否是整形类型
            versionNo = RegexTool.toHalfWidthDigits(versionNo); //尝试将全角数字转化为半角数字

            long localVersionCode = MobileInfoUtil.getVersionCode(PdaApplication.getInstance());
            long serviceVersionCode = Long.parseLong(versionNo);
            if (localVersionCode != serviceVersionCode) {
                // For example, local 12 and server 15 give -3, which opens the upgrade dialog.
                // Local 15 and server 12 give 3, which shows the uninstall-and-reinstall error.
                long differenceValue = localVersionCode - serviceVersionCode;// 版本差值
                if (differenceValue < 0) {//需要升级
                    showDialogUpdateVersion(equipmentInfo);
                    return;
                }

                if (differenceValue != 0) {//本地安装版本大于服务器版本
                    soundToastError("现有版本比升级版本高，需要先卸载本机版本，重新安装");
                }
            }

            // Equal codes reach here without any message, unlike the string path, which confirms
            // "latest".
            return;
        }
        // Text versions must match the installed version name exactly; for example, "2.0" against
        // "2.0.0" counts as different.
        if (versionNo.equals(MobileInfoUtil.getVersionName(PdaApplication.getInstance()))) {
            soundToastSucceed("当前版本已是最新版本");
            return;
        }
        // Any text mismatch opens the dialog, even when the server's version is the lower one.
        showDialogUpdateVersion(equipmentInfo);
    }

    private void showDialogUpdateVersion(EquipmentInfo equipmentInfo) {


        String versionLink = equipmentInfo.getVersionLink();
        String versionNo = equipmentInfo.getVersionNo();
        // An upgradeStrategy of 2 makes the upgrade optional; any other value makes it mandatory.
        int upgradeStrategy = equipmentInfo.getUpgradeStrategy();
        int upgradeWay = equipmentInfo.getUpgradeWay();

        String titleText = getString(R.string.version_update_must_upgrade);
        if (upgradeStrategy == 2) {
            titleText = getString(R.string.version_update_later_upgrade);
        }

        // The layout is inflated with a null parent because the custom dialog supplies the
        // container.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update_version_layout, null, false);
        TextView titleTv = dialogView.findViewById(R.id.dialog_update_version_title);
        TextView contentTitleTv = dialogView.findViewById(R.id.dialog_update_version_content_title);
        TextView contentMsgTv = dialogView.findViewById(R.id.dialog_update_version_content_msg);
        TextView contentTipTv = dialogView.findViewById(R.id.dialog_update_version_content_tip);
        Button upgradeBtn = dialogView.findViewById(R.id.dialog_update_version_upgrade_btn);
        Button laterBtn = dialogView.findViewById(R.id.dialog_update_version_later_btn);

        titleTv.setText(titleText);
        // Mandatory upgrades hide the "later" button, so the upgrade button is the only way out of
        // the non-cancelable dialog.
        if (upgradeStrategy != 2) {
            contentTitleTv.setText(String.format("重要更新 %s", versionNo));
            laterBtn.setVisibility(View.GONE);
            contentTipTv.setText("需要更新后方可使用");
        } else {
            contentTitleTv.setText(String.format("发现新版本 %s", versionNo));
            laterBtn.setVisibility(View.VISIBLE);
            contentTipTv.setText("建议升级后使用");
        }

        String upgradeDesc = equipmentInfo.getUpgradeDesc();
        // The description stays hidden unless it is non-blank after trimming.
        contentMsgTv.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(upgradeDesc)) {
            upgradeDesc = upgradeDesc.trim();
            if (!TextUtils.isEmpty(upgradeDesc)) {
                contentMsgTv.setVisibility(View.VISIBLE);
                contentMsgTv.setText(String.valueOf(upgradeDesc));
            }
        }

        // This copy is the value the upgrade button's listener reads when clicked.
        int upgradeWay2 = upgradeWay;
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any upgradeWay other than 2 closes the dialog and hands the link and app file
                // name to CheckVersionUtils.updateAPK. A value of 2 instead opens the link in a
                // browser through ACTION_VIEW with the BROWSABLE category.
                if (upgradeWay2 != 2) {
                    dismissUpdateVersionDialog();
                    String appName = getString(R.string.app_file_name);
                    CheckVersionUtils.getInstance().updateAPK(getActivity(), versionLink, appName);
                } else {
                    try {
                        // In browser mode the dialog closes only for optional upgrades; a
                        // mandatory dialog stays open behind the browser.
                        if (upgradeStrategy == 2) {
                            dismissUpdateVersionDialog();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionLink));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // This runs when no app can handle the link; the dialog stays as it was.
                        soundToastError("未找到可用的浏览器");
                    }
                }
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Later" saves the offered server version under "later_local_version_code" before
                // closing the dialog.
                SharedPreUtils.setString(getActivity(), "later_local_version_code", versionNo);
                dismissUpdateVersionDialog();
            }
        });

        // The dialog is 90% of the screen width, so a 1080-pixel-wide screen gives int(972.0) =
        // 972, and its height wraps its content.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mUpdateVersionDialog = new CustomCargoDialog(
                getActivity(),
                (int) (dm.widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT, dialogView, R.style.DialogTheme,
                1);
        // Back and outside taps cannot close the dialog, so only its buttons dismiss it.
        mUpdateVersionDialog.setCancelable(false);
        mUpdateVersionDialog.show();
    }

    private void dismissUpdateVersionDialog() {
        // The null and isShowing checks make repeated calls harmless, and clearing the field drops
        // the reference to the closed dialog.
        if (mUpdateVersionDialog != null && mUpdateVersionDialog.isShowing()) {
            mUpdateVersionDialog.dismiss();
            mUpdateVersionDialog = null;
        }
    }


    private void startLoginActivity() {
        // Opens the login screen with a plain intent and no extra flags.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }


}
