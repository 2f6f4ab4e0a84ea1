/*
 * Runs a packing screen where a handheld scanner first selects a bag and then adds child waybill
 * codes to it, one at a time, through a chain of online checks. A bag code goes through
 * queryPacketInfo and checkPacketInfo to set mCurrentPacketBag. A child code goes through
 * queryWayBill (only when its parent waybill is not yet cached), queryStockWayBillSubExist,
 * checkWaybill, checkWaybillInBag and bindingWaybill2Bag, and each step starts the next one from
 * inside its network callback. The static BusinessArrayList.mPacketScanSequenceList backs the list
 * adapter and is read again when the repeal-scan page returns. The inherited isScan flag is
 * cleared when a scan starts and is set back when a path ends or its dialog is closed, so only one
 * scan is handled at a time.
 */
package com.valretro.pdaunity.activity.packet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.packet.adapter.PacketHewbAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.enums.PacketBagState;
import com.valretro.pdaunity.model.enums.ProductType;
import com.valretro.pdaunity.model.packet.PacketBagModel;
import com.valretro.pdaunity.model.req.BagReq;
import com.valretro.pdaunity.model.req.LoadBagReq;
import com.valretro.pdaunity.model.req.OnlineWaybillStockReq;
import com.valretro.pdaunity.model.req.OnlineWaybillSubStockReq;
import com.valretro.pdaunity.model.req.UnloadBagReq;
import com.valretro.pdaunity.model.resp.WaybillSubStockResp;
import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * класс: LoadPacketActivity
 * описание: Отдельная загрузка в пакет
 *           Сканирование пакета и дочерних накладных, онлайн-проверки, отмена сканирования, распаковка
 */
public class LoadPacketActivity extends BaseActivity implements  View.OnClickListener {

    //Информация об упаковочном мешке
    EditText mPacketNoEt;
    //Следующая станция
    TextView mNextStationTv;
    //Пункт назначения
    TextView mDestinationStationTv;
    //Тип упаковки
    TextView mPacketType;
    //Количество сканирований
    TextView mScanNumTv;
    /**
     * Shows the child codes held in BusinessArrayList.mPacketScanSequenceList. Any change to that
     * list must be followed by notifyDataSetChanged, as showPacketBagInfo and resetRecyclerView
     * do.
     */
    RecyclerView mRecyclerView;
    //Код запроса страницы отмены сканирования
    private int mRepealScan = 1001;

    /**
     * Built once in initRecyclerView around the shared static list, so adding to or clearing that
     * list anywhere in this class changes what it shows after a notify.
     */
    private PacketHewbAdapter mPacketHewbAdapter = null;
    //Диалог распаковки
    private CustomCargoDialog mUnPatchetDialog;
    //Онлайн-запрос накладной
    private int mOnlineQueryWaybill = 15;
    //Диалог превышения максимального количества в пакете
    private int mPacketMaxTotal = 16;
    //Диалог о завершении упаковки
    private int mFinishPacket = 17;

    //Текущая информация о сумке
    private PacketBagModel mCurrentPacketBag;

    /**
     * Caches parent waybill details by the waybill number from the server reply, filled by
     * queryWayBill. onScan skips the waybill lookup when a child's parent is already a key here,
     * and queryStockWayBillSubExist reads the model back for checkWaybill. It is emptied by
     * resetRecyclerView.
     */
    private Map<String,WaybillModel> mWaybillMap = null;

    /**
     * Holds the distinct parent waybill numbers of the children already in the bag.
     * checkWaybillInBag compares a new child's parent against it to decide whether to ask about
     * finishing the bag. It is refilled when a bag in progress is loaded, after each bind and
     * after the repeal page returns.
     */
    private Set<String> mWaybillSet = null;


    @Override
    protected int contentViewId() {
        return R.layout.activity_load_packet;
    }

    @Override
    protected void afterView() {
        // The order matters: initView must find the RecyclerView before initRecyclerView uses it,
        // and the adapter wraps the list that initParam has just cleared.
        initParam();
        initView();
        initViewListener();
        initRecyclerView();
    }

    private void initParam() {
        // The scan list is static and outlives this activity, so it is cleared here to start every
        // visit to this screen empty.
        BusinessArrayList.mPacketScanSequenceList.clear();
        mWaybillMap = new HashMap<>();
        mWaybillSet = new HashSet<>();
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE,
                null, getString(R.string.repeal_scan), getString(R.string.packet_load_title));

        mPacketNoEt = (EditText) findViewById(R.id.activity_load_packet_no_et);
        mNextStationTv = (TextView) findViewById(R.id.activity_load_packet_next_station_tv);
        mDestinationStationTv = (TextView) findViewById(R.id.activity_load_packet_destination_station_tv);
        mPacketType = (TextView) findViewById(R.id.activity_load_packet_type_tv);
        mScanNumTv = (TextView) findViewById(R.id.activity_load_packet_scan_num_tv);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_load_packet_recycler_view);
    }

    private void initViewListener() {
        // The back icon and the right-hand title text come from the base class and both route to
        // onClick below, where the right text opens the repeal-scan page.
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        findViewById(R.id.activity_load_packet_confirm_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_packet_execute_btn).setOnClickListener(this);
        findViewById(R.id.activity_load_packet_leave_out_scan_btn).setOnClickListener(this);

    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        Drawable drawable = getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2);
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Gives the adapter the shared scan list, which the rest of the screen edits in place and
        // then notifies.
        mPacketHewbAdapter = new PacketHewbAdapter(BusinessArrayList.mPacketScanSequenceList);
        mRecyclerView.setAdapter(mPacketHewbAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back_iv:
                finish();
                break;

            //Кнопка отмены
            case R.id.top_right_tv:
                startRepealScan();
                break;
            //Подтвердить введённый номер
            case R.id.activity_load_packet_confirm_btn:
                // Manual entry follows the same path as a hardware scan. It is ignored while
                // isScan is false, meaning an earlier scan is still being checked or a dialog is
                // waiting.
                if (isScan){
                    onScan(mPacketNoEt.getText().toString());
                }
                break;
                //Завершить упаковку
            case R.id.activity_load_packet_execute_btn:
                // Direct request to finish the bag. The same method also runs when the user
                // confirms the waybill-changed dialog raised by checkWaybillInBag.
                finishSetPackage();
                break;
                //Сканирование пропущенных
            case R.id.activity_load_packet_leave_out_scan_btn:
                leakyScan();
                break;
            default:
                break;
        }
    }

    /**
     * Страница сканирования пропущенных
     */
    private void leakyScan() {
        // The missed-scan page needs a bag, so it refuses to open until a bag scan has set
        // mCurrentPacketBag. The bag is passed as the "packetBag" extra, and no result is expected
        // back, unlike the repeal page.
        if (mCurrentPacketBag == null){
            ToastUtil.showToast(this,"\u8bf7\u626b\u63cf\u6216\u8f93\u5165\u5305\u4fe1\u606f");
            return;
        }
        Intent intent = new Intent(this,PacketLeakyScanActivity.class);
        intent.putExtra("packetBag",mCurrentPacketBag);
        startActivity(intent);
    }


    @Override
    protected void onScan(String data) {
        // After the base class has seen the data, isScan is cleared so further scans are ignored.
        // Each branch below either sets it back at once on a rejection or hands off to a network
        // call whose callbacks set it back.
        super.onScan(data);
        isScan = false;
        // A bag code is accepted only while no bag is open. Switching bags needs the current one
        // finished first, because that is what sets mCurrentPacketBag back to null.
        if (RegexTool.isCollectBag(data)){
            if (mCurrentPacketBag != null) {
                soundToastError("\u8bf7\u7ee7\u7eed\u96c6\u5305");
                isScan = true;
                return;
            }
            queryPacketInfo(data);
        }else if (RegexTool.isSonBill(data,this)) {
            // Child codes are refused until a bag is open, because every later step reads
            // mCurrentPacketBag.
            if (mCurrentPacketBag == null) {
                soundToastError("\u8bf7\u5148\u626b\u63cf\u5305\u53f7");
                isScan = true;
                return;
            }
            //Дешифровать, если это зашифровано, иначе вернет сам номер
            String sonBillNo = VerifyBarCodeUtils.getScanNoDecrypt(data);
            //Дочерняя накладная уже в пакете, запрос в сеть не нужен
            if (BusinessArrayList.mPacketScanSequenceList.contains(sonBillNo)){
                soundToastError("\u6b64\u5355\u5df2\u5728\u5305\u4e2d\uff0c\u8bf7\u52ff\u91cd\u590d\u626b\u63cf");
                isScan = true;
                return;
            }
            // The limit compares the local list size with the bag maximum. With a maximum of 30
            // and 30 children listed, the 31st scan stops here. isScan stays false and comes back
            // only through dialogOnclick(int) with mPacketMaxTotal, so the user must close the
            // dialog before scanning again.
            if (BusinessArrayList.mPacketScanSequenceList.size() >= mCurrentPacketBag.getMaxBagNum()) {
                CustomDialog.showDialogDiyMessage(String.format("\u8d85\u8fc7\u96c6\u5305\u4e0a\u9650:%s\uff0c\u4e0d\u80fd\u7ee7\u7eed\u96c6\u5305",mCurrentPacketBag.getMaxBagNum() + "\u4e2a"), getString(R.string.rational_btn), this,
                        mPacketMaxTotal);
                soundToastError(null);
                return;
            }
            //Номер накладной, извлеченный из штрихкода дочернего счета
            String scanWaybillNo = VerifyBarCodeUtils.getWaybillNo(sonBillNo);
            //Накладная уже запрошена ранее
            if (mWaybillMap.containsKey(scanWaybillNo)) {
                //Запрос, существует ли подинвойс
                queryStockWayBillSubExist(sonBillNo,data);
            } else {
                //Пробиваем онлайн
                queryWayBill(sonBillNo,data);
            }

        }else {
            // Anything that is neither a bag code nor a child code is rejected on the spot and
            // scanning resumes.
            soundToastError("\u8bf7\u8f93\u5165\u6216\u626b\u63cf\u6b63\u786e\u7684\u5305\u53f7/\u5b50\u5355\u53f7");
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int dialog) {
        // Only the over-limit dialog is handled here. Closing it is what re-enables scanning after
        // onScan or bindingWaybill2Bag stopped at the limit.
        if (dialog == mPacketMaxTotal){
            isScan = true;
        }
    }

    @Override
    public void dialogOnclick(int dialog,  Object object) {
        super.dialogOnclick(dialog,object);
        // For mFinishPacket, the confirm button means ending the bag after the waybill changed.
        // The child that raised the dialog is not bound, and the bag is finished and the screen
        // reset.
        if (dialog == mFinishPacket){
            //Завершить упаковку
            finishSetPackage();
        }
    }

    @Override
    public void dialogCancel(int dialog, Object object) {
        super.dialogCancel(dialog, object);
        // Declining the same dialog keeps the bag open and binds the child anyway, using the
        // WaybillModel attached when checkWaybillInBag showed the dialog.
        if (dialog == mFinishPacket){
            bindingWaybill2Bag((WaybillModel) object);
        }
    }

    /**
     * Открыть страницу отмены сканирования
     */
    private void startRepealScan() {

        // Like the missed-scan page, the repeal page needs an open bag.
        if (mCurrentPacketBag == null){
            ToastUtil.showToast(this,"\u8bf7\u626b\u63cf\u6216\u8f93\u5165\u5305\u4fe1\u606f");
            return;
        }
        // Started for a result so that onActivityResult can rebuild the waybill set from the
        // shared list once this page closes.
        Intent intent = new Intent(this,RepealPacketScanActivity.class);
        intent.putExtra("packetBag",mCurrentPacketBag);
        startActivityForResult(intent,mRepealScan);
    }


    /**
     * Онлайн-запрос информации о пакете
     * @param packetNo
     */
    private void queryPacketInfo(String packetNo) {
        // The shared list is emptied before the request so that checkPacketInfo can refill it from
        // the server's child list without doubling entries. onActivityResult also calls this
        // method to reload a bag whose list has become empty.
        showProgressDialog(getString(R.string.query_data_title));
        String json = null;
        try {
            //сначала очистить список перед поиском
            BusinessArrayList.mPacketScanSequenceList.clear();
            mPacketHewbAdapter.notifyDataSetChanged();
            BagReq bagReq = new BagReq();
            bagReq.setBagNo(packetNo);
            json = JsonUtils.toJson(bagReq);
        }catch (Exception e){
            isScan = true;
            hideProgressDialog();
            soundToastError("\u53c2\u6570\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
            Log.e(String.format("LoadPacketActivity \u5355\u72ec\u96c6\u5305 \u6570\u636e\u8bf7\u6c42\uff0c\u53c2\u6570\u5f02\u5e38:%s",e.toString()));
            return;
        }

        // Posts the bag number to the bag lookup. onFailure and the finally block below both
        // restore isScan and hide the progress dialog, so the screen is usable again whatever the
        // answer.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagInWaybillNoList, json,new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Dates in the reply are parsed with a minute-precision pattern. Every
                    // callback in this class builds the same Gson setup.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PacketBagModel> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                    }.getType());

                    if (responseBaseEntity.isSuccess()) {
                        PacketBagModel packetBagModel = responseBaseEntity.getResult();
                        // Only a successful reply reaches checkPacketInfo. The finally block
                        // re-enables scanning whether that method accepted or rejected the bag.
                        checkPacketInfo(packetBagModel);
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        // When the server sends no message, the raw reply text is shown instead.
                        // The other callbacks in this class use the same fallback.
                        if (msg == null || msg.length() == 0){
                            msg = response;
                        }
                        soundToastError(msg);
                    }

                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  \u5355\u72ec\u96c6\u5305\u6839\u636e\u5305\u53f7\u5728\u7ebf\u83b7\u53d6\u5305\u4fe1\u606f\uff0c\u6570\u636e\u89e3\u6790\u5931\u8d25:%s", e.getMessage()));
                    soundToastError("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u7ba1\u7406\u5458");
                } finally {
                    isScan  = true;
                    hideProgressDialog();
                }

            }
        });
    }

    /**
     * Проверить пакет
     * @param packetBagModel
     */
    private void checkPacketInfo(PacketBagModel packetBagModel) {

        // A bag must have been created at the operator's own organisation (mOrgCode) and must be
        // neither finished nor unpacked. The status then picks how packing starts. A status
        // matching none of the four checked values leaves mCurrentPacketBag unchanged and shows
        // nothing.
        if (!mOrgCode.equals(packetBagModel.getCreatedOrgCode())){
            soundToastError(String.format("\u5f53\u524d\u5206\u62e8\u548c\u5305\u53f7:%s\u7684\u5efa\u5305\u5206\u62e8\u4e0d\u76f8\u540c\uff0c\u4e0d\u53ef\u96c6\u5305",packetBagModel.getBagNo()));
            return;
        }
        if (PacketBagState.PACK_FINISH.getStatus() == packetBagModel.getBagStatus()){
            soundToastError("\u5f53\u524d\u5305\u5df2\u96c6\u5305\u5b8c\u6210\uff0c\u4e0d\u53ef\u96c6\u5305");
            return;
        }
        if (PacketBagState.UN_PACK.getStatus() == packetBagModel.getBagStatus()){
            soundToastError("\u5f53\u524d\u5305\u5df2\u62c6\u5305\uff0c\u4e0d\u53ef\u4f7f\u7528");
            return;
        }

        if (PacketBagState.PACK.getStatus() == packetBagModel.getBagStatus()){
            soundToastSucceed("\u8bf7\u5f00\u59cb\u96c6\u5305");
            // A bag that has only been created gets a fresh model carrying just its number and
            // maximum count. Stations, status and temperature range stay empty until the first
            // successful bind, when refreshScanRecyclerView copies them from the server reply.
            mCurrentPacketBag = new PacketBagModel();
            mCurrentPacketBag.setBagNo(packetBagModel.getBagNo());
            mCurrentPacketBag.setBagType(0);
            mCurrentPacketBag.setBagType(-1);
            //Максимальное количество упаковок
            mCurrentPacketBag.setMaxBagNum(packetBagModel.getMaxBagNum());
            showPacketBagInfo();
        }else if (PacketBagState.PACKING.getStatus() == packetBagModel.getBagStatus()){
            soundToastSucceed("\u8bf7\u7ee7\u7eed\u96c6\u5305");
            // A bag in progress is used exactly as returned. Its child codes go into the shared
            // list and their parent waybill numbers into mWaybillSet, so the duplicate check in
            // onScan and the waybill-change prompt already know about them.
            mCurrentPacketBag = packetBagModel;

            List<String> hewbNos = packetBagModel.getHewbNos();
            if (hewbNos != null && hewbNos.size() > 0){
                BusinessArrayList.mPacketScanSequenceList.addAll(hewbNos);
                for (String hewb : hewbNos) {
                    String waybillNo = VerifyBarCodeUtils.getWaybillNo(hewb);
                    if (!mWaybillSet.contains(waybillNo)){
                        mWaybillSet.add(waybillNo);
                    }
                }
            }
            showPacketBagInfo();

        }

    }

    /**
     * обновить информацию о посылках
     */
    private void showPacketBagInfo(){
        // The count and the list always follow the shared list. The station and type fields are
        // written only when the bag is in progress and both station names are present, and are
        // otherwise left as they were.
        int size = BusinessArrayList.mPacketScanSequenceList.size();
        mScanNumTv.setText(String.valueOf(size));
        mPacketHewbAdapter.notifyDataSetChanged();

        mPacketNoEt.setText(mCurrentPacketBag.getBagNo());
        if (PacketBagState.PACKING.getStatus() == mCurrentPacketBag.getBagStatus()){
            if (!TextUtils.isEmpty(mCurrentPacketBag.getNextOrgName()) && !TextUtils.isEmpty(mCurrentPacketBag.getDispOrgName())){
                mNextStationTv.setText(mCurrentPacketBag.getNextOrgName());
                mDestinationStationTv.setText(mCurrentPacketBag.getDispOrgName());
                mPacketType.setText(Common.getPacketTypeNameByValue(mCurrentPacketBag.getBagType()));
            }
        }
    }

    /**
     * Онлайн-запрос информации о накладной
     * @param subOrderNoStr
     * @param scanData Исходные данные сканирования
     */
    private void queryWayBill(String subOrderNoStr,String scanData) {
        showProgressDialog(getString(R.string.query_data_title));

        // The request sends the scanned child code itself as the waybill number, together with the
        // current organisation.
        OnlineWaybillStockReq onlineWaybillStockReq  = new OnlineWaybillStockReq();
        onlineWaybillStockReq.setWaybillNo(subOrderNoStr);
        //включать ли транзитные накладные
        onlineWaybillStockReq.setIsContainsTransit("0");
        onlineWaybillStockReq.setOrgCode(mOrgCode);
        onlineWaybillStockReq.setQueryType("1");
        String json = JsonUtils.toJson(onlineWaybillStockReq);

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getStockWaybillInfo, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {

                    // The progress dialog is hidden here because queryStockWayBillSubExist shows
                    // its own when the chain continues.
                    hideProgressDialog();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<WaybillModel> waybillBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<WaybillModel>>() {
                    }.getType());

                    if (waybillBaseEntity.isSuccess()) {
                        WaybillModel waybillModel = waybillBaseEntity.getResult();
                        // The cache key is the waybill number from the reply.
                        // queryStockWayBillSubExist later looks it up with the parent number
                        // derived from the child code, so the two must match for checkWaybill to
                        // receive a model instead of null.
                        mWaybillMap.put(waybillModel.getWaybillNo(),waybillModel);
                        // isScan is left false on this path because the next step takes over
                        // restoring it.
                        queryStockWayBillSubExist(subOrderNoStr,scanData);
                    } else {
                        String msg = waybillBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0){
                            msg = response;
                        }
                        isScan = true;
                        soundToastError(msg);
                    }

                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  \u5728\u7ebf\u67e5\u8be2\u8fd0\u5355\u4fe1\u606f\uff0c\u6570\u636e\u89e3\u6790\u5931\u8d25:%s", e.getMessage()));
                    soundToastError("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u7ba1\u7406\u5458");
                    isScan = true;
                }

            }
        });
    }


    /**
     * Проверить, существует ли дочерняя накладная и есть ли она на складе текущей станции, и если да, перейти к следующему шагу
     */
    private void queryStockWayBillSubExist(String subWaybillNo,String scanData){
        String json = null;
        try {
            // Asks whether this one child exists and is in stock at the current organisation. It
            // is reached straight from onScan when the parent waybill is cached, or after
            // queryWayBill. If building the request throws, the error is only logged and scanning
            // is re-enabled with no message to the user.
            showProgressDialog(getString(R.string.query_data_title));
            List<String> subWaybillList = new ArrayList<>();
            subWaybillList.add(subWaybillNo);
            OnlineWaybillSubStockReq onlineWaybillSubStockReq = new OnlineWaybillSubStockReq();
            onlineWaybillSubStockReq.setCurrentOrgCode(mOrgCode);
            onlineWaybillSubStockReq.setSubWaybillNoList(subWaybillList);
            json = JsonUtils.toJson(onlineWaybillSubStockReq);

        } catch (Exception e) {
            Log.e(String.format("LoadPacketActivity \u6821\u9a8c\u5b50\u5355\u662f\u5426\u5b58\u5728\u5f02\u5e38:%s", ExceptionMessageUtils.errorTrackSpace(e)));
            isScan = true;
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryStockWaybill, json,new OkHttpResponseCallback() {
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
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<WaybillSubStockResp>> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<List<WaybillSubStockResp>>>() {
                    }.getType());

                    if (responseBaseEntity.isSuccess()) {

                        List<WaybillSubStockResp> subStockBaseList = responseBaseEntity.getResult();
                        // An empty or missing result means the server does not know this child.
                        // Otherwise only the first entry is read, since the request holds a single
                        // number.
                        if (subStockBaseList == null || subStockBaseList.size() == 0){
                            isScan  = true;
                            soundToastError(String.format("\u6682\u65e0\u67e5\u8be2\u5230%s\u5b50\u5355\u4fe1\u606f,\u8bf7\u786e\u8ba4\u6b64\u5b50\u5355\u662f\u5426\u5b58\u5728",subWaybillNo));
                            return;
                        }

                        WaybillSubStockResp subStockBase = subStockBaseList.get(0);
                        //Хранится ли в текущей организации
                        if (!subStockBase.isHaveStockFlag()) {
                            isScan = true;
                            soundToastError(String.format("%s \u5b50\u5355\u7684\u5e93\u5b58\u4e0d\u5728\u672c\u64cd\u4f5c\u7ad9\u70b9",subWaybillNo));
                            return;
                        }
                        // The child code is taken from the reply rather than from the scan, and
                        // its parent number is derived again to read mWaybillMap. A blank code in
                        // the reply ends the scan with the not-found message.
                        String subWaybillNoStr = subStockBase.getSubWaybillNo();

                        //Номер основной накладной из номера дочерней
                        String parentWaybillStr = null;
                        if (!TextUtils.isEmpty(subWaybillNoStr)){
                            parentWaybillStr = VerifyBarCodeUtils.getWaybillNo(subWaybillNoStr);
                        }

                        if (TextUtils.isEmpty(parentWaybillStr)){
                            isScan = true;
                            soundToastError(String.format("\u6682\u65e0\u67e5\u8be2\u5230%s\u5b50\u5355\u4fe1\u606f,\u8bf7\u786e\u8ba4\u6b64\u5b50\u5355\u662f\u5426\u5b58\u5728",subWaybillNoStr));
                            return;
                        }
                        // The cache has no entry when the reply's parent differs from the key
                        // stored by queryWayBill. checkWaybill handles the resulting null by
                        // rejecting the scan.
                        WaybillModel waybillModel = mWaybillMap.get(parentWaybillStr);
                        checkWaybill(waybillModel,subWaybillNoStr,scanData);

                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0){
                            msg = response;
                        }
                        isScan = true;
                        soundToastError(msg);
                    }

                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity \u6821\u9a8c\u5b50\u5355\u662f\u5426\u5b58\u5728\uff0c\u6570\u636e\u89e3\u6790\u5931\u8d25:%s", e.getMessage()));
                    soundToastError("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u7ba1\u7406\u5458");
                    isScan = true;
                }

            }
        });
    }


    /**
     * Проверить накладную
     * @param waybillModel
     */
    private void checkWaybill(WaybillModel waybillModel,String subWaybillNo,String scanData) {
        if (waybillModel != null && waybillModel.getWaybillNo() != null) {
            //установить дочерний счет выверки
            waybillModel.setSubWaybillNo(subWaybillNo);
            // The child code and raw scan text are stored on the cached model, which
            // bindingWaybill2Bag reads later. The model is shared through mWaybillMap, so a scan
            // of a sibling child overwrites both fields.
            waybillModel.setScanData(scanData);
            //Звуковой сигнал по температурному режиму
            soundToneByProduct(waybillModel.getTemperatureRangeCode());
            waybillModel.getNextOrgCode();

            // A bag gets its temperature range only after its first bind. The first child of a new
            // bag therefore passes this check, and later children must match the range exactly.
            if (!TextUtils.isEmpty(mCurrentPacketBag.getTemperatureRangeCode()) && !mCurrentPacketBag.getTemperatureRangeCode().equals(waybillModel.getTemperatureRangeCode())) {
                isScan = true;
                soundToastError("\u5f53\u524d\u5b50\u5355\u6e29\u5c42\u4e0e\u5305\u6e29\u5c42\u4e0d\u76f8\u540c\uff0c\u4e0d\u53ef\u96c6\u5165\u5305\u5185");
                return;
            }

            //Возвратный документ в пакет не допускается
            if (ProductType.PRODUCT_TYPE_RETURN.getCode().equals(waybillModel.getProductTypeCode())){
                isScan = true;
                soundToastError("\u56de\u5355\u4e0d\u53ef\u96c6\u5165\u5305\u5185");
                return;
            }
            String json = null;
            try {
                // Before binding, the server is asked which bag, if any, already holds this child.
                showProgressDialog(getString(R.string.query_data_title));
                //определить, находится ли дочерний счет в пакете
                BagReq bagReq = new BagReq();
                bagReq.setHewbNo(subWaybillNo);
                json = JsonUtils.toJson(bagReq);
            } catch (Exception e) {
                isScan = true;
                hideProgressDialog();
                soundToastError("\u53c2\u6570\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                Log.e(String.format("LoadPacketActivity \u5355\u72ec\u96c6\u5305 \u6839\u636e\u67e5\u8be2\u5b50\u5355\u662f\u5426\u5728\u5305\u4e2d \u6570\u636e\u8bf7\u6c42\uff0c\u53c2\u6570\u5f02\u5e38:%s", e.toString()));

                return;
            }

            OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getBagNoByHewbNo, json,new OkHttpResponseCallback() {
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

                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        ResponseBaseEntity<PacketBagModel> packetBagBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                        }.getType());

                        if (packetBagBaseEntity.isSuccess()) {
                            // The result may be null when the child is in no bag.
                            // checkWaybillInBag treats that the same as an unpacked or unstarted
                            // bag.
                            PacketBagModel packetBagModel = packetBagBaseEntity.getResult();
                            //Проверить, в каком пакете дочерняя накладная
                            checkWaybillInBag(packetBagModel,waybillModel);
                        } else {
                            String msg = packetBagBaseEntity.getMsg();
                            if (msg == null || msg.length() == 0){
                                msg = response;
                            }
                            isScan = true;
                            soundToastError(msg);
                        }

                    } catch (Exception e) {
                        Log.e(String.format("LoadPacketActivity  \u5355\u72ec\u96c6\u5305 \u6839\u636e\u67e5\u8be2\u5b50\u5355\u662f\u5426\u5728\u5305\u4e2d\uff0c\u6570\u636e\u89e3\u6790\u5931\u8d25:%s", e.getMessage()));
                        soundToastError("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u7ba1\u7406\u5458");
                        isScan = true;
                    }

                }
            });
        } else {
            isScan = true;
            soundToastError("\u672a\u67e5\u8be2\u5230\u6b64\u5355\u4fe1\u606f,\u8bf7\u786e\u8ba4\u5355\u53f7\u662f\u5426\u662f\u4e2d\u901a\u51b7\u94fe\u5b50\u5355\u53f7");
        }
    }

    /**
     * Проверка, находится ли дочерняя накладная в пакете
     * @param packetBagModel
     * @param waybillModel
     */
    private void checkWaybillInBag(PacketBagModel packetBagModel, WaybillModel waybillModel) {
        //Не в пакете, пакет распакован или не начат
        if (packetBagModel==null || PacketBagState.UN_PACK.getStatus() == packetBagModel.getBagStatus() || PacketBagState.PACK.getStatus() == packetBagModel.getBagStatus()){
            // The child is free to bind. If the bag already holds children of other waybills and
            // this child's waybill is new to it, the user is asked whether to finish the bag, and
            // the model travels with the dialog for dialogCancel. Example: with the set {A}, a
            // child of B raises the dialog, while another child of A binds at once. With an empty
            // set, as for the first child, there is no prompt.
            String waybillNo = waybillModel.getWaybillNo();
            if (mWaybillSet.size() > 0  && !mWaybillSet.contains(waybillNo)){
                isScan = false;
                CustomDialog.showDialogDiyTwoMessage("\u626b\u63cf\u8fd0\u5355\u53d1\u751f\u53d8\u66f4\uff0c\u662f\u5426\u7ed3\u675f\u96c6\u5305?", getString(R.string.yes_title),getString(R.string.no_title), this,
                        mFinishPacket,waybillModel);
            }else {
                bindingWaybill2Bag(waybillModel);
            }
        }else if (PacketBagState.PACK_FINISH.getStatus() == packetBagModel.getBagStatus()){
            //Пакет уже собран, предложить распаковку
            showUnPacket(packetBagModel);

        }else if (PacketBagState.PACKING.getStatus() == packetBagModel.getBagStatus()){
            // A child in a bag still being packed cannot be moved. This path uses
            // ToastUtil.showToast rather than soundToastError and re-enables scanning straight
            // away.
            ToastUtil.showToast(this,String.format("\u5f53\u524d\u5b50\u5355\u5728\u96c6\u5305\u4e2d\uff0c\u5305\u53f7\uff1a%s \u4e0d\u53ef\u518d\u6b21\u96c6\u5305",packetBagModel.getBagNo()));
            isScan = true;
        }
    }

    /**
     * Показать окно распаковки
     * @param
     */
    private void showUnPacket(PacketBagModel packetBagModel ) {
        // isScan stays false while this dialog is open. Each of its three controls decides what
        // happens next.
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_un_packet_layout, null, false);
        //отказаться
        ImageView cancelIv = dialog.findViewById(R.id.dialog_un_packet_layout_cancel_iv);
        TextView titleTv = dialog.findViewById(R.id.dialog_un_packet_layout_title_tv);
        TextView messageTv = dialog.findViewById(R.id.dialog_un_packet_layout_message_tv);
        Button noBtn = dialog.findViewById(R.id.dialog_un_packet_layout_no_btn);
        Button yesBtn = dialog.findViewById(R.id.dialog_un_packet_layout_yes_btn);

        DisplayMetrics dm = getResources().getDisplayMetrics();// параметры экрана
        // The dialog is sized from the screen: 80% of the width and 40% of the height. On a 720 by
        // 1280 screen that gives 576 by 512 pixels.
        int defaultWidth = (int) (dm.widthPixels * 0.8);
        int defaultHeight = (int) (dm.heightPixels * 0.4);
        mUnPatchetDialog = new CustomCargoDialog(this, defaultWidth, defaultHeight, dialog,
                R.style.DialogTheme, 0x0001);
        // setCancelable(false) keeps the dialog open until one of its own controls is used, so
        // isScan is always restored through them.
        mUnPatchetDialog.setCancelable(false);
        mUnPatchetDialog.show();

        titleTv.setText("\u6e29\u99a8\u63d0\u793a");
        messageTv.setText(String.format("\u5f53\u524d\u5b50\u5355\u5b58\u5728%s\u5305\u5185\uff0c\u662f\u5426\u62c6\u5305",packetBagModel.getBagNo()));

        cancelIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The close icon and the no button both just close the dialog and re-enable
                // scanning. The child is not bound.
                mUnPatchetDialog.dismiss();
                mUnPatchetDialog = null;
                isScan = true;
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mUnPatchetDialog.dismiss();
                mUnPatchetDialog = null;
                isScan = true;
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Yes starts the unpack request, which keeps isScan false until its reply, and the
                // dialog closes at once. After a successful unpack the child is not bound
                // automatically. Scanning it again finds its old bag unpacked, so it can then be
                // bound to the current bag.
                unPacketBag(packetBagModel);
                mUnPatchetDialog.dismiss();
                mUnPatchetDialog = null;
            }
        });
    }


    /**
     * Привязка дочерней накладной к пакету
     * @param waybillModel
     */
    private void bindingWaybill2Bag(WaybillModel waybillModel) {
        String json = null;
        try {
            // Sends the current bag's number, status and type with the child code, operator,
            // organisation, device serial, server time and raw scan text. For a bag opened by
            // checkPacketInfo, status and type are still the values set there. The reply supplies
            // the server's values.
            showProgressDialog(getString(R.string.upload_data_title));
            LoadBagReq loadBagReq = new LoadBagReq();
            loadBagReq.setBagNo(mCurrentPacketBag.getBagNo());
            //загрузка дочерней накладной
            loadBagReq.setHewbNo(waybillModel.getSubWaybillNo());
            loadBagReq.setSetByName(mLoginName);
            loadBagReq.setSetByOrgCode(mOrgCode);
            loadBagReq.setSetByOrgName(mOrgName);
            loadBagReq.setSetStartTime(SystemClockUtils.getInstance().getServerTime());
            loadBagReq.setSnCode(mMobileSN);
            loadBagReq.setBagStatus(mCurrentPacketBag.getBagStatus());
            loadBagReq.setBagType(mCurrentPacketBag.getBagType());
            loadBagReq.setScanData(waybillModel.getScanData());
            json = JsonUtils.toJson(loadBagReq);

        } catch (Exception e) {
            isScan = true;
            soundToastError("\u53c2\u6570\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
            Log.e(String.format("LoadPacketActivity \u5355\u72ec\u96c6\u5305 \u8fdb\u884c\u96c6\u5305\u6570\u636e\u8bf7\u6c42\uff0c\u53c2\u6570\u5f02\u5e38:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadBagDetail, json,new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan  = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<PacketBagModel> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<PacketBagModel>>() {
                    }.getType());

                    if (responseBaseEntity.isSuccess()) {
                        // On success the child is added to the list through
                        // refreshScanRecyclerView, using the bag data from the reply.
                        isScan = true;
                        refreshScanRecyclerView(waybillModel.getSubWaybillNo(),responseBaseEntity.getResult());
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0){
                            msg = response;
                        }
                        // A rejection is told apart by its text. Only a message containing the
                        // substring checked here becomes the over-limit dialog, which leaves
                        // isScan false until the dialog is closed. Any other message is shown and
                        // scanning resumes.
                        if (mCurrentPacketBag==null || TextUtils.isEmpty(msg) || !msg.contains("\u5305\u5185\u5b50\u5355\u6570\u5df2\u8d85\u8fc7")){
                            soundToastError(msg);
                            isScan = true;
                            return;
                        }
                        String message = String.format("\u8d85\u8fc7\u96c6\u5305\u4e0a\u9650:%s\uff0c\u4e0d\u80fd\u7ee7\u7eed\u96c6\u5305",mCurrentPacketBag.getMaxBagNum() + "\u4e2a");
                        CustomDialog.showDialogDiyMessage(message, getString(R.string.rational_btn), LoadPacketActivity.this, mPacketMaxTotal);
                        soundToastError(null);
                    }

                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  \u5355\u72ec\u96c6\u5305 \u8fdb\u884c\u96c6\u5305\u6570\u636e\u8bf7\u6c42 \uff0c\u6570\u636e\u89e3\u6790\u5931\u8d25:%s", e.getMessage()));
                    soundToastError("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u7ba1\u7406\u5458");
                    isScan  = true;
                } finally {
                    hideProgressDialog();

                }

            }
        });
    }

    /**
     * Показать список прокрутки после успешного комплектования
     * @param waybillNo
     * @param packetBagModel
     */
    private void refreshScanRecyclerView(String waybillNo,PacketBagModel packetBagModel) {
        // Station, type, status and temperature range are copied from the reply only while the bag
        // still lacks a next or destination station code, as is the case for a bag just opened by
        // checkPacketInfo. A bag loaded in progress keeps its own values.
        if (packetBagModel != null){
            if (TextUtils.isEmpty(mCurrentPacketBag.getNextOrgCode()) || TextUtils.isEmpty(mCurrentPacketBag.getDispOrgCode())){
                //Обновить информацию о станциях пакета
                mCurrentPacketBag.setNextOrgCode(packetBagModel.getNextOrgCode());
                mCurrentPacketBag.setNextOrgName(packetBagModel.getNextOrgName());
                mCurrentPacketBag.setDispOrgCode(packetBagModel.getDispOrgCode());
                mCurrentPacketBag.setDispOrgName(packetBagModel.getDispOrgName());
                mCurrentPacketBag.setBagType(packetBagModel.getBagType());
                mCurrentPacketBag.setBagStatus(packetBagModel.getBagStatus());
                mCurrentPacketBag.setTemperatureRangeCode(packetBagModel.getTemperatureRangeCode());
            }
        }

        // The child goes into the shared list, and its parent into mWaybillSet, only after the
        // server has accepted it. The count shown and the duplicate check in onScan therefore
        // reflect bound children only.
        BusinessArrayList.mPacketScanSequenceList.add(waybillNo);
        String mWaybillNo = VerifyBarCodeUtils.getWaybillNo(waybillNo);
        if (!mWaybillSet.contains(mWaybillNo)){
            mWaybillSet.add(mWaybillNo);
        }
        showPacketBagInfo();
    }

    /**
     * Онлайн распаковка
     * @param packetBagModel
     */
    private void unPacketBag(PacketBagModel packetBagModel) {

        // Unpacks the bag that held the scanned child, not the current bag. The current bag and
        // the shared list are untouched. Both success and failure re-enable scanning, in the
        // finally block.
        isScan = false;
        String json = null;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            UnloadBagReq unloadBagReq = new UnloadBagReq();
            unloadBagReq.setBagNo(packetBagModel.getBagNo());
            unloadBagReq.setUnpackTime(SystemClockUtils.getInstance().getServerTime());
            unloadBagReq.setUnpackOrgCode(mOrgCode);
            unloadBagReq.setUnpackOrgName(mOrgName);
            unloadBagReq.setUnPackByName(mLoginName);
            json = JsonUtils.toJson(unloadBagReq);
        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("\u53c2\u6570\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
            Log.e(String.format("LoadPacketActivity \u5355\u72ec\u96c6\u5305 \u62c6\u5305\u6570\u636e\u8bf7\u6c42\uff0c\u53c2\u6570\u5f02\u5e38:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.finishUnpacked, json,new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());

                    if (responseBaseEntity.isSuccess()) {
                        soundToastSucceed(String.format("\u5f53\u524d\u5b50\u5355\u5bf9\u5e94\u7684\u5305:%s \u5df2\u62c6\u5305\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u5b50\u5355",packetBagModel.getBagNo()));

                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0){
                            msg = response;
                        }
                        soundToastError(msg);
                    }

                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  \u5355\u72ec\u96c6\u5305\u6839\u636e\u5305\u53f7\u5728\u7ebf\u624b\u52a8\u62c6\u5305\uff0c\u6570\u636e\u89e3\u6790\u5931\u8d25:%s", e.getMessage()));
                    soundToastError("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u7ba1\u7406\u5458");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }

            }
        });

    }

    /**
     * Упаковка завершена
     */
    private void finishSetPackage() {
        // Finishing needs an open bag.
        if (mCurrentPacketBag == null){
            ToastUtil.showToast(this,"\u8bf7\u626b\u63cf\u6216\u8f93\u5165\u5305\u53f7\u4fe1\u606f");
            return;
        }

        String json = null;
        try {

            // Only the bag number and the server time as end time are sent. On success,
            // resetRecyclerView clears all screen state so the next bag can be scanned. On failure
            // the bag stays open.
            showProgressDialog(getString(R.string.upload_data_title));
            LoadBagReq finishLoadBagReq = new LoadBagReq();
            finishLoadBagReq.setBagNo(mCurrentPacketBag.getBagNo());
            //время окончания конфигурации
            finishLoadBagReq.setSetEndTime(SystemClockUtils.getInstance().getServerTime());
            json = JsonUtils.toJson(finishLoadBagReq);

        } catch (Exception e) {
            isScan = true;
            hideProgressDialog();
            soundToastError("\u53c2\u6570\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
            Log.e(String.format("LoadPacketActivity \u5355\u72ec\u96c6\u5305 \u96c6\u5305\u5b8c\u6210\u6570\u636e\u8bf7\u6c42\uff0c\u53c2\u6570\u5f02\u5e38:%s", e.toString()));
            return;
        }

        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadFinishBagDetail, json,new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {

                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());

                    if (responseBaseEntity.isSuccess()) {
                        soundToastSucceed("\u96c6\u5305\u5b8c\u6210");
                        resetRecyclerView();
                    } else {
                        String msg = responseBaseEntity.getMsg();
                        if (msg == null || msg.length() == 0){
                            msg = response;
                        }
                        soundToastError(msg);
                    }

                } catch (Exception e) {
                    Log.e(String.format("LoadPacketActivity  \u5355\u72ec\u96c6\u5305 \u96c6\u5305\u5b8c\u6210\uff0c\u6570\u636e\u89e3\u6790\u5931\u8d25:%s", e.getMessage()));
                    soundToastError("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u7ba1\u7406\u5458");
                } finally {
                    hideProgressDialog();
                    isScan = true;
                }

            }
        });

    }

    /**
     * сбросить recyclerview и другие данные
     */
    private void resetRecyclerView() {
        // Setting mCurrentPacketBag to null makes onScan accept a bag code again and makes the
        // repeal, missed-scan and finish actions refuse until a new bag is scanned. The waybill
        // cache is emptied too, so the next bag's children go through queryWayBill again.
        mCurrentPacketBag = null;
        BusinessArrayList.mPacketScanSequenceList.clear();
        mWaybillMap.clear();
        mPacketHewbAdapter.notifyDataSetChanged();
        //Количество сканирований
        mScanNumTv.setText("0");
        //Информация об упаковочном мешке
        mPacketNoEt.setText("");
        //Следующая станция
        mNextStationTv.setText("");
        //Пункт назначения
        mDestinationStationTv.setText("");
        //Тип упаковки
        mPacketType.setText("");
        //очистить набор накладных
        mWaybillSet.clear();
    }

    /**
     * Результат страницы отмены сканирования
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is handled. Any other return leaves the list, set and display as
        // they were.
        if (resultCode != RESULT_OK){
            return;
        }

        if (requestCode == mRepealScan){
            // The shared list is read fresh here, so any change made to it while the repeal page
            // was open is reflected. When it is empty, the bag is reloaded from the server.
            // Otherwise the waybill set is rebuilt from what remains. Example: with [A-1, A-2,
            // B-1] and B-1 repealed, the set becomes {A}, so a later child of B raises the prompt
            // again.
            int size = BusinessArrayList.mPacketScanSequenceList.size();
            //Пересобрать набор накладных после отмены
            mWaybillSet.clear();
            if (size == 0){
                // queryPacketInfo reloads the bag from the server and, for a bag in progress,
                // refills the list from its stored children.
                queryPacketInfo(mCurrentPacketBag.getBagNo());
            }else {
                for (String hewb : BusinessArrayList.mPacketScanSequenceList) {
                    String waybillNo = VerifyBarCodeUtils.getWaybillNo(hewb);
                    if (!mWaybillSet.contains(waybillNo)){
                        mWaybillSet.add(waybillNo);
                    }
                }
                showPacketBagInfo();
            }
        }
    }
}
