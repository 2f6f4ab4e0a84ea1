/*
 * Hosts the main menu screen: three tab fragments in a ViewPager bound to a bottom bar, plus the
 * startup and resume work around them. On creation it requests the user's authorised menu tree,
 * flattens it into a shared list and a preference, and only on success chains the request for
 * favourite menus into the often-used tab. It also starts a background service, registers a
 * date-change receiver, and builds waybill label rules from dictionary rows. On every resume it
 * checks the device's registration, status and site, which may force a re-login that restarts the
 * process or show an upgrade dialog. The same response syncs server time and reports the local
 * version.
 */
package com.valretro.pdaunity.activity.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.adapter.FragmentViewPagerBaseAdapter;
import com.valretro.pdaunity.activity.menu.fragment.OftenUseFragment;
import com.valretro.pdaunity.activity.menu.fragment.OperationFragment;
import com.valretro.pdaunity.activity.menu.fragment.PersonalCenterFragment;
import com.valretro.pdaunity.activity.servers.CheckVersionUtils;
import com.valretro.pdaunity.base.ActivityManagerUtils;
import com.valretro.pdaunity.base.BaseFragmentActivity;
import com.valretro.pdaunity.base.MainActivity;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.db.dbhelper.PdaDicDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.http.SSOBaseResponse;
import com.valretro.pdaunity.model.base.LabelRule;
import com.valretro.pdaunity.model.menu.MenuCategorySSO;
import com.valretro.pdaunity.model.menu.PdaMenu;
import com.valretro.pdaunity.model.remote.EquipmentInfo;
import com.valretro.pdaunity.model.remote.PdaDict;
import com.valretro.pdaunity.receiver.DateChangeReceiver;
import com.valretro.pdaunity.services.BackgroundService;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.MobileInfoUtil;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.tab.BottomBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks push their results into the fragments held in fields here, so the fragments
 * must exist before any request is sent.
 */
public class MenuFragmentActivity extends BaseFragmentActivity {

    /*** 视图 **/
    //Viewpager && Fragment container
    ViewPager mViewPager;
    /**
     * Tab order matters: index 0 is the often-used page, 1 the operation page and 2 the personal
     * centre, and the adapter shows them in this list's order.
     */
    private List<Fragment> mFragmentsList = null;
    BottomBarLayout bottomBarLayout;
    /**
     * Kept as fields so the menu callbacks can refresh these two pages directly.
     */
    private OperationFragment mOperationFragment;
    private OftenUseFragment mOftenUseFragment;
    /**
     * Remembered so onDestroy can stop the same service it started.
     */
    private Intent mServiceIntent;
    /**
     * Built once in initParam and reused by every version-check response in queryDeviceSiteInfo.
     */
    private TypeToken<ResponseBaseEntity<EquipmentInfo>> mVersionType = null;
    /**
     * Non-null only while an upgrade dialog built by showDialogUpdateVersion exists;
     * dismissUpdateVersionDialog clears it.
     */
    private CustomCargoDialog mUpdateVersionDialog = null;
    /**
     * Registered in onCreate and unregistered and nulled in onDestroy, so the null check there
     * prevents a second unregister.
     */
    private DateChangeReceiver mDateChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Must run before onResume, because queryDeviceSiteInfo parses with mVersionType; onCreate
        // always precedes onResume.
        initParam();
        //初始化Fragment
        initViewPager();
        //菜单
        queryAllMenuList();
        //后台服务
        startService();
        //广播监听
        registerDateChange();
        //号段下发
        initWayBillRule();
    }

    private void startService() {
        mServiceIntent = new Intent(this, BackgroundService.class);
        // From API 26 (Android 8.0) a background app may not simply start a service, so the
        // foreground variant is used; the platform then expects the service to call
        // startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            //8.0以后，以前台服务方式启动service
            startForegroundService(mServiceIntent);
        } else {
            //8.0以前，直接开启service
            startService(mServiceIntent);
        }
    }

    private void registerDateChange() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        mDateChangeReceiver = new DateChangeReceiver();
        // Paired with unregisterReceiver in onDestroy; the receiver lives only as long as this
        // activity.
        registerReceiver(mDateChangeReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //查询当前登录 设备所属站点和状态，判断系统版本是否需要检查升级
        queryDeviceSiteInfo();
    }

    /**
     * @~Need 查询该用户已有的权限
     */
    private void queryAllMenuList() {
        // Stays empty only when building the map throws, and that path returns before any request
        // is sent.
        String body = "";
        try {
            showProgressDialog("获取菜单信息");
            Map<String, Object> map = new HashMap<>();
            // mPlatformCode and mOrgCode are inherited from the base activity; the org code also
            // sets the current organisation for the query.
            map.put("platformCode", mPlatformCode);//平台编码
            map.put("queryAccessible", true);
            map.put("queryMenu", true);//查询菜单
            map.put("parentId", 0);
            map.put("currentOrgId", mOrgCode);
            body = JsonUtils.toJson(map);
        } catch (Exception e) {
            Log.e(String.format("MenuFragmentActivity 菜单功能 数据请求，参数异常:%s", e.toString()));
            ToastUtil.showToast(MenuFragmentActivity.this, "获取菜单功能异常");
            hideProgressDialog();
            return;
        }
        // The progress dialog shown above is closed in each callback's failure path, or by the
        // chained favourite request on success.
        OkHttpUtils.getInstance().doPostZtoForJson(MenuFragmentActivity.this, Common.getAuthorizeMenuList, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String responseText) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    TypeToken<SSOBaseResponse<List<MenuCategorySSO>>> token = new TypeToken<SSOBaseResponse<List<MenuCategorySSO>>>() {
                    };
                    SSOBaseResponse<List<MenuCategorySSO>> response = gson.fromJson(responseText, token.getType());
                    // An unparsable or empty body makes gson return null or throw, so either way
                    // the catch block below handles it.
                    if (response.isStatus()) {
                        //保存数据
                        List<MenuCategorySSO> data = response.getData();
                        List<MenuCategorySSO> preMenuList = new ArrayList<>();
                        // The list is flattened to the second level: top-level categories are
                        // dropped and only their children are kept. For example, categories with 3
                        // and 2 children yield a list of 5.
                        if (data != null && !data.isEmpty()) {
                            for (MenuCategorySSO menuCategorySSO : data) {
                                if (menuCategorySSO != null) {
                                    List<MenuCategorySSO> childPlatformCategoryList = menuCategorySSO.getChildPlatformCategoryList();
                                    if (childPlatformCategoryList != null) {
                                        preMenuList.addAll(childPlatformCategoryList);
                                    }
                                }
                            }
                        }
                        // Clearing before adding keeps repeated calls from duplicating entries in
                        // the shared static list.
                        BusinessArrayList.categoryMenuList.clear();
                        //处理菜单信息，并存储
                        BusinessArrayList.categoryMenuList.addAll(preMenuList);
                        String menuToJson = JsonUtils.toJson(preMenuList);
                        // Also persisted as JSON under "menus", so the same list is available from
                        // preferences.
                        SharedPreUtils.setString(MenuFragmentActivity.this, "menus", menuToJson);
                        mOperationFragment.refreshMenuData();
                        // Chained so the favourite menus are requested only after the authorised
                        // menu list is stored; the progress dialog is not hidden here.
                        queryFavouriteMenuList();
                    } else {
                        // On a failed status the operation page still refreshes, showing whatever
                        // categoryMenuList held before, because it was not cleared on this path.
                        mOperationFragment.refreshMenuData();
                        hideProgressDialog();
                        Log.e("MenuFragmentActivity 获取用户菜单失败:" + responseText);
                        String msg = response.getMessage();
                        // Falls back to the raw response text so the user never sees an empty
                        // error toast.
                        if (msg == null || msg.length() == 0) {
                            msg = responseText;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged and the dialog hidden; no toast is shown.
                    hideProgressDialog();
                    Log.e(String.format("MenuFragmentActivity 获取用户菜单 数据解析失败:%s", e.toString()));
                }
            }
        });
    }

    /**
     * @~Need 查询该用户 常用功能菜单
     */
    private void queryFavouriteMenuList() {
        // This request sends an empty body; the server is expected to identify the user from the
        // session.
        String body = "";
        OkHttpUtils.getInstance().doPostZtoForJson(MenuFragmentActivity.this, Common.getFavouriteList, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String responseText) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    TypeToken<ResponseBaseEntity<PdaMenu>> token = new TypeToken<ResponseBaseEntity<PdaMenu>>() {
                    };
                    ResponseBaseEntity<PdaMenu> response = gson.fromJson(responseText, token.getType());
                    if (response.isSuccess()) {
                        PdaMenu menuResult = response.getResult();
                        // A successful response with no result still refreshes the often-used
                        // page, passing null rather than skipping the refresh.
                        if (menuResult == null) {
                            mOftenUseFragment.refreshOftenUseShortData(null);
                        } else {
                            mOftenUseFragment.refreshOftenUseShortData(menuResult.getMenus());
                        }
                    } else {
                        hideProgressDialog();
                        Log.e("MenuFragmentActivity 获取用户常用菜单失败:" + responseText);
                        String msg = response.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = responseText;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e(String.format("MenuFragmentActivity 获取用户菜单 数据解析失败:%s", e.toString()));
                }
            }
        });
    }

    /*** 号段下发 **/
    private void initWayBillRule() {
        // The LabelRule comes from the application, so the setters below change rules seen
        // app-wide, not a local copy.
        LabelRule labelRule = PdaApplication.getInstance().getLabelRule();
        //主单规则
        List<PdaDict> list_zhu = PdaDicDataDB.queryPdaDictByCode("billRule");
        // The counter joins values with "|" without a trailing separator. For example, values A, B
        // and C give "A|B|C", one value gives "A", and no rows give an empty string.
        int index1 = 1;
        StringBuffer sb1 = new StringBuffer();
        int size1 = list_zhu.size();
        for (PdaDict pdaDict : list_zhu) {
            sb1.append(pdaDict.getValue());
            if (index1 < size1) {
                sb1.append("|");
            }
            index1++;
        }
        String zhuRule = sb1.toString();
        // Each rule is both persisted under its own preference key and set on the shared
        // LabelRule.
        SharedPreUtils.setString(MenuFragmentActivity.this, "zhuRule", zhuRule);
        labelRule.setMasterBill(zhuRule);

        //子单规则
        List<PdaDict> list_zi = PdaDicDataDB.queryPdaDictByCode("billSubRule");
        int index2 = 1;
        StringBuffer sb2 = new StringBuffer();
        int size2 = list_zi.size();
        for (PdaDict pdaDict : list_zi) {
            sb2.append(pdaDict.getValue());
            if (index2 < size2) {
                sb2.append("|");
            }
            index2++;
        }
        String ziRule = sb2.toString();
        SharedPreUtils.setString(MenuFragmentActivity.this, "ziRule", ziRule);
        labelRule.setSonBill(ziRule);

        //单独回单规则
        List<PdaDict> list_hui = PdaDicDataDB.queryPdaDictByCode("billHdRule");
        int index3 = 1;
        StringBuffer sb3 = new StringBuffer();
        int size3 = list_hui.size();
        for (PdaDict pdaDict : list_hui) {
            sb3.append(pdaDict.getValue());
            if (index3 < size3) {
                sb3.append("|");
            }
            index3++;
        }
        String huiRule = sb3.toString();
        SharedPreUtils.setString(MenuFragmentActivity.this, "huiRule", huiRule);
        labelRule.setBackBill(huiRule);

        // Unlike the three rules above, this one is only persisted under "orderRule" and is not
        // set on the LabelRule.
        List<PdaDict> orderRule = PdaDicDataDB.queryPdaDictByCode("ORDER_WAYBIILL");
        int index4 = 1;
        StringBuffer sb4 = new StringBuffer();
        int size4 = orderRule.size();
        for (PdaDict pdaDict : orderRule) {
            sb4.append(pdaDict.getValue());
            if (index4 < size4) {
                sb4.append("|");
            }
            index4++;
        }
        String ruleVale = sb4.toString();
        SharedPreUtils.setString(MenuFragmentActivity.this, "orderRule", ruleVale);
    }

    /**
     * @~Need 参数初始化
     */
    private void initParam() {
        // The anonymous subclass preserves the full generic type ResponseBaseEntity<EquipmentInfo>
        // so Gson can deserialise the nested result.
        mVersionType = new TypeToken<ResponseBaseEntity<EquipmentInfo>>() {
        };
    }

    /**
     * @~Need 初始化ViewPager
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.activity_menu_view_pager);
        bottomBarLayout = (BottomBarLayout) findViewById(R.id.activity_menu_tab);
        mFragmentsList = new ArrayList<>();
        mOftenUseFragment = new OftenUseFragment();
        mFragmentsList.add(mOftenUseFragment);
        mOperationFragment = new OperationFragment();
        mFragmentsList.add(mOperationFragment);
        PersonalCenterFragment mPersonalCenterFragment = new PersonalCenterFragment();
        mFragmentsList.add(mPersonalCenterFragment);
        // The adapter receives the list by reference, so its page order is the order in which the
        // fragments were added above.
        FragmentViewPagerBaseAdapter mFragmentAdapter = new FragmentViewPagerBaseAdapter(getSupportFragmentManager(), mFragmentsList);
        mViewPager.setAdapter(mFragmentAdapter);
        // A limit equal to the page count (3) keeps every page alive while swiping, so the
        // fragment fields never point at destroyed pages.
        mViewPager.setOffscreenPageLimit(mFragmentsList.size());
        mViewPager.setCurrentItem(0);
        // Bound after the adapter is set, so the bottom bar can read the pages it mirrors.
        bottomBarLayout.setViewPager(mViewPager);
    }

    /*** 有新版本时提示更新 **/
    public void updateVersion(String downLoadApkPath) {
        // Tag 1 routes the button click to dialogOnclick(int, Object), with the download path
        // passed through as the data.
        CustomDialog.showDialogDiyMessage("有新版本需要更新", "确定", MenuFragmentActivity.this, 1, downLoadApkPath);
    }

    @Override
    public void dialogOnclick(int tag, Object data) {
        // Tag 1 comes from updateVersion, whose data is the download path string, hence the cast
        // below.
        if (tag == 1) {
            String MM = getString(R.string.app_file_name);
            String file_name = MM;
            CheckVersionUtils.getInstance().updateAPK(MenuFragmentActivity.this, (String) data, file_name);
        }
    }

    @Override
    public void dialogOnclick(int tag) {
        //重新登录
        if (tag == 12) {
            startMenuFragmentActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // The service and receiver are released before super.onDestroy so they do not outlive this
        // activity.
        if (null != mServiceIntent) {
            stopService(mServiceIntent);
        }
        if (mDateChangeReceiver != null) {
            this.unregisterReceiver(mDateChangeReceiver);
            mDateChangeReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * ~Need 查询设备所属站点和状态，以及版本信息等
     */
    public void queryDeviceSiteInfo() {
        // Closed in the callback's finally block or in onFailure, so every outcome hides it.
        showProgressDialog("检测版本信息");
        String body = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // The request sends the preference stored under "manufacturer" as sys_Sn and
            // PdaApplication.mMobileType as the manufacturer.
            jsonObject.put("sys_Sn", SharedPreUtils.getString(MenuFragmentActivity.this, "manufacturer", ""));
            jsonObject.put("manufacturer", PdaApplication.mMobileType);
            body = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(String.format("MenuFragmentActivity 获取系统版本信息 数据请求，参数异常:%s", e.toString()));
            ToastUtil.showToast(MenuFragmentActivity.this, "校验系统版本信息异常");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(MenuFragmentActivity.this, Common.getSiteInfoOfGK, body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                hideProgressDialog();
            }

            @Override
            public void onResponse(String responseText) {
                try {
                    ResponseBaseEntity<EquipmentInfo> response = GsonUtils.fromJson(responseText, mVersionType);
                    if (response.isSuccess()) {
                        EquipmentInfo equipmentInfo = response.getResult();
                        // The checks run in order, and only the first match acts: unregistered
                        // (missing result, site code or site name), then disabled (rdStatus 1),
                        // then site mismatch with the logged-in org. The upgrade check runs only
                        // when all three pass.
                        if (equipmentInfo == null || equipmentInfo.getBelongSiteCode() == null || equipmentInfo.getBelongSiteName() == null) {
                            //未注册
                            startLoginDialog("当前设备未注册，将退回至登录界面，请注册用后再使用");
                        } else if (equipmentInfo.getRdStatus() == 1) {
                            //停用
                            startLoginDialog("当前PDA已停用，将退回至登录界面，请启用后再使用");
                        } else if (!mOrgCode.equals(equipmentInfo.getBelongSiteCode())) {
                            //站点变化，重新登录
                            startLoginDialog("此设备注册站点信息发生变化，请重新登录");
                        } else {
                            checkVersionUpgrade(equipmentInfo);
                        }
                        // This runs after any branch above, so server time and ingress tag are
                        // updated even when a login dialog has been shown.
                        String currentTime = equipmentInfo.getCurrentTime();
                        SharedPreUtils.setString(MenuFragmentActivity.this, "Server_Time", currentTime);
                        // The server time is stored together with the boot-relative clock reading
                        // taken when it arrived, so the two values form a pair.
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        SharedPreUtils.setLong(MenuFragmentActivity.this, "ElapsedRealtime", elapsedRealtime);
                        SystemClockUtils.getInstance().setServerTime(equipmentInfo.getCurrentTime());
                        String ingressTag = equipmentInfo.getIngressTag();
                        PdaApplication.getInstance().setIngressTag(ingressTag);
                        // uploadLocalVersion repeats the registration, status and site checks
                        // itself, so it reports only for a valid device.
                        uploadLocalVersion(equipmentInfo);
                    } else {
                        String message = response.getMsg();
                        soundToastError(message);
                    }
                } catch (Exception e) {
                    Log.e(String.format("MenuFragmentActivity 获取系统版本信息 数据解析错误：%s", e.toString()));
                } finally {
                    // In finally, so the dialog also closes when parsing throws or the response is
                    // unsuccessful.
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 设备状态或站点变更----》重新登录
     */
    public void startLoginDialog(String msg) {
        // Tag 12 makes the confirm button call dialogOnclick(int), which restarts at the login
        // screen.
        CustomDialog.showDialogDiyMessage(msg, getString(R.string.rational_btn), MenuFragmentActivity.this, 12);
    }

    /**
     * ~Need 打开登录页面
     */
    private void startMenuFragmentActivity() {
        // Finishes every tracked activity, starts MainActivity from the application context (which
        // requires FLAG_ACTIVITY_NEW_TASK), and then kills this process so the app restarts fresh.
        // No code after killProcess runs.
        ActivityManagerUtils.finishAllActivity();//关闭其他页面
        Intent intent = new Intent(MenuFragmentActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    /**
     * 校验版本是否需要更新
     */
    private void checkVersionUpgrade(EquipmentInfo equipmentInfo) {
        String upgradeVersionNo = equipmentInfo.getVersionNo();
        String downLoadApkPath = equipmentInfo.getVersionLink();
        // An upgrade is considered only when both the version number and the link are non-blank.
        if (!TextUtils.isEmpty(upgradeVersionNo) && !TextUtils.isEmpty(upgradeVersionNo.trim()) && downLoadApkPath != null && !TextUtils.isEmpty(downLoadApkPath.trim())) {
            upgradeVersionNo = upgradeVersionNo.trim();
            // Digit-only versions, in full- or half-width digits, are compared numerically. For
            // example, server 105 and local 103 give offsets -2, so the dialog shows; local 106
            // gives +1, and nothing happens, so no downgrade is offered.
            if (RegexTool.isIntegerFullHalfWidth(upgradeVersionNo)) {
                //全数字比较
                upgradeVersionNo = RegexTool.toHalfWidthDigits(upgradeVersionNo);
                long versionCode = MobileInfoUtil.getVersionCode(PdaApplication.getInstance());
                long upgradeVersionCode = Long.parseLong(upgradeVersionNo);
                if (versionCode != upgradeVersionCode) {
                    long offsets = versionCode - upgradeVersionCode;
                    if (offsets < 0) {
                        showDialogUpdateVersion(equipmentInfo);
                    }
                }
            } else {
                // Non-numeric versions use exact string equality with the local versionName, so
                // any difference at all, older or newer, prompts an update.
                if (upgradeVersionNo.equals(MobileInfoUtil.getVersionName(PdaApplication.getInstance()))) {
                    return;
                }
                showDialogUpdateVersion(equipmentInfo);
            }
        }
    }

    /**
     * 展示是否需要更新通知
     */
    private void showDialogUpdateVersion(EquipmentInfo equipmentInfo) {
        final String downLoadApkPath = equipmentInfo.getVersionLink();
        final String upVersionName = equipmentInfo.getVersionNo();
        final int upgradeStrategy = equipmentInfo.getUpgradeStrategy();
        // Strategy 1 always prompts; any other strategy is skipped when the user already chose
        // "later" for this exact version string.
        if (upgradeStrategy != 1) {
            //小版本
            String laterVersionCode = SharedPreUtils.getString(MenuFragmentActivity.this, "later_local_version_code", null);
            // Compares the untrimmed server version with the value saved by the Later button; a
            // null stored value never matches.
            if (upVersionName.equals(laterVersionCode)) {
                return;
            }
        }
        final int upgradeWay = equipmentInfo.getUpgradeWay();
        // Only strategy 2 uses the "later upgrade" title; every other value uses the must-upgrade
        // title.
        String title = getString(upgradeStrategy == 2 ? R.string.version_update_later_upgrade : R.string.version_update_must_upgrade);
        View contentView = LayoutInflater.from(MenuFragmentActivity.this).inflate(R.layout.dialog_update_version_layout, null, false);
        TextView dialogTitle = (TextView) contentView.findViewById(R.id.dialog_update_version_title);
        TextView dialogContentTitle = (TextView) contentView.findViewById(R.id.dialog_update_version_content_title);
        TextView dialogMsg = (TextView) contentView.findViewById(R.id.dialog_update_version_content_msg);
        TextView dialogTip = (TextView) contentView.findViewById(R.id.dialog_update_version_content_tip);
        Button btnUpgrade = (Button) contentView.findViewById(R.id.dialog_update_version_upgrade_btn);
        Button btnLater = (Button) contentView.findViewById(R.id.dialog_update_version_later_btn);
        dialogTitle.setText(title);
        // Only strategy 2 shows the Later button, so it is the only strategy that can record a
        // postponed version.
        if (upgradeStrategy != 2) {
            dialogContentTitle.setText(String.format("重要更新 %s", upVersionName));
            btnLater.setVisibility(View.GONE);
            dialogTip.setText("需要更新后方可使用");
        } else {
            dialogContentTitle.setText(String.format("发现新版本 %s", upVersionName));
            btnLater.setVisibility(View.VISIBLE);
            dialogTip.setText("建议升级后使用");
        }
        String upgradeDesc = equipmentInfo.getUpgradeDesc();
        // Hidden by default and shown only when the description is non-blank after trimming.
        dialogMsg.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(upgradeDesc)) {
            String upgradeContent = upgradeDesc.trim();
            if (!TextUtils.isEmpty(upgradeContent)) {
                dialogMsg.setVisibility(View.VISIBLE);
                dialogMsg.setText(String.format("%s", upgradeContent));
            }
        }
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upgrade way 2 opens the link in a browser; any other value downloads inside the
                // app.
                if (upgradeWay != 2) {
                    //应用内下载更新
                    dismissUpdateVersionDialog();
                    String MM = getString(R.string.app_file_name);
                    String file_name = MM;
                    CheckVersionUtils.getInstance().updateAPK(MenuFragmentActivity.this, downLoadApkPath, file_name);
                } else {
                    //2 跳转浏览器下载更新
                    try {
                        Uri uri = Uri.parse(downLoadApkPath);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The BROWSABLE category limits the view intent to activities that accept
                        // links from a browser.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        soundToastError("未找到可用的浏览器");
                    }
                }
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //仅小版本可以设置延时更新并记录对应版本，记录后同一版本不再提示更新
                SharedPreUtils.setString(MenuFragmentActivity.this, "later_local_version_code", upVersionName);
                dismissUpdateVersionDialog();
            }
        });
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The dialog takes 90% of the screen width, for example 648 px on a 720 px screen.
        int width = (int) (metrics.widthPixels * 0.9);
        mUpdateVersionDialog = new CustomCargoDialog(MenuFragmentActivity.this, width, ViewGroup.LayoutParams.WRAP_CONTENT, contentView, R.style.DialogTheme, 1);
        // Not cancelable, so back or an outside tap cannot close it; only the buttons' handlers
        // dismiss it.
        mUpdateVersionDialog.setCancelable(false);
        mUpdateVersionDialog.show();
    }

    /*** 隐藏更新 **/
    private void dismissUpdateVersionDialog() {
        // The guard makes repeated dismiss calls harmless, and nulling the field marks that no
        // dialog is active.
        if (mUpdateVersionDialog != null && mUpdateVersionDialog.isShowing()) {
            mUpdateVersionDialog.dismiss();
            mUpdateVersionDialog = null;
        }
    }

    /**
     * 上传当前版本信息
     */
    private void uploadLocalVersion(EquipmentInfo equipmentInfo) {
        // These are the same conditions that trigger the login dialogs in queryDeviceSiteInfo, so
        // an invalid device never reports its version.
        if (equipmentInfo == null || equipmentInfo.getRdStatus() == 1 || equipmentInfo.getBelongSiteCode() == null || equipmentInfo.getBelongSiteName() == null || !mOrgCode.equals(equipmentInfo.getBelongSiteCode())) {
            return;
        }
        String currentVersionNo = equipmentInfo.getCurrentVersionNo();
        String local_version_code = MobileInfoUtil.getVersionCodeName(PdaApplication.getInstance());
        // Skips the upload when the server already holds the local version; an empty server value
        // always triggers an upload.
        if (!TextUtils.isEmpty(currentVersionNo) && local_version_code.equals(currentVersionNo)) {
            return;
        }
        String body = "";
        try {
            JSONObject json = new JSONObject();
            // mMobileSN is inherited from the base activity and identifies the device to the
            // server.
            json.put("snCode", mMobileSN);
            json.put("currentVersionNo", local_version_code);
            body = json.toString();
        } catch (Exception e) {
            Log.e(String.format("MenuFragmentActivity$uploadLocalVersion更新线上当前版本 数据请求，参数异常:%s", e.toString()));
            return;
        }
        // The request is sent and forgotten: both callbacks ignore the outcome, so a failed upload
        // is simply retried on the next resume.
        OkHttpUtils.getInstance().doPostZtoForJson(MenuFragmentActivity.this, Common.updateCurrentVersion(), body, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
            }

            @Override
            public void onResponse(String responseText) {
                //直接上传，不做任何处理
            }
        });
    }

}
