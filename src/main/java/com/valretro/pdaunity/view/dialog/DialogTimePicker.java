/*
 * Shows a non-cancelable dialog with two hour/minute picker pairs, one for a start time and one
 * for an end time. The constructor inflates the layout, sets the ranges 0–23 and 0–59, widens the
 * window to 95% of the screen and wires the buttons. Confirm formats both times as HH:mm and
 * passes them to the listener, whose return value decides whether the dialog closes. updateHour
 * can narrow the hour range after construction and returns the dialog for chaining.
 */
package com.valretro.pdaunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.valretro.pdaunity.R;

/**
 * 类 名：DialogTimePicker
 * 描 述：时间选择器
 */
public class DialogTimePicker extends Dialog {
    private NumberPicker mStartMinutePicker;
    private NumberPicker mEndMinutePicker;
    private NumberPicker mStartHourPicker;
    private NumberPicker mEndHourPicker;
    private Button mCancelBtn;
    private Button mConfirmBtn;
    /**
     * Optional; when null, confirm simply dismisses without reporting the times.
     */
    private OnNotarizeClickListener mNotarizeClickListener;

    public DialogTimePicker(@NonNull Context context, OnNotarizeClickListener listener) {
        this(context, R.style.time_picker_dialog, listener);
    }

    public DialogTimePicker(Context context, int theme, OnNotarizeClickListener listener) {
        super(context, theme);
        mNotarizeClickListener = listener;
        setContentView(R.layout.dialog_time_picker_layout);
        mStartHourPicker = findViewById(R.id.start_hour_picker);
        mStartMinutePicker = findViewById(R.id.start_minute_picker);
        mEndHourPicker = findViewById(R.id.end_hour_picker);
        mEndMinutePicker = findViewById(R.id.end_minute_picker);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        //分钟 设置
        mStartMinutePicker.setMinValue(0);
        mStartMinutePicker.setMaxValue(59);
        mStartMinutePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//屏蔽子控件获取焦点
        mEndMinutePicker.setMinValue(0);
        mEndMinutePicker.setMaxValue(59);
        mEndMinutePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        //小时 设置
        mStartHourPicker.setMinValue(0);
        mStartHourPicker.setMaxValue(23);
        mStartHourPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mEndHourPicker.setMinValue(0);
        mEndHourPicker.setMaxValue(23);
        mEndHourPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        //设置Dialog位置
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 95% of the screen width in pixels, truncated: for 1080 px, 1080 * 0.95 =
        // 1026.0 gives 1026.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.95);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // The back key and outside touches cannot close it, so the two buttons are the only way
        // out.
        setCancelable(false);
        //取消
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //确认
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmData();
            }
        });

    }

    /**
     * 回调 时间数据
     */
    private void confirmData() {
        if (mNotarizeClickListener != null) {
            int startHour = mStartHourPicker.getValue();
            int startMinute = mStartMinutePicker.getValue();
            int endHour = mEndHourPicker.getValue();
            int endMinute = mEndMinutePicker.getValue();
            // Zero-padded to two digits, so 9 hours and 5 minutes become "09:05".
            String startTime = String.format("%02d:%02d", startHour, startMinute);
            String endTime = String.format("%02d:%02d", endHour, endMinute);
            // The dialog stays open when the listener returns false, letting it reject the chosen
            // range and keep the pickers shown.
            if (mNotarizeClickListener.onNotarize(startTime, endTime)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    public interface OnNotarizeClickListener {
        boolean onNotarize(String startTime, String endTime);
    }

    /**
     * Applies the same bounds to both the start and the end hour pickers and leaves the minutes
     * alone. NumberPicker pulls a current value that falls outside the new range back inside it.
     */
    public DialogTimePicker updateHour(int min, int max) {
        mStartHourPicker.setMinValue(min);
        mStartHourPicker.setMaxValue(max);
        mEndHourPicker.setMinValue(min);
        mEndHourPicker.setMaxValue(max);
        return this;
    }
}
