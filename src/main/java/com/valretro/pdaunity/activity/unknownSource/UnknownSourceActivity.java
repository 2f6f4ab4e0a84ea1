/*
 * Registers a parcel of unknown origin: the screen collects packaging, colour, weight, volume,
 * keyword, optional dispatch number, prior station, note, a nearby waybill number and photos, then
 * submits them. Packaging and colour choices come from the local dictionary table and are picked
 * from bottom popups that store the chosen item in the text view's tag. Submitting validates the
 * form, asks for confirmation, uploads each photo in turn (a fresh token, then the file), and
 * finally posts the record with the comma-joined server file ids. Two queues, pending and
 * uploaded, persist between submits so that a failed upload can resume, and they are emptied after
 * a successful registration.
 */
package com.valretro.pdaunity.activity.unknownSource;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zto.filestorage.http.FileUploadCallback;
import com.zto.filestorage.http.HttpRepository;
import com.zto.filestorage.model.GenericResponse;
import com.zto.filestorage.model.UploadRequest;
import com.zto.filestorage.model.UploadResult;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.adapter.PopupWindowAdapter;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaDicDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.base.PopupWindowItem;
import com.valretro.pdaunity.model.goods.UnknownSourceGoods;
import com.valretro.pdaunity.model.remote.PdaDict;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.DecimalDigitsInputFilter;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles every click on the screen itself and gets confirmation results back through the base
 * class's dialogOnclick overloads.
 */
public class UnknownSourceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the station chooser; onActivityResult also routes request codes 0 and 1 to
     * the camera helper, so this value must stay distinct from those.
     */
    private final int STATION_REQUEST = 2001;
    /**
     * Dialog request code for the exit confirmation; it returns through the single-argument
     * dialogOnclick.
     */
    private final int BACK_FINISH = 2002;
    /**
     * Dialog request code for the submit confirmation; it returns through the two-argument
     * dialogOnclick, carrying the goods object built in checkSubmit.
     */
    private final int UPLOAD_SUBMIT = 2003;

    /**
     * Shows the chosen packaging name, while its tag holds the chosen PopupWindowItem; checkSubmit
     * requires both a non-empty text and a non-null tag.
     */
    private TextView mPackagingTv;
    private List<PopupWindowItem> mPackageList;
    private RecyclerView mPhotoRecycler;
    private PopupWindow mPackagingPopupWindow;
    private PopupWindowAdapter mPackageRecyclerAdapter;
    private EditText mWeightEt;
    private EditText mVolumeEt;
    private EditText mKeyEt;
    private EditText mDispatchEt;
    private TextView mPreSiteOrgTv;
    private EditText mNoteEt;
    private EditText mWaybillNoEt;
    private CameraUtils mGoodsCameraUtils;
    /**
     * Stays null until a station is picked; the prior station is optional, so a null value just
     * leaves the prior org fields unset.
     */
    private PdaSite mPdaSite;
    private PopupWindow mGoodsColorPopupWindow;
    private PopupWindowAdapter mGoodsColorAdapter;
    private List<PopupWindowItem> mGoodsColorList;
    private TextView mColorTv;
    /**
     * Images still waiting to upload, in photo order; the head is always the next one sent, and
     * each one moves to mUploadFileList once its upload succeeds.
     */
    private LinkedList<UploadImageModel> mUploadFileSequence;
    /**
     * Images already uploaded, holding their server file ids in upload order; these ids become the
     * record's pic field.
     */
    private LinkedList<UploadImageModel> mUploadFileList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_unknown_source;
    }

    @Override
    protected void afterView() {
        // initParam must run before initView, because the popup adapters built in initView take
        // the lists that initParam fills.
        super.afterView();
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        mPackageList = new ArrayList<>();
        mGoodsColorList = new ArrayList<>();
        mUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
        // When the dictionary lookup returns null, the list stays empty, the popup shows no rows
        // and submit cannot get past the packaging check.
        List<PdaDict> packageList = PdaDicDataDB.queryPdaDictByCode("NO_HEAD_GOODS_PACKING");
        if (packageList != null) {
            for (PdaDict pdaDict : packageList) {
                PopupWindowItem popupWindowItem = new PopupWindowItem();
                // The key must be a numeric string, because checkSubmit turns it into the record's
                // packing code with Integer.parseInt.
                popupWindowItem.setKey(pdaDict.getKey());
                popupWindowItem.setValue(pdaDict.getValue());
                mPackageList.add(popupWindowItem);
            }
        }

        // Built the same way as the packaging list; colour keys are likewise parsed as integers at
        // submit.
        List<PdaDict> goodsColorList = PdaDicDataDB.queryPdaDictByCode("NO_HEAD_PACKAGING_COLOR");
        if (goodsColorList != null) {
            for (PdaDict pdaDict : goodsColorList) {
                PopupWindowItem popupWindowItem = new PopupWindowItem();
                popupWindowItem.setKey(pdaDict.getKey());
                popupWindowItem.setValue(pdaDict.getValue());
                mGoodsColorList.add(popupWindowItem);
            }
        }
    }

    private void initView() {
        customTitle(0, View.GONE, null, getString(R.string.unknown_source_goods));
        mPackagingTv = (TextView) findViewById(R.id.activity_unknown_source_goods_packaging_tv);
        mColorTv = (TextView) findViewById(R.id.activity_unknown_source_goods_packaging_color_tv);
        mWeightEt = (EditText) findViewById(R.id.activity_unknown_source_goods_packaging_weight_et);
        mVolumeEt = (EditText) findViewById(R.id.activity_unknown_source_goods_packaging_volume_et);
        mKeyEt = (EditText) findViewById(R.id.activity_unknown_source_goods_packaging_key_et);
        mDispatchEt = (EditText) findViewById(R.id.activity_unknown_source_dispatch_no_et);
        mPreSiteOrgTv = (TextView) findViewById(R.id.activity_unknown_source_pre_orgInfo_tv);
        mNoteEt = (EditText) findViewById(R.id.activity_unknown_source_goods_note_et);
        mWaybillNoEt = (EditText) findViewById(R.id.activity_unknown_source_other_waybill_no_et);
        mPhotoRecycler = (RecyclerView) findViewById(R.id.activity_unknown_source_photo_recycler);
        // Binds the photo helper to the recycler that shows the thumbnails; it also supplies the
        // image paths read in checkSubmit and deleted in clearData.
        mGoodsCameraUtils = new CameraUtils(this, mPhotoRecycler, 6);
        // The photo type set here is the value onActivityResult checks on the returned intent
        // before passing a camera result to this helper.
        mGoodsCameraUtils.setPhotoType(0);
        mGoodsCameraUtils.startCamera();
        // The weight entry runs through the decimal filter and is capped at 7 characters; the
        // volume entry below has a cap of 5.
        mWeightEt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2), new InputFilter.LengthFilter(7)});
        mVolumeEt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2), new InputFilter.LengthFilter(5)});

        initPackagePopupWindow();
        initGoodsColorPopupWindow();
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        findViewById(R.id.activity_unknown_source_goods_packaging_layout).setOnClickListener(this);
        findViewById(R.id.activity_unknown_source_goods_packaging_color_layout).setOnClickListener(this);
        findViewById(R.id.activity_unknown_source_pre_orgInfo_layout).setOnClickListener(this);
        findViewById(R.id.activity_unknown_source_submit_btn).setOnClickListener(this);
    }

    private void initPackagePopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.popup_window_layout_list_view);
        //初始化弹出框
        mPackagingPopupWindow = new PopupWindow(contentView, -1, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // 设置PopuWindow外部可点击
        mPackagingPopupWindow.setOutsideTouchable(true);
        mPackagingPopupWindow.setTouchable(true);//设置此参数获得焦点，否则无法点击  
        // 点击Popupwindow外屏幕其它地方消失
        mPackagingPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);//设置动画效果
        //创建RecyclerView的线性布局管理
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //为RecyclerView添加分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(dividerItemDecoration);
        mPackageRecyclerAdapter = new PopupWindowAdapter(mPackageList);
        recyclerView.setAdapter(mPackageRecyclerAdapter);
        // Selecting a row stores the item in the tag and shows its value; a null item clears both,
        // which makes checkSubmit reject the form.
        mPackageRecyclerAdapter.setClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                PopupWindowItem item = mPackageRecyclerAdapter.getItem(position);
                if (item != null) {
                    mPackagingTv.setText(item.getValue());
                    mPackagingTv.setTag(item);
                } else {
                    mPackagingTv.setText("");
                    mPackagingTv.setTag(null);
                }
                hidePackagePopupWindow();
            }
        });
    }

    /**
     * Builds a separate copy of the packaging popup for colours, with its own inflated view and
     * RecyclerView, so the two lists never share an adapter.
     */
    private void initGoodsColorPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_window_layout, null, false);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.popup_window_layout_list_view);
        //初始化弹出框
        mGoodsColorPopupWindow = new PopupWindow(contentView, -1, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // 设置PopuWindow外部可点击
        mGoodsColorPopupWindow.setOutsideTouchable(true);
        mGoodsColorPopupWindow.setTouchable(true);//设置此参数获得焦点，否则无法点击  
        // 点击Popupwindow外屏幕其它地方消失
        mGoodsColorPopupWindow.setAnimationStyle(R.style.ipopwindow_anim_style);//设置动画效果
        //创建RecyclerView的线性布局管理
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //为RecyclerView添加分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        recyclerView.addItemDecoration(dividerItemDecoration);
        mGoodsColorAdapter = new PopupWindowAdapter(mGoodsColorList);
        recyclerView.setAdapter(mGoodsColorAdapter);
        // Mirrors the packaging selection: it keeps text and tag in step and closes the popup
        // after each tap.
        mGoodsColorAdapter.setClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                PopupWindowItem item = mGoodsColorAdapter.getItem(position);
                if (item != null) {
                    mColorTv.setText(item.getValue());
                    mColorTv.setTag(item);
                } else {
                    mColorTv.setText("");
                    mColorTv.setTag(null);
                }
                hideGoodsColorPopupWindow();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon never finishes the screen directly; only confirming the dialog, which
            // returns BACK_FINISH, reaches backFinish.
            case R.id.top_back_iv:
                CustomDialog.showDialogDiyTwoMessage("确认退出此功能", getString(R.string.confirm), getString(R.string.cancel), this, BACK_FINISH);
                break;
            case R.id.activity_unknown_source_goods_packaging_layout:
                showPackagePopupWindow();
                break;
            case R.id.activity_unknown_source_goods_packaging_color_layout:
                showGoodsColorPopupWindow();
                break;
            case R.id.activity_unknown_source_pre_orgInfo_layout:
                startPreStation();
                break;
            case R.id.activity_unknown_source_submit_btn:
                checkSubmit();
                break;
        }
    }

    private void backFinish() {
        finish();
    }

    private void showPackagePopupWindow() {
        if (mPackagingPopupWindow != null) {
            // Refreshes the popup's state, then shows it anchored to the bottom of the whole
            // window, whichever view was tapped.
            mPackagingPopupWindow.update();
            mPackagingPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0 ,0);
        }
    }

    private void hidePackagePopupWindow() {
        if (mPackagingPopupWindow != null) {
            mPackagingPopupWindow.dismiss();
        }
    }

    private void showGoodsColorPopupWindow() {
        if (mGoodsColorPopupWindow != null) {
            mGoodsColorPopupWindow.update();
            mGoodsColorPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0 ,0);
        }
    }

    private void hideGoodsColorPopupWindow() {
        if (mGoodsColorPopupWindow != null) {
            mGoodsColorPopupWindow.dismiss();
        }
    }

    private void startPreStation() {
        Intent intent = new Intent(this, StationChooseActivity.class);
        // The chooser reports back under STATION_REQUEST and puts the selection in a "pdaSite"
        // extra, which onActivityResult reads.
        intent.putExtra("stationType", 1);
        startActivityForResult(intent, STATION_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-OK result is dropped, so cancelling the station chooser keeps any station
        // chosen earlier.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case STATION_REQUEST:
                // Replaces the station and its displayed name only when the extra is present.
                if (data.hasExtra("pdaSite")) {
                    mPdaSite = (PdaSite) data.getSerializableExtra("pdaSite");
                    mPreSiteOrgTv.setText(mPdaSite.getOrgName());
                }
                break;
            case 0:
            case 1:
                // Request codes 0 and 1 reach the camera helper only when the intent carries the
                // same photo type that initView set.
                if (data.getIntExtra("photoType", -1) == 0) {
                    mGoodsCameraUtils.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    private void checkSubmit() {
        // Checks run in a fixed order and stop at the first failure with an error sound and toast;
        // nothing is sent here, and the filled object is handed to the confirmation dialog.
        UnknownSourceGoods unknownSourceGoods = new UnknownSourceGoods();
        unknownSourceGoods.setCreator(mLoginName);
        unknownSourceGoods.setRegistOrgCode(mOrgCode);
        unknownSourceGoods.setRegistOrgName(mOrgName);

        // Both the visible text and the tag are checked, because the text alone does not prove
        // that an item was selected from the list.
        if (TextUtils.isEmpty(mPackagingTv.getText().toString())) {
            soundToastError("请录入货物包装信息");
            return;
        }
        Object object = mPackagingTv.getTag();
        if (object == null) {
            soundToastError("请录入货物包装信息");
            return;
        }
        PopupWindowItem popupWindowItem = (PopupWindowItem) object;
        unknownSourceGoods.setGoodsPacking(Integer.parseInt(popupWindowItem.getKey()));
        unknownSourceGoods.setGoodsPackingName(popupWindowItem.getValue());

        if (TextUtils.isEmpty(mColorTv.getText().toString())) {
            soundToastError("请录入货物颜色信息");
            return;
        }
        Object colorObject = mColorTv.getTag();
        if (colorObject == null) {
            soundToastError("请录入货物颜色信息");
            return;
        }

        PopupWindowItem colorItem = (PopupWindowItem) colorObject;
        unknownSourceGoods.setPackagingColor(Integer.parseInt(colorItem.getKey()));
        unknownSourceGoods.setPackagingColorName(colorItem.getValue());

        String weight = mWeightEt.getText().toString().trim();
        if (TextUtils.isEmpty(weight)) {
            soundToastError("请录入货物重量信息");
            return;
        }
        // The parse only validates the entry; the trimmed string itself is stored, so "1.50" is
        // sent as "1.50". For example, "-0.5" parses and is rejected as negative, while text that
        // is not a number falls into the catch.
        try {
            float weightParseFloat = Float.parseFloat(weight);
            if (weightParseFloat < 0) {
                soundToastError("货物重量信息不能小于0");
                return;
            }
        } catch (Exception e) {
            soundToastError("录入货物重量格式有误");
            return;
        }

        unknownSourceGoods.setWeight(weight);

        String volume = mVolumeEt.getText().toString().trim();
        if (TextUtils.isEmpty(volume)) {
            soundToastError("请录入货物体积信息");
            return;
        }
        try {
            float volumeParseFloat = Float.parseFloat(volume);
            if (volumeParseFloat < 0) {
                soundToastError("货物体积信息不能小于0");
                return;
            }
        } catch (Exception e) {
            soundToastError("录入货物体积格式有误");
            return;
        }

        unknownSourceGoods.setVol(volume);

        // The keyword is the last required text field; the ones after it are optional.
        String keyWord = mKeyEt.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            soundToastError("请录入货物关键字信息");
            return;
        }

        unknownSourceGoods.setKeyKord(keyWord);

        String dispatch = mDispatchEt.getText().toString().trim();
        // A dispatch number is optional, but a non-empty one must pass RegexTool.isDispatch or the
        // submit stops.
        if (!TextUtils.isEmpty(dispatch)) {
            if (!RegexTool.isDispatch(dispatch)) {
                soundToastError("请录入正确的调度单号");
                return;
            }
            unknownSourceGoods.setDispatchNo(dispatch);
        }

        if (mPdaSite != null) {
            unknownSourceGoods.setPriorOrgCode(mPdaSite.getOrgCode());
            unknownSourceGoods.setPriorOrgName(mPdaSite.getOrgName());
        }

        String desc = mNoteEt.getText().toString().trim();
        // The special-character check runs on the trimmed note before the emptiness test, and the
        // note is stored only when it is non-empty.
        if (RegexTool.hasSpecialChar(desc)) {
            soundToastError("描述信息中有特殊字符");
            return;
        }

        if (!TextUtils.isEmpty(desc)) {
            unknownSourceGoods.setDesc(desc);
        }

        String otherBillNo = mWaybillNoEt.getText().toString().trim();
        if (!TextUtils.isEmpty(otherBillNo)) {
            unknownSourceGoods.setNearEwbNo(otherBillNo);
        }

        // Photos are required: at least two must exist, so one photo is rejected by the size check
        // below.
        List<String> imgPaths = (List<String>) mGoodsCameraUtils.getImgPaths();
        if (imgPaths == null || imgPaths.isEmpty()) {
            soundToastError("请拍摄货物照相信息");
            return;
        }

        if (imgPaths.size() < 2) {
            soundToastError("图片不少于2张");
            return;
        }

        // Pending images are rebuilt when nothing has been uploaded yet or when the photos no
        // longer match the queued ones. After an upload stopped partway with the same photos, the
        // pending queue is kept. A resubmit then resumes from its first unsent image instead of
        // sending the finished ones again.
        if (mUploadFileList.isEmpty() || !UploadImageModel.filePaths(mUploadFileList, mUploadFileSequence).equals(imgPaths)) {
            mUploadFileList.clear();
            mUploadFileSequence.clear();
        }

        // This branch runs only after the reset above or on the first submit. For example, with
        // photos A, B and C where B's upload failed, the uploaded queue holds A and the pending
        // queue holds B and C, so nothing is rebuilt and the next upload starts with B.
        if (mUploadFileSequence.isEmpty() && mUploadFileList.isEmpty()) {
            for (String imgPath : imgPaths) {
                UploadImageModel uploadFile = new UploadImageModel();
                uploadFile.setFilePath(imgPath);
                uploadFile.setFileType("1");
                mUploadFileSequence.add(uploadFile);
            }
        }

        // The goods object travels through the dialog and comes back in dialogOnclick(int, Object)
        // when the user confirms.
        CustomDialog.showDialogDiyTwoMessage("确认数据提交", getString(R.string.confirm), getString(R.string.cancel), this, UPLOAD_SUBMIT, unknownSourceGoods);
    }

    @Override
    public void dialogCancel(int requestCode) {
        super.dialogCancel(requestCode);
    }

    @Override
    public void dialogOnclick(int requestCode) {
        // Handles only the exit confirmation; the submit confirmation comes back through the
        // overload below.
        if (requestCode == BACK_FINISH) {
            backFinish();
        }
    }

    @Override
    public void dialogOnclick(int requestCode, Object object) {
        super.dialogOnclick(requestCode, object);
        if (requestCode == UPLOAD_SUBMIT) {
            UnknownSourceGoods unknownSourceGoods = (UnknownSourceGoods) object;

            // Pending images start the token-and-upload chain. If every image was uploaded earlier
            // but the record post failed, the pending queue is empty and the record is posted
            // again with the stored ids, without uploading anything.
            if (mUploadFileSequence.size() > 0) {
                showProgressDialog("图片上传");
                getImageToken(mUploadFileSequence.getFirst(), unknownSourceGoods);
            } else {
                uploadReceivingPicture(unknownSourceGoods);
            }
        }
    }

    /**
     * 获取图片上传token
     */
    private void getImageToken(final UploadImageModel imageUpload, final UnknownSourceGoods unknownSourceGoods) {

        // Posts an empty body to the token endpoint; a new token is fetched before every single
        // image. On failure the image stays at the head of the pending queue, so a later confirm
        // retries it.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {

                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // The token is the string result of the generic response wrapper, and it is
                    // passed straight on to the file upload for this image.
                    if (responseEntity.isSuccess()) {
                        String token = responseEntity.getResult();
                        uploadImageFile(imageUpload, token, unknownSourceGoods);
                    } else {
                        hideProgressDialog();
                        String msg = responseEntity.getMsg();
                        // When the server gives no message, the raw response text is shown
                        // instead, so the toast is never blank.
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e(String.format("UnknownSourceActivity 获取token数据上传，数据解析失败:%s", e.getMessage()));
                }
            }
        });
    }

    /**
     * 图片上传
     *
     * @param imageUpload
     * @param token
     */
    private void uploadImageFile(final UploadImageModel imageUpload, String token, final UnknownSourceGoods unknownSourceGoods) {

        // The environment and app id are bound before each upload: URL_TYPE 0 selects the test
        // environment with appId, and any other value selects production with release_appId.
        String appId = getString(R.string.appId);
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }

        File file = new File(imageUpload.getFilePath());
        UploadRequest uploadRequest = new UploadRequest(file, token);
        // Asks the server to return its stored file name, which is read as result.result.fileName
        // and kept as the image's file id.
        uploadRequest.returnServerFileName = true;
        HttpRepository.getInstance().uploadFile(token, appId, uploadRequest, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onSuccess(GenericResponse<UploadResult> result) {

                // Moves the image from pending to uploaded and then fetches a token for the next
                // head. The chain therefore uploads one image at a time in photo order, and it
                // posts the record only once the pending queue is empty.
                mUploadFileSequence.remove(imageUpload);
                imageUpload.setFileId(result.result.fileName);
                mUploadFileList.add(imageUpload);
                if (mUploadFileSequence.size() > 0) {
                    getImageToken(mUploadFileSequence.getFirst(), unknownSourceGoods);
                } else {
                    hideProgressDialog();
                    uploadReceivingPicture(unknownSourceGoods);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(error.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) error));
                soundToastError("图片上次失败");
                hideProgressDialog();
            }

            @Override
            public void onProgressChange(long done, long total) {
            }
        });

    }

    private void uploadReceivingPicture(UnknownSourceGoods unknownSourceGoods) {
        // Stays empty if building the request fails; in that case the method returns before any
        // network call.
        String json = "";
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            String pictureIds = "";
            // Joins the file ids with commas and no trailing separator: ids x, y and z give
            // "x,y,z", and an empty uploaded list gives "".
            for (int i = 0, len = mUploadFileList.size(); i < len; i++) {
                pictureIds += mUploadFileList.get(i).getFileId();
                if (i + 1 < len) {
                    pictureIds += ",";
                }
            }
            unknownSourceGoods.setPic(pictureIds);
            // The record is serialized only after pic is set, so the posted JSON carries the final
            // id list.
            json = JsonUtils.toJson(unknownSourceGoods);
        } catch (Exception e) {
            Log.e("UnknownSourceActivity$uploadReceivingPicture无头件图片上传参数异常: " + e.toString());
            soundToastError("无头件上传参数异常,请联系管理员");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadGoodsUnknownSource, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError(e.getErrMsg());
                // The isScan flag is set to true on a network failure and on every response alike.
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String response) {

                try {
                    isScan = true;
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // Only a successful registration clears the form and the queues; a rejected
                    // one keeps everything, so the user can fix the input and submit again.
                    if (responseEntity.isSuccess()) {
                        soundToastSucceed("已完成登记");
                        clearData();
                    } else {
                        String msg = responseEntity.getMsg();
                        if (msg == null || msg.length() == 0) {
                            msg = response;
                        }
                        soundToastError(msg);
                    }
                } catch (Exception e) {
                    Log.e("UnknownSourceActivity$uploadReceivingPicture无头件上传参数异常:" + e.toString());
                    soundToastError("上传请求解析异常");
                } finally {
                    // Hides the progress dialog whether the response parsed or threw.
                    hideProgressDialog();
                }
            }
        });

    }

    /**
     * Resets the form to its initial state. The pending queue is already empty here, because
     * posting starts only when it is empty, so clearing the uploaded list leaves both queues empty
     * and the next submit rebuilds them from new photos.
     */
    private void clearData() {
        mPackagingTv.setTag(null);
        mPackagingTv.setText("");

        mColorTv.setText("");
        mColorTv.setTag(null);

        mWeightEt.setText("");
        mVolumeEt.setText("");
        mKeyEt.setText("");
        mDispatchEt.setText("");

        mPackagingTv.setText("");

        mPdaSite = null;
        mPreSiteOrgTv.setText("");

        mNoteEt.setText("");
        mWaybillNoEt.setText("");

        // Deletes each captured photo file from storage before refreshing the helper, so old
        // images do not reappear in the thumbnail list.
        List<String> imgPaths = (List<String>) mGoodsCameraUtils.getImgPaths();
        if (imgPaths.size() > 0) {
            for (String path : imgPaths) {
                FileUtils.delete(path);
            }
        }
        mGoodsCameraUtils.refresh();

        // Clearing the uploaded list means the next submit fails the isEmpty test and starts a
        // fresh queue.
        mUploadFileList.clear();
    }

}
