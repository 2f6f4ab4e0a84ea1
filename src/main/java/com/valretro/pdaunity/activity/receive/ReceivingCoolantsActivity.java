/*
 * Lets the user choose a delivery mode, a temperature range and either the cover or the complete
 * coolant mode, then returns the choices to the caller. A ReceivingCoolants object, read from the
 * "config" extra or newly created, holds all state: initData normalizes its two mode flags,
 * initConfig paints the views from it, and each click writes back into it. Choosing cover mode or
 * leaving the screen goes through a CustomDialog whose answer returns in dialogOnclick or
 * dialogCancel, keyed by a type code. submit validates the three choices and returns the object
 * under "source" with RESULT_OK.
 */
package com.valretro.pdaunity.activity.receive;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.receive.entity.DirectDeliveryEnum;
import com.valretro.pdaunity.activity.receive.entity.ReceivingCoolants;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.model.enums.TemperatureRangeEnum;
import com.valretro.pdaunity.view.CustomDialog;

/**
 * 扫码预设冷媒弹窗
 */
public class ReceivingCoolantsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type codes passed to CustomDialog and compared in dialogOnclick and dialogCancel to tell the
     * cover-mode confirmation from the leave confirmation, so the two must stay distinct.
     */
    private final int mCoverScheme = 10001;
    private final int mBackFinish = 10002;
    private TextView mDirectDeliveryTV,mNoDirectDeliveryTV,mCoverLabelTv1,mCoverLabelTv2,mCompleteLabelTv1,mCompleteLabelTv2,mFreezeTv,mColdTv,mNormalTv;
    private RadioButton mCoverRadio,mCompleteRadio;
    private Drawable mSolidGrayDrawable,mSolidGreenDrawable,mSelectDrawable;
    /**
     * Holds every selection; each path that writes coverFlag or completeFlag leaves exactly one of
     * the two non-empty.
     */
    private ReceivingCoolants mReceivingCoolants;

    @Override
    protected int contentViewId() {
        return R.layout.activity_receiving_coolants;
    }

    @Override
    protected void afterView() {
        super.afterView();
        // The order matters: initData must run first, and initConfig and the click handlers rely
        // on the views, drawables and listeners set up by the next two calls.
        initData();
        initView();
        initViewListener();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without a "config" extra a blank object is used, so nothing is preselected for delivery
        // or temperature.
        if (intent.hasExtra("config")) mReceivingCoolants = (ReceivingCoolants) intent.getSerializableExtra("config");
        else mReceivingCoolants = new ReceivingCoolants();
        // Normalizes the flags so exactly one is set: an empty coverFlag selects complete mode,
        // while a non-empty coverFlag clears completeFlag. For example, coverFlag "coverFlag"
        // together with completeFlag "completeFlag" ends with only coverFlag set and only the
        // cover radio checked.
        if (TextUtils.isEmpty(mReceivingCoolants.getCoverFlag())){
            mReceivingCoolants.setCoverFlag("");
            mReceivingCoolants.setCompleteFlag("completeFlag");
        }else{
            mReceivingCoolants.setCompleteFlag("");
        }
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE,"",getString(R.string.receiving_scan_coolants_title));

        mDirectDeliveryTV = findViewById(R.id.activity_receiving_coolants_direct_delivery_tv);
        mNoDirectDeliveryTV = findViewById(R.id.activity_receiving_coolants_no_direct_delivery_tv);
        mCoverLabelTv1 = findViewById(R.id.activity_receiving_coolants_scheme_cover_label_tv);
        mCoverLabelTv2 = findViewById(R.id.activity_receiving_coolants_scheme_cover_label2_tv);
        mCompleteLabelTv1 = findViewById(R.id.activity_receiving_coolants_scheme_replenish_label_tv);
        mCompleteLabelTv2 = findViewById(R.id.activity_receiving_coolants_scheme_replenish_label2_tv);
        mFreezeTv = findViewById(R.id.activity_receiving_coolants_thermal_layer_freeze_tv);
        mColdTv = findViewById(R.id.activity_receiving_coolants_thermal_layer_cold_tv);
        mNormalTv = findViewById(R.id.activity_receiving_coolants_thermal_layer_normal_tv);
        mCoverRadio = findViewById(R.id.activity_receiving_coolants_scheme_cover_rb);
        mCompleteRadio = findViewById(R.id.activity_receiving_coolants_scheme_replenish_rb);
        initHint();

        // Green marks the selected option and gray the unselected ones in changeDirectDelivery and
        // changeTemperatureRange; mSelectDrawable is applied to the cover radio once cover mode is
        // confirmed.
        mSolidGrayDrawable = getDrawable(R.drawable.bg10_radius_solid_gray);
        mSolidGreenDrawable = getDrawable(R.drawable.bg10_radius_solid_green);
        mSelectDrawable = getDrawable(R.drawable.checkbox_style);

    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mDirectDeliveryTV.setOnClickListener(this);
        mNoDirectDeliveryTV.setOnClickListener(this);
        mFreezeTv.setOnClickListener(this);
        mColdTv.setOnClickListener(this);
        mNormalTv.setOnClickListener(this);
        findViewById(R.id.activity_receiving_coolants_reset_btn).setOnClickListener(this);
        findViewById(R.id.activity_receiving_coolants_submit_btn).setOnClickListener(this);

        // The radio buttons get their own listener, so their clicks go to radioCheckedChanged
        // instead of onClick.
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                radioCheckedChanged(v);
            }
        };
        mCoverRadio.setOnClickListener(clickListener);
        mCompleteRadio.setOnClickListener(clickListener);
    }

    private void initHint() {
        SpannableString spannableString = new SpannableString("勾选后，以下扫描强制按照预设冷媒方案");
        // Span offsets are character indices into the literal with an exclusive end, so [8,10) and
        // [12,14) colour and bold two characters each; any edit to the text requires recomputing
        // them.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),8,10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),8,10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),12,14, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),12,14, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCoverLabelTv1.setText(spannableString);
        SpannableString spannableString2 = new SpannableString("不校验客户设定的和当前预设的冷媒方案是否一致。送货方式以客户为准，不可更改");
        // This highlight spans three characters, while spannableString4 below uses two, because
        // that sentence lacks this one's first character.
        spannableString2.setSpan(new ForegroundColorSpan(Color.RED),0,3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new StyleSpan(Typeface.BOLD),0,3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCoverLabelTv2.setText(spannableString2);

        SpannableString spannableString3 = new SpannableString("勾选后，以下扫描默认按照当前冷媒方案");
        spannableString3.setSpan(new ForegroundColorSpan(Color.RED),8,10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new StyleSpan(Typeface.BOLD),8,10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ForegroundColorSpan(Color.RED),12,14, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new StyleSpan(Typeface.BOLD),12,14, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCompleteLabelTv1.setText(spannableString3);
        SpannableString spannableString4 = new SpannableString("校验客户设定的和当前预设的冷媒方案是否一致。送货方式以客户为准，不可更改");
        spannableString4.setSpan(new ForegroundColorSpan(Color.RED),0,2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString4.setSpan(new StyleSpan(Typeface.BOLD),0,2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCompleteLabelTv2.setText(spannableString4);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start and repaints the views from mReceivingCoolants, so the screen matches
        // the object it holds.
        initConfig();
    }

    private void initConfig() {
        //送货方式
        String directDelivery = mReceivingCoolants.getDirectDelivery();
        // Only values that match an enum restore a selection; an empty or unknown value leaves
        // both options unpainted and the field unchanged, and submit rejects it while it is empty.
        if (DirectDeliveryEnum.DIRECT_DELIVERY.getValue().equals(directDelivery)) this.changeDirectDelivery(DirectDeliveryEnum.DIRECT_DELIVERY);
        else if (DirectDeliveryEnum.NO_DIRECT_DELIVERY.getValue().equals(directDelivery)) this.changeDirectDelivery(DirectDeliveryEnum.NO_DIRECT_DELIVERY);

        //温度类型
        String temperatureRangeCode = mReceivingCoolants.getTemperatureRangeCode();
        if (TemperatureRangeEnum.FREEZE.getValue().equals(temperatureRangeCode)) this.changeTemperatureRange(TemperatureRangeEnum.FREEZE);
        else if (TemperatureRangeEnum.COLD.getValue().equals(temperatureRangeCode)) this.changeTemperatureRange(TemperatureRangeEnum.COLD);
        else if (TemperatureRangeEnum.NORMAL.getValue().equals(temperatureRangeCode)) this.changeTemperatureRange(TemperatureRangeEnum.NORMAL);

        //选择冷媒生效方案 默认不覆盖
        String coverFlag = mReceivingCoolants.getCoverFlag();
        String completeFlag = mReceivingCoolants.getCompleteFlag();
        // setChecked does not fire the click listeners, so restoring cover mode here does not
        // reopen the confirmation dialog.
        if (!TextUtils.isEmpty(coverFlag)) mCoverRadio.setChecked(true);
        if (!TextUtils.isEmpty(completeFlag)) mCompleteRadio.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //直送
            case R.id.activity_receiving_coolants_direct_delivery_tv:
                changeDirectDelivery(DirectDeliveryEnum.DIRECT_DELIVERY);
                break;
            //非直送
            case R.id.activity_receiving_coolants_no_direct_delivery_tv:
                changeDirectDelivery(DirectDeliveryEnum.NO_DIRECT_DELIVERY);
                break;
            //冻藏
            case R.id.activity_receiving_coolants_thermal_layer_freeze_tv:
                changeTemperatureRange(TemperatureRangeEnum.FREEZE);
                break;
            //冷藏
            case R.id.activity_receiving_coolants_thermal_layer_cold_tv:
                changeTemperatureRange(TemperatureRangeEnum.COLD);
                break;
            //常温
            case R.id.activity_receiving_coolants_thermal_layer_normal_tv:
                changeTemperatureRange(TemperatureRangeEnum.NORMAL);
                break;
            //重置
            case R.id.activity_receiving_coolants_reset_btn:
            // Reset shares the back case: both ask for confirmation and, once confirmed, finish
            // without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.top_back_iv:
                backFinish();
                break;
            //提交
            case R.id.activity_receiving_coolants_submit_btn:
                submit();
                break;
        }
    }

    private void radioCheckedChanged(View view) {
        switch (view.getId()){
            case R.id.activity_receiving_coolants_scheme_cover_rb:
                // Cover mode is not stored on click; dialogOnclick writes it only after
                // confirmation. When cover mode is already set, the click does nothing more.
                if (TextUtils.isEmpty(mReceivingCoolants.getCoverFlag())) {
                    String msg = "开启后，后续订单将统一使用当前冷媒方案，覆盖客户原有设置。请确认客户信息已核对无误!";
                    CustomDialog.showDialogDiyTwoMessage(msg,
                            getString(R.string.confirm),getString(R.string.cancel),this,mCoverScheme);
                }
                break;
            case R.id.activity_receiving_coolants_scheme_replenish_rb:
                // Complete mode needs no confirmation and takes effect at once, clearing coverFlag
                // so that only one flag stays set.
                mReceivingCoolants.setCoverFlag("");
                mReceivingCoolants.setCompleteFlag("completeFlag");
                break;
        }
    }

    @Override
    public void dialogOnclick(int type) {
        if (type == mCoverScheme){
            // This is the only place after initData where coverFlag gets set, switching the stored
            // mode from complete to cover.
            mReceivingCoolants.setCoverFlag("coverFlag");
            mReceivingCoolants.setCompleteFlag("");
            mCoverRadio.setButtonDrawable(mSelectDrawable);
        }else if (type == mBackFinish){
            //确认返回
            finish();
        }
    }

    @Override
    public void dialogCancel(int type) {
        if (type == mCoverScheme){
            // Cancelling undoes the check that the click already made: cover is unchecked, and the
            // complete radio is re-checked only while completeFlag is still set, matching the
            // stored mode.
            mCoverRadio.setChecked(false);
            if (!TextUtils.isEmpty(mReceivingCoolants.getCompleteFlag())) mCompleteRadio.setChecked(true);
            else mCompleteRadio.setChecked(false);
        }
    }

    //是否直送
    private void changeDirectDelivery(DirectDeliveryEnum deliveryEnum) {
        // The chosen option turns green and the other gray; the enum's value is then saved for
        // submit to check.
        if (deliveryEnum == DirectDeliveryEnum.DIRECT_DELIVERY){
            //直送
            mDirectDeliveryTV.setBackground(mSolidGreenDrawable);
            mNoDirectDeliveryTV.setBackground(mSolidGrayDrawable);
        }else if (deliveryEnum == DirectDeliveryEnum.NO_DIRECT_DELIVERY){
            //非直送
            mDirectDeliveryTV.setBackground(mSolidGrayDrawable);
            mNoDirectDeliveryTV.setBackground(mSolidGreenDrawable);
        }
        mReceivingCoolants.setDirectDelivery(deliveryEnum.getValue());
    }

    //更改温层
    private void changeTemperatureRange(TemperatureRangeEnum temperatureRange) {
        //冻藏
        if(TemperatureRangeEnum.FREEZE == temperatureRange) {
            mFreezeTv.setBackground(mSolidGreenDrawable);
            mColdTv.setBackground(mSolidGrayDrawable);
            mNormalTv.setBackground(mSolidGrayDrawable);
        //冷藏
        }else if (TemperatureRangeEnum.COLD == temperatureRange){
            mFreezeTv.setBackground(mSolidGrayDrawable);
            mColdTv.setBackground(mSolidGreenDrawable);
            mNormalTv.setBackground(mSolidGrayDrawable);
        //常温
        }else if (TemperatureRangeEnum.NORMAL == temperatureRange){
            mFreezeTv.setBackground(mSolidGrayDrawable);
            mColdTv.setBackground(mSolidGrayDrawable);
            mNormalTv.setBackground(mSolidGreenDrawable);
        }
        // Both the code and the name are stored, but submit checks only the code.
        mReceivingCoolants.setTemperatureRangeCode(temperatureRange.getValue());
        mReceivingCoolants.setTemperatureRangeName(temperatureRange.getName());
    }

    private void backFinish() {
        String msg = "是否确认返回";
        // Confirming arrives in dialogOnclick as mBackFinish and finishes the screen; dialogCancel
        // ignores this type, so cancelling leaves the screen open.
        CustomDialog.showDialogDiyTwoMessage(msg, getString(R.string.confirm),getString(R.string.cancel),this,mBackFinish);
    }

    private void submit() {
        // Checks run in the order delivery, temperature, mode, and stop at the first missing
        // choice with an error toast, leaving the screen open.
        if (TextUtils.isEmpty(mReceivingCoolants.getDirectDelivery())) {
            soundToastError("请选择交货中心信息");
            return;
        }else if (TextUtils.isEmpty(mReceivingCoolants.getTemperatureRangeCode())) {
            soundToastError("请选择温层信息");
            return;
        }else{
            String coverFlag = mReceivingCoolants.getCoverFlag();
            String completeFlag = mReceivingCoolants.getCompleteFlag();
            if (TextUtils.isEmpty(coverFlag) && TextUtils.isEmpty(completeFlag)) {
                soundToastError("模式设置信息");
                return;
            }
        }

        //返回数据
        Intent intent = getIntent();
        // The launching intent is reused, so the result still carries the original "config" extra
        // next to the updated object under "source".
        intent.putExtra("source",mReceivingCoolants);
        setResult(RESULT_OK,intent);
        finish();
    }
}
