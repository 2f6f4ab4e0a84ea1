/*
 * Lists the bags waiting to be printed, prints labels for the ones the user selects on a Bluetooth
 * printer, and then reports the printed bags back to the server. printPage checks the selection
 * and connects to the cached printer. Connection and print results come back as Handler messages
 * that drive the next step: a successful connection requests label commands for the selected bags
 * and sends them to the printer. A finished print uploads the print count and reloads the list.
 * The bag list, each bag's selection flag and mBluetoothModel are the state these steps share.
 */
package com.valretro.pdaunity.activity.packet;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.bluetooth.BluetoothManagerActivity;
import com.valretro.pdaunity.activity.bluetooth.BluetoothUtils;
import com.valretro.pdaunity.activity.packet.adapter.PacketPrintAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.packet.BagPrintModel;
import com.valretro.pdaunity.model.packet.PacketBagPrint;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen showing the bag list. It reacts to the back and printer title buttons, the print button
 * and the select-all checkbox through onClick.
 */
public class PacketPrintActivity extends BaseActivity implements View.OnClickListener {

    // 控件
    CheckBox mAllPrintCheck;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mPrintRecyclerView;

    // 数据相关
    private List<PacketBagPrint> mPacketBagPrintList = null;
    /**
     * Built once in initRecyclerView over mPacketBagPrintList. Downloads refill that same list in
     * place and then call notifyDataSetChanged, so the list field must not be replaced by a new
     * list.
     */
    private PacketPrintAdapter mPacketPrintAdapter = null;
    /**
     * Printer chosen earlier, read from the "blueToothMac" preference in printPage. Its device
     * brand goes into the label command request, so it must be set before printCntByBagNo runs.
     */
    private BluetoothModel mBluetoothModel;

    /**
     * 蓝牙连接请求码
     */
    private int mBluetoothRequest = 1001;

    /**
     * 打印页
     */
    String str = "! 0 200 200 1040 1\r\n" +
            "PAGE-WIDTH 584\r\n" +
            "SETMAG 1 1\r\n" +
            "LEFT\r\n" +
            "LINE 0 100 620 100 1\r\n" +
            "LINE 0 170 620 170 1\r\n" +
            "LINE 0 320 620 320 1\r\n" +
            "LINE 0 420 620 420 1\r\n" +
            "LINE 0 520 620 520 1\r\n" +
            "LINE 0 670 620 670 1\r\n" +
            "LINE 0 730 620 730 1\r\n" +
            "LINE 0 790 620 790 1\r\n" +
            "LINE 0 880 620 880 1\r\n" +
            "LINE 450 100 450 170 1\r\n" +
            "LINE 60 520 60 670 1\r\n" +
            "LINE 190 670 190 730 1\r\n" +
            "LINE 414 670 414 730 1\r\n" +
            "LINE 260 730 260 790 1\r\n" +
            "T 2 0 20 345 上海\r\n" +
            "T 2 0 20 369 \r\n" +
            "T 2 0 20 450 A008\r\n" +
            "T 2 0 100 345 杭州\r\n" +
            "T 2 0 100 369 钱塘\r\n" +
            "T 2 0 100 393 \r\n" +
            "T 2 0 100 450 A675\r\n" +
            "T 2 0 180 345 广州\r\n" +
            "T 2 0 180 369 \r\n" +
            "T 2 0 180 450 A002\r\n" +
            "T 2 0 10 70 运单号:80010026\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 2 2\r\n" +
            "T 3 1 190 55 9736\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "T 6 0 465 110 1\r\n" +
            "T 6 0 485 110 /\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 2 2\r\n" +
            "T 7 0 500 90 1\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 5 690 检疫证:无\r\n" +
            "T 2 0 191 690 回单类型:\r\n" +
            "T 2 0 415 690 付款方式:现金\r\n" +
            "T 2 0 5 750 品名:物资\r\n" +
            "T 2 0 270 750 重量:1kg/0.10m3\r\n" +
            "T 2 0 80 580 示例省示例市示例区示例路1号\r\n" +
            "SETBOLD 2\r\n" +
            "SETMAG 2 2\r\n" +
            "T 2 0 5 570 收\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "SETBOLD 2\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 80 540 长沙收件 138****0000\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "SETBOLD 2\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 20 800 备注:\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 470 140 派送\r\n" +
            "SETBOLD 1\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 20 110 佛山分部网点\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "CENTER\r\n" +
            "BARCODE-TEXT 7 0 5\r\n" +
            "BARCODE 128 2 0 88 0 195 80010026973600010001\r\n" +
            "BARCODE-TEXT OFF\r\n" +
            "SETBOLD 2\r\n" +
            "SETMAG 3 3\r\n" +
            "RIGHT\r\n" +
            "TR 3 0 0 10 冷冻零担\r\n" +
            "LEFT\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "RIGHT\r\n" +
            "T 2 0 0 885 2022-10-11 17:07:19\r\n" +
            "LEFT\r\n" +
            "RIGHT\r\n" +
            "T 2 0 0 915 中通冷链携手太平洋保险为您保驾护航\r\n" +
            "LEFT\r\n" +
            "SETMAG 3 3\r\n" +
            "BACKGROUND 130\r\n" +
            "BKT 80 0 140 600 广州\r\n" +
            "SETMAG 1 1\r\n" +
            "FORM\r\n" +
            "PRINT\r\n";

    /**
     * Receives the results of the BluetoothUtils connect and printPage calls, which are given
     * mHandler. Codes 1000 and 1003 move the print flow forward, and the other codes only report a
     * problem.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Each message ends whatever step was waiting, so the progress dialog is dismissed
            // before any code is handled.
            hideProgressDialog();

            switch (msg.what) {
                // Connection succeeded, so request the label commands for the selected bags;
                // printing itself starts only after that server reply.
                case 1000:
                    ToastUtil.showToast(PacketPrintActivity.this, "打印机连接成功");
                    printCntByBagNo();
                    break;

                case 1001:
                    ToastUtil.showToast(PacketPrintActivity.this, "打印机连接失败");
                    break;

                case 1002:
                    soundToastError("蓝牙功能暂未开启，请先开启");
                    break;

                // Printing finished, so record the print for the selected bags, which in turn
                // reloads the list.
                case 1003:
                    ToastUtil.showToast(PacketPrintActivity.this, "打印完成");
                    updatePrintCntByBagNo();
                    break;

                default:
            }

            return true;
        }
    };
    /**
     * Messages posted to this handler are dispatched to mHandlerCallback.
     */
    private Handler mHandler = new WeakRefHandler(mHandlerCallback);

    @Override
    protected int contentViewId() {
        return R.layout.activity_packet_print;
    }

    /**
     * Views must be looked up before listeners and the list are set up, and the adapter must exist
     * before the first download fills the list.
     */
    @Override
    protected void afterView() {
        initView();
        initViewListener();
        initRecyclerView();
        downloadPacketPrint();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", "打印机", getString(R.string.packet_print_title));

        mAllPrintCheck = findViewById(R.id.activity_packet_print_all_check);

        mSwipeRefreshLayout = findViewById(R.id.activity_packet_print_waybill_swipe_recycler_view);
        mPrintRecyclerView = findViewById(R.id.activity_packet_print_waybill_recycler_view);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_packet_print_waybill_execute_btn).setOnClickListener(this);
        mAllPrintCheck.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化 列表
     */
    private void initRecyclerView() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorWhite);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.tv_grey4);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, 400);
        mSwipeRefreshLayout.setProgressViewEndTarget(false, 200);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Select-all is cleared because the reload replaces every bag, and the reloaded
                // bags are not marked as selected by this screen.
                mAllPrintCheck.setChecked(false);
                downloadPacketPrint();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mPrintRecyclerView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.recycler_divider_item_decoration_transparency_1));
        mPrintRecyclerView.addItemDecoration(dividerItemDecoration);
        // Created empty here and only cleared and refilled afterwards, so the adapter always sees
        // the same instance.
        mPacketBagPrintList = new ArrayList<>();

        mPacketPrintAdapter = new PacketPrintAdapter(mPacketBagPrintList);
        mPrintRecyclerView.setAdapter(mPacketPrintAdapter);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; any other view that reaches here is ignored.
        switch (view.getId()) {
            case R.id.top_back_iv:
                finish();
                break;

            case R.id.top_right_tv:
                startBluetoothActivity();
                break;

            case R.id.activity_packet_print_waybill_execute_btn:
                printPage();
                break;

            case R.id.activity_packet_print_all_check:
                checkAll();
                break;
        }
    }

    /**
     * Validates the selection, loads the cached printer and connects. The rest of the print flow
     * continues in mHandlerCallback once the connection result arrives.
     */
    private void printPage() {
        if (null == mPacketBagPrintList || 0 == mPacketBagPrintList.size()) {
            ToastUtil.showToast(this, "暂无要打印包信息");
            return;
        }

        // Counts selected bags; for example 3 selected passes, 0 asks the user to choose, and 21
        // is rejected by the limit below.
        int i = 0;
        for (PacketBagPrint packetBagPrint : mPacketBagPrintList) {
            if (packetBagPrint.getSelectStatus()) {
                i++;
            }
        }

        if (0 == i) {
            ToastUtil.showToast(this, "请选择要打印包信息");
            return;
        }

        if (i > 20) {
            ToastUtil.showToast(this, "每次打印个数不能超过20个");
            return;
        }

        // 获取缓存中打印机的蓝牙模型
        String blueToothMac = SharedPreUtils.getString(this, "blueToothMac", "");
        // An empty or missing preference leaves mBluetoothModel as it was, which is either null or
        // a printer loaded by an earlier call.
        if (!TextUtils.isEmpty(blueToothMac)) {
            mBluetoothModel = JsonUtils.toObject(blueToothMac, BluetoothModel.class);
        }

        // 去连接打印机
        if (null != mBluetoothModel) {
            // The outcome arrives later as code 1000, 1001 or 1002 on mHandler, not as a return
            // value.
            BluetoothUtils.getInstance().connect(mHandler, mBluetoothModel);
        } else {
            // With no known printer, the user is sent to pick one instead of printing; the print
            // is not resumed afterwards.
            startBluetoothActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed printer selection is ignored silently.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Only confirms the selection with a toast; the user has to tap print again, and printPage
        // then reads the printer from the preference.
        if (requestCode == mBluetoothRequest) {
            // 蓝牙连接返回
            ToastUtil.showToast(this, "蓝牙打印设备连接成功");
        }
    }

    /**
     * 进入到蓝牙设置页进行操作
     */
    private void startBluetoothActivity() {
        // The request code lets onActivityResult tell this result apart from others.
        Intent bluetoothIntent = new Intent(this, BluetoothManagerActivity.class);
        startActivityForResult(bluetoothIntent, mBluetoothRequest);
    }

    /**
     * 全选
     */
    private void checkAll() {
        // Copies the checkbox state to every bag, so unchecking it clears all selections as well
        // as setting them.
        boolean allPrintStatus = mAllPrintCheck.isChecked();
        for (PacketBagPrint packetBagPrint : mPacketBagPrintList) {
            packetBagPrint.setSelectStatus(allPrintStatus);
        }
        mPacketPrintAdapter.notifyDataSetChanged();
    }

    /**
     * 打包物品打印数据获取
     */
    private void downloadPacketPrint() {
        // Fetches the bags for this organisation and replaces the whole list. It runs on first
        // show, on swipe refresh and after print counts are uploaded.
        showProgressDialog(getString(R.string.query_data_title));

        String params;
        try {
            // 构造参数
            BagReq bagReq = new BagReq();
            // mOrgCode is inherited, and it is the only filter sent with the request.
            bagReq.setOrgCode(mOrgCode);

            params = JsonUtils.toJson(bagReq);
        } catch (Exception e) {
            // If the request body cannot be built, the spinner and dialog are stopped here,
            // because no callback will ever run to stop them.
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PacketPrintActivity 包打印数据请求，参数异常:%s", e.toString()));
            return;
        }

        // 执行数据请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getPrintPacketList, params, new OkHttpResponseCallback() {
            // On a network or business error the current list is kept unchanged.
            @Override
            public void onFailure(BusinessException businessException) {
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressDialog();
                soundToastError(businessException.getErrMsg());
            }

            // The spinner is stopped before parsing, so it also stops when parsing throws and the
            // catch below runs.
            @Override
            public void onResponse(String s) {
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    hideProgressDialog();

                    // Date fields in the bag records are parsed with this pattern.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<List<PacketBagPrint>>>() {
                    }.getType();
                    ResponseBaseEntity responseBaseEntity = gson.fromJson(s, type);
                    if (responseBaseEntity.isSuccess()) {
                        // The old rows are removed only after the server reports success. A null
                        // result then leaves an empty list rather than the old rows.
                        mPacketBagPrintList.clear();
                        if (null != responseBaseEntity.getResult()) {
                            mPacketBagPrintList.addAll((List<PacketBagPrint>) responseBaseEntity.getResult());
                        }
                        mPacketPrintAdapter.notifyDataSetChanged();
                    } else {
                        String errorMessage = responseBaseEntity.getMsg();
                        // When the server sends no message, the raw response body is shown so the
                        // user still sees something.
                        if (TextUtils.isEmpty(errorMessage) || errorMessage.length() == 0) {
                            errorMessage = s;
                        }
                        soundToastError(errorMessage);
                    }

                } catch (Exception e) {
                    Log.e(String.format("PacketPrintActivity 包打印数据请求数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 根据所选包获取打印CPCL指令并打印
     */
    private void printCntByBagNo() {
        // Builds a request with the printer brand and the currently selected bags, and asks the
        // server for the printer command text. On success that text is sent to the printer, whose
        // completion arrives as code 1003.
        showProgressDialog(getString(R.string.query_data_title));

        String params;
        try {
            BagPrintModel bagPrintModel = new BagPrintModel();
            // Relies on mBluetoothModel set in printPage; a null model throws here and ends in the
            // parameter error branch.
            bagPrintModel.setBrandCode(mBluetoothModel.getDeviceBrand());
            List<PacketBagPrint> packetBagPrintList = new ArrayList<>();
            bagPrintModel.setBagList(packetBagPrintList);
            // Only bags still selected at this moment are sent, so the selection should not change
            // between tapping print and the connection succeeding.
            for (PacketBagPrint packetBagPrint : mPacketBagPrintList) {
                if (packetBagPrint.getSelectStatus()) {
                    packetBagPrintList.add(packetBagPrint);
                }
            }

            params = JsonUtils.toJson(bagPrintModel);
        } catch (Exception e) {
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PacketPrintActivity 进行获取打印CPCL指令数据请求，参数异常:%s", e.toString()));
            return;
        }

        // 执行数据请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getPrintCPCL(), params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                hideProgressDialog();
                soundToastError(businessException.getErrMsg());
            }

            @Override
            public void onResponse(String s) {
                try {
                    hideProgressDialog();

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity responseBaseEntity = gson.fromJson(s, type);
                    if (responseBaseEntity.isSuccess()) {
                        // The result is the full command text for the printer, sent unchanged.
                        String printCpcl = (String) responseBaseEntity.getResult();
                        // A null or empty result skips printing, so no 1003 message follows and no
                        // print count is uploaded.
                        if (!TextUtils.isEmpty(printCpcl)) {
                            // 打印
                            BluetoothUtils.getInstance().printPage(mHandler, printCpcl);
                        } else {
                            ToastUtil.showToast(PacketPrintActivity.this, "未获取到标签打印信息");
                        }
                    } else {
                        String errorMessage = responseBaseEntity.getMsg();
                        if (TextUtils.isEmpty(errorMessage) || errorMessage.length() == 0) {
                            errorMessage = s;
                        }
                        soundToastError(errorMessage);
                    }

                } catch (Exception e) {
                    Log.e(String.format("PacketPrintActivity 进行获取打印CPCL指令数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }

    /**
     * 包打印次数进行更新
     */
    private void updatePrintCntByBagNo() {
        // Reports each selected bag as printed and, on success, reloads the list so the updated
        // bags are shown.
        showProgressDialog(getString(R.string.upload_data_title));

        String params;
        try {
            // 构造参数
            List<Map<String, String>> requestList = new ArrayList<>();
            // The body is a JSON array of one object per selected bag; for example, two selected
            // bags give [{"bagNo":"A"},{"bagNo":"B"}]. Selection is read now, when the print
            // finished, not from the set sent to the printer.
            for (PacketBagPrint packetBagPrint : mPacketBagPrintList) {
                if (packetBagPrint.getSelectStatus()) {
                    Map<String, String> requestMap = new HashMap<>();
                    requestMap.put("bagNo", packetBagPrint.getBagNo());
                    requestList.add(requestMap);
                }
            }

            // Map values are plain bag numbers, so a bag with a null number still produces an
            // entry in the array.
            params = JsonUtils.toJson(requestList);
        } catch (Exception e) {
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressDialog();
            soundToastError("参数异常，请重试");
            Log.e(String.format("PacketPrintActivity 包打印次数更新数据请求，参数异常:%s", e.toString()));
            return;
        }

        // 执行数据请求
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadPrintCntByBagNo, params, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException businessException) {
                hideProgressDialog();
                soundToastError(businessException.getErrMsg());
            }

            @Override
            public void onResponse(String s) {
                try {
                    hideProgressDialog();

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity responseBaseEntity = gson.fromJson(s, type);
                    if (responseBaseEntity.isSuccess()) {
                        // The reload replaces every bag, so the selection made for this print is
                        // cleared along with it.
                        downloadPacketPrint();
                    } else {
                        String errorMessage = responseBaseEntity.getMsg();
                        if (TextUtils.isEmpty(errorMessage) || errorMessage.length() == 0) {
                            errorMessage = s;
                        }
                        soundToastError(errorMessage);
                    }

                } catch (Exception e) {
                    Log.e(String.format("PacketPrintActivity 包打印次数更新数据请求，数据解析失败:%s", e.getMessage()));
                    soundToastError("系统异常，请重试或联系管理员");
                }
            }
        });
    }
}
