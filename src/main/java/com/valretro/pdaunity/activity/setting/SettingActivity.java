/*
 * Runs the device's settings screen: it builds a list menu from an optional image-upload entry
 * followed by entries parsed from a raw JSON resource, and routes each tap by the item's title.
 * Taps open other activities, the system Wi‑Fi settings, time sync, a version check, or dialogs
 * guarded by a password. Confirm buttons in CustomDialog prompts come back through dialogOnclick
 * with an id: 1 installs an update, 2 logs out and 3 restarts. Choices are saved in
 * SharedPreUtils, such as the server environment under "pda_url_type" and the image-upload flag.
 * The url field and mCargoTimeDialog are shared between the methods that open dialogs and the
 * listeners that later act on them.
 */
package com.valretro.pdaunity.activity.setting;

import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.bluetooth.BluetoothManagerActivity;
import com.valretro.pdaunity.activity.servers.CheckVersionUtils;
import com.valretro.pdaunity.activity.servers.SynchronizationTimeTool;
import com.valretro.pdaunity.activity.setting.adapter.SettingBaseAdapter;
import com.valretro.pdaunity.base.ActivityManagerUtils;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.setting.SettingItemModel;
import com.valretro.pdaunity.utils.tools.GsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.SwitchButton;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 系统设置
 */
public class SettingActivity extends BaseActivity {
    /**
     * The password, address-input and image-upload dialogs are all stored here. Their button
     * listeners dismiss through this field rather than a local variable, so they act on whichever
     * dialog was created most recently.
     */
    private CustomCargoDialog mCargoTimeDialog;
    private ListView mListView;
    /**
     * Taken from the "style" intent extra in afterView. When true, getSettingMenuItem puts an
     * image-upload entry at the top of the list.
     */
    private boolean backTitle = false;  //是否显示图片上传菜单
    private SettingBaseAdapter mSettingAdapter = null;
    /**
     * Set by the version-check callback before the update prompt is shown, so that dialogOnclick
     * case 1 can pass it to updateAPK. It stays empty until a check finds an update.
     */
    private String url = "";        //app更新地址

    @Override
    protected int contentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void afterView() {
        Intent intent = getIntent();
        // backTitle must be settled before initView, because initView builds the menu from it.
        // Without the extra it stays false.
        if (intent.hasExtra("style")) {
            backTitle = intent.getBooleanExtra("style", false);
        }
        initView();
    }

    /***
     * @dw 获取菜单数据
     */
    private List<SettingItemModel> getSettingMenuItem() {
        // Entries are appended in display order: the optional upload item first, then the JSON
        // items. Adapter positions therefore match what the user sees. For example, with backTitle
        // true, the first JSON item sits at position 1.
        List<SettingItemModel> settingItemModels = new ArrayList<>();
        if (backTitle) {
            List<SettingItemModel> list = new ArrayList<>();
            SettingItemModel upImg = new SettingItemModel();
            upImg.setIcon("img_setting_upload");
            upImg.setTitle("图片上传");
            list.add(upImg);
            settingItemModels.addAll(list);
        }
        try {
            // The raw resource is decoded as UTF-8, parsed as a ResponseBaseEntity wrapping a
            // list, and only its getResult() list is appended. If the encoding exception is
            // caught, it is logged and the list holds only the optional upload item, or nothing.
            InputStreamReader jsonReader = new InputStreamReader(getResources().openRawResource(R.raw.setting_menu), "UTF-8");
            ResponseBaseEntity<List<SettingItemModel>> responseModel = GsonUtils.toObject(jsonReader, new TypeToken<ResponseBaseEntity<List<SettingItemModel>>>() {
            }.getType());
            settingItemModels.addAll(responseModel.getResult());
        } catch (UnsupportedEncodingException e) {
            Log.e(e.toString());
        }
        return settingItemModels;
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE, "", "", "系统设置");
        mListView = (ListView) findViewById(R.id.activity_setting_list_view);
        mSettingAdapter = new SettingBaseAdapter(getSettingMenuItem(), this);
        mListView.setAdapter(mSettingAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItemClick(position);
            }
        });
        // The back arrow only closes this screen. It clears no state.
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void listItemClick(int position) {
        SettingItemModel itemModel = (SettingItemModel) mSettingAdapter.getItem(position);
        // Dispatch is keyed on the title text shown to the user, not on position or id. Titles in
        // the setting_menu JSON must match these labels exactly, and an unmatched title falls to
        // default and does nothing.
        switch (itemModel.getTitle()) {
            case "数据下载":
                jumpDownloadData();
                break;
            case "日志上传":
                jumpOperationgRecord();
                break;
            case "时间同步":
                SynchronizationTimeTool.getInstance().synchronizationTime(this);
                break;
            case "注销":
                // exitApp turns 0 into dialog id 2 (logout) and 1 into id 3 (restart). Those ids
                // reach dialogOnclick and then reStartApp.
                exitApp(0);
                break;
            case "重启":
                exitApp(1);
                break;
            case "服务地址":
                // The dialog name tells initDialog which follow-up dialog to open once the correct
                // password is entered.
                initDialog("service_address");
                break;
            case "wifi设置":
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case "图片上传":
                initDialog("service_upload_image");
                break;
            case "版本检测":
                checkVersion();
                break;
            case "蓝牙设置":
                bluetoothSetting();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转数据下载页面
     */
    private void jumpDownloadData() {
        Intent intent = new Intent(this, DownloadDataActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转操作记录页面
     */
    private void jumpOperationgRecord() {
        Intent intent = new Intent(this, OperatingRecordActivity.class);
        startActivity(intent);
    }

    /***
     * @dw 蓝牙配置
     */
    private void bluetoothSetting() {
        Intent intent = new Intent(this, BluetoothManagerActivity.class);
        startActivity(intent);
    }

    /***
     * @dw 退出重启
     */
    private void exitApp(int index) {
        // Adding 2 to the index produces the dialog id: 0 gives 2 and 1 gives 3, the values
        // dialogOnclick hands to reStartApp.
        CustomDialog.showDialogDiyTwoMessage(index == 1 ? "确认系统重启" : "确认系统退出", "确定",
                "取消", this, index + 2);
    }

    /***
     * @dw	检测最新版本
     */
    private void checkVersion() {
        final CheckVersionUtils versionUtils = CheckVersionUtils.getInstance();
        versionUtils.getPostVersionTwo(this, new CheckVersionUtils.CheckCallBack() {
            @Override
            public void isFlag(boolean flag, String version) {
                // When flag is true, the second argument is kept as the download address in url
                // and the user is prompted with dialog id 1. When flag is false, that argument is
                // shown as a toast message.
                if (flag) {
                    url = version;
                    CustomDialog.showDialogDiyMessage("本次操作需要更新APP", "确定", SettingActivity.this, 1);
                } else {
                    ToastUtil.showToast(SettingActivity.this, version);
                }
            }
        });
    }

    @Override
    public void dialogOnclick(int index) {
        super.dialogOnclick(index);
        // Case 2 falls through to case 3, so both pass their own index to reStartApp: 2 logs out
        // and 3 restarts. After that, control drops into default, which does nothing.
        switch (index) {
            case 1:     //确定跟新版本
                String appFileName = getString(R.string.app_file_name);
                // Uses the address saved by checkVersion together with the APK file name from
                // string resources.
                CheckVersionUtils.getInstance().updateAPK(this, url, appFileName);
                break;
            case 2:
            case 3:     //重启
                reStartApp(index);
            default:
                break;
        }
    }

    /***
     * @dw	密码校验
     */
    private void initDialog(String dialogName) {
        View viewFork = View.inflate(this, R.layout.dialog_centre_mobile_work, null);
        final EditText etForkLiftNo = viewFork.findViewById(R.id.et_forklift_no);
        TextView tvTitle = viewFork.findViewById(R.id.tv_title);
        tvTitle.setText("请输入密码");

        Button btnForkLiftConfirm = viewFork.findViewById(R.id.btn_forklift_confirm);
        Button btnForkLiftCancel = viewFork.findViewById(R.id.btn_forklift_cancel);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog is 80% of the screen width with its height wrapped to content. For example, a
        // 720 px wide screen gives (int)(720 × 0.8) = 576 px.
        int width = (int) (dm.widthPixels * 0.8);
        mCargoTimeDialog = new CustomCargoDialog(this, width, WindowManager.LayoutParams.WRAP_CONTENT, viewFork,
                R.style.DialogTheme, 1);
        // With cancel disabled, back presses do not close it, so only the two buttons do.
        mCargoTimeDialog.setCancelable(false);
        mCargoTimeDialog.show();
        //取消
        btnForkLiftCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCargoTimeDialog.dismiss();
            }
        });
        //确认
        btnForkLiftConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before both checks, so whitespace alone counts as empty.
                // Each error plays an error toast and leaves the dialog open for another try.
                if ("".equals(etForkLiftNo.getText().toString().trim())) {
                    soundToastError("请输入密码");
                } else if (!"SETTING_PASSWORD_PLACEHOLDER".equals(etForkLiftNo.getText().toString().trim())) {
                    soundToastError("请输入正确的密码");
                } else {
                    // The password dialog is dismissed first because the next dialog replaces
                    // mCargoTimeDialog, after which this one could no longer be reached through
                    // the field.
                    mCargoTimeDialog.dismiss();
                    if ("service_address".equals(dialogName)) {
                        switchServiceAddressDialog();
                    } else if ("service_upload_image".equals(dialogName)) {
                        initDialogTow();
                    } else if ("loading_scan_apk".equals(dialogName)) {

                    }
                }
            }
        });
    }

    /**
     * 输入切换的服务地址
     */
    private void initCheckDialog() {
        View viewFork = View.inflate(this, R.layout.dialog_centre_mobile_work, null);
        final EditText etForkLiftNo = viewFork.findViewById(R.id.et_forklift_no);
        TextView tvTitle = viewFork.findViewById(R.id.tv_title);
        // The prompt lists the codes saved to "pda_url_type": 0 test, 1 official, 2 pre-release.
        tvTitle.setText("请输入您要切换的地址\n(0:测试 1:正式 2:预发)");
        Button btnForkLiftConfirm = viewFork.findViewById(R.id.btn_forklift_confirm);
        Button btnForkLiftCancel = viewFork.findViewById(R.id.btn_forklift_cancel);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.8);
        mCargoTimeDialog = new CustomCargoDialog(this, width, WindowManager.LayoutParams.WRAP_CONTENT, viewFork,
                R.style.DialogTheme, 1);
        mCargoTimeDialog.setCancelable(false);
        mCargoTimeDialog.show();
        //取消
        btnForkLiftCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCargoTimeDialog.dismiss();
            }
        });
        //确认
        btnForkLiftConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlVersion = etForkLiftNo.getText().toString().trim();
                // Only the exact strings "0", "1" or "2" get past this check, so the later
                // Integer.parseInt always receives a valid digit.
                if (!"0".equals(urlVersion) && !"1".equals(urlVersion) && !"2".equals(urlVersion)) {
                    soundToastError("请输入正确的版本");
                } else {
                    // The chosen code is saved before the restart, so the restarted app reads the
                    // new environment. Flag 3 keeps employee_id.
                    SharedPreUtils.setInt(SettingActivity.this, "pda_url_type", Integer.parseInt(urlVersion));
                    mCargoTimeDialog.dismiss();
                    reStartApp(3);
                }
            }
        });
    }

    /***
     * @dw  服务地址切换
     */
    private void switchServiceAddressDialog() {
        final DialogFragmentProvider dialogFragmentProvider = DialogFragmentProvider.getInstance(this)
                .layoutId(R.layout.dialog_switch_service_address_layout).position(1)
                .canceledOnTouchOutside(false);
        dialogFragmentProvider.show(getSupportFragmentManager(), "addressDialogFragment");
        View view = dialogFragmentProvider.contentView();
        //环境选择
        final RadioButton testRadio = view.findViewById(R.id.rb_test_address);          //测试环境
        final RadioButton preRadio = view.findViewById(R.id.rb_pre_address);            //预发环境
        final RadioButton officialRadio = view.findViewById(R.id.rb_official_address);  //正式环境
        view.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() { //关闭
            @Override
            public void onClick(View view) {
                dialogFragmentProvider.dismiss();
            }
        });
        //测试环境
        view.findViewById(R.id.layout_test_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testRadio.setChecked(true);
                preRadio.setChecked(false);
                officialRadio.setChecked(false);
            }
        });
        //预发环境
        view.findViewById(R.id.layout_pre_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testRadio.setChecked(false);
                preRadio.setChecked(true);
                officialRadio.setChecked(false);
            }
        });
        //正式环境
        view.findViewById(R.id.layout_official_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testRadio.setChecked(false);
                preRadio.setChecked(false);
                officialRadio.setChecked(true);
            }
        });
        view.findViewById(R.id.dialog_address_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置URL地址
                int urlType;
                // The codes match the prompt in initCheckDialog: test 0, official 1, pre-release
                // 2. If none is checked, an error plays and the dialog stays open.
                if (testRadio.isChecked()) {
                    urlType = 0;
                } else if (officialRadio.isChecked()) {
                    urlType = 1;
                } else if (preRadio.isChecked()) {
                    urlType = 2;
                } else {
                    soundToastError("请选择服务环境");
                    return;
                }
                // Uses the same preference key as initCheckDialog, then restarts with flag 3 so
                // the new environment takes effect.
                SharedPreUtils.setInt(SettingActivity.this, "pda_url_type", urlType);
                dialogFragmentProvider.dismiss();
                reStartApp(3);
            }
        });
    }


    /***
     * @dw	图片上传设置
     */
    private void initDialogTow() {
        // Defaults to true when nothing has been saved yet, so image upload starts switched on.
        boolean uploadImage = SharedPreUtils.getBoolean(this, "upload_image", true);
        View view = View.inflate(this, R.layout.dialog_centre_mobile_upload_image, null);
        final SwitchButton btImageSelect = view.findViewById(R.id.dialog_centre_mobile_upload_image_select_btn);
        btImageSelect.setChecked(uploadImage);

        Button confirmBtn = view.findViewById(R.id.btn_forklift_confirm);
        Button cancelBtn = view.findViewById(R.id.btn_forklift_cancel);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.8);
        mCargoTimeDialog = new CustomCargoDialog(this, width, WindowManager.LayoutParams.WRAP_CONTENT, view,
                R.style.DialogTheme, 1);
        mCargoTimeDialog.setCancelable(false);
        mCargoTimeDialog.show();
        //取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCargoTimeDialog.dismiss();
            }
        });
        //确认
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCargoTimeDialog.dismiss();
                // The switch state is written only here, on confirm. Cancel leaves the saved value
                // unchanged.
                SharedPreUtils.setBoolean(SettingActivity.this, "upload_image", btImageSelect.isChecked());
            }
        });
    }

    /**
     * @param flag 2.注销 3.重启
     */
    public void reStartApp(int flag) {
        // Only logout (2) clears employee_id. Both flags clear the password, name and number. The
        // steps run in order: clear preferences, finish every activity, delete the database, then
        // restart.
        if (flag == 2) {
            SharedPreUtils.setString(this, "employee_id", "");
        }
        SharedPreUtils.setString(this, "PASSWORD", "");
        SharedPreUtils.setString(this, "employee_name", "");
        SharedPreUtils.setString(this, "employee_no", "");
        ActivityManagerUtils.finishAllActivity();
        // Deletes the local "valretroPda.db" database for both logout and restart, so the
        // restarted app opens with no local data.
        deleteDatabase("valretroPda.db");
        ActivityManagerUtils.restApp(this);
    }
}
