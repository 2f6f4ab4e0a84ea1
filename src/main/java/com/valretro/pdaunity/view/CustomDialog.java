/*
 * Builds the app's message dialogs from one layout and routes each button to a callback on the
 * page that opened it. Each public overload only picks the kind of caller (BaseActivity,
 * BaseFragmentActivity, GlobalBaseFragment or a listener) and wraps that caller's dialog methods
 * in Runnables. The private show method inflates the view, hides the parts a variant does not use,
 * wires the buttons and shows the dialog. The returned AlertDialog is already showing, so callers
 * can keep it and close it later.
 */
package com.valretro.pdaunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.OnDialogTwoClickListener;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.base.BaseFragmentActivity;
import com.valretro.pdaunity.base.GlobalBaseFragment;

/**
 * 提示对话框
 * The dialogs report back to the page that opened them with the tag (and parameter) it passed:
 * the confirm button calls dialogOnclick, the cancel button dialogCancel and, on the three-way
 * dialog, the close icon or back key dialogHide. The one and two button dialogs cannot be left
 * any other way, so the page always hears the choice.
 */
public class CustomDialog {

    /**
     * 单按钮提示框
     */
    public static AlertDialog showDialogDiyMessage(String message, String confirmText, final BaseActivity activity, final int tag) {
        // No cancel text and no hide callback give the one-button form. The second button and the
        // close icon are hidden and the dialog is not cancelable, so confirm is the only way out.
        return show(activity, message, confirmText, null, () -> activity.dialogOnclick(tag), null, null);
    }

    public static AlertDialog showDialogDiyMessage(String message, String confirmText, final BaseActivity activity, final int tag, final Object parameter) {
        // The lambda captures the parameter and hands it back unchanged, so the page can tell
        // which item the choice was about.
        return show(activity, message, confirmText, null, () -> activity.dialogOnclick(tag, parameter), null, null);
    }

    public static AlertDialog showDialogDiyMessage(String message, String confirmText, final BaseFragmentActivity activity, final int tag) {
        return show(activity, message, confirmText, null, () -> activity.dialogOnclick(tag), null, null);
    }

    public static AlertDialog showDialogDiyMessage(String message, String confirmText, final BaseFragmentActivity activity, final int tag, final Object parameter) {
        return show(activity, message, confirmText, null, () -> activity.dialogOnclick(tag, parameter), null, null);
    }

    public static AlertDialog showDialogDiyMessage(String message, String confirmText, final GlobalBaseFragment fragment, final int tag) {
        // The fragment's activity is the dialog's context, so the fragment must be attached. A
        // detached fragment gives a null context and inflating fails.
        return show(fragment.getActivity(), message, confirmText, null, () -> fragment.dialogOnclick(tag), null, null);
    }

    /**
     * 确定/取消提示框
     */
    public static AlertDialog showDialogDiyTwoMessage(String message, String confirmText, String cancelText, final BaseActivity activity, final int tag) {
        // Both buttons get callbacks but onHide stays null, so the back key cannot close the
        // dialog and the page always hears confirm or cancel.
        return show(activity, message, confirmText, cancelText,
                () -> activity.dialogOnclick(tag), () -> activity.dialogCancel(tag), null);
    }

    public static AlertDialog showDialogDiyTwoMessage(String message, String confirmText, String cancelText, final BaseActivity activity, final int tag, final Object parameter) {
        return show(activity, message, confirmText, cancelText,
                () -> activity.dialogOnclick(tag, parameter), () -> activity.dialogCancel(tag, parameter), null);
    }

    public static AlertDialog showDialogDiyTwoMessage(String message, String confirmText, String cancelText, final GlobalBaseFragment fragment, final int tag) {
        return show(fragment.getActivity(), message, confirmText, cancelText,
                () -> fragment.dialogOnclick(tag), () -> fragment.dialogCancel(tag), null);
    }

    public static AlertDialog showDialogDiyTwoMessage(String message, String confirmText, String cancelText, final GlobalBaseFragment fragment, final int tag, final Object parameter) {
        return show(fragment.getActivity(), message, confirmText, cancelText,
                () -> fragment.dialogOnclick(tag, parameter), () -> fragment.dialogCancel(tag, parameter), null);
    }

    public static AlertDialog showDialogDiyTwoMessage(String message, String confirmText, String cancelText, Context context, final OnDialogTwoClickListener listener) {
        // The method references are bound when they are created, so a null listener throws here,
        // before any view is built.
        return show(context, message, confirmText, cancelText,
                listener::dialogConfirmClick, listener::dialogCancelClick, null);
    }

    /**
     * 两个选项并可关闭的提示框：第一个按钮 dialogOnclick，第二个按钮 dialogCancel，关闭 dialogHide
     */
    public static AlertDialog showDialogDiyThreeMessage(String message, String firstText, String secondText, final BaseActivity activity, final int tag, final Object parameter) {
        // Passing onHide makes this the only cancelable variant; both the close icon and the back
        // key end in dialogHide.
        return show(activity, message, firstText, secondText, () -> activity.dialogOnclick(tag, parameter),
                () -> activity.dialogCancel(tag, parameter), () -> activity.dialogHide(tag, parameter));
    }

    public static AlertDialog showDialogDiyThreeMessage(String message, String firstText, String secondText, final GlobalBaseFragment fragment, final int tag, final Object parameter) {
        return show(fragment.getActivity(), message, firstText, secondText, () -> fragment.dialogOnclick(tag, parameter),
                () -> fragment.dialogCancel(tag, parameter), () -> fragment.dialogHide(tag, parameter));
    }

    /**
     * A null cancelText hides the second button; a null onHide hides the close icon and makes the
     * dialog not cancelable. Every button dismisses the dialog before its callback runs, so the
     * callback may open the next dialog.
     */
    private static AlertDialog show(Context context, String message, String confirmText, String cancelText,
                                    final Runnable onConfirm, final Runnable onCancel, final Runnable onHide) {
        // Inflating with a null parent drops the root's layout parameters, and the AlertDialog
        // frame sizes the view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_layout, null, false);
        TextView messageTv = view.findViewById(R.id.dialog_custom_layout_message_tv);
        Button confirmBtn = view.findViewById(R.id.dialog_custom_layout_confirm_btn);
        Button cancelBtn = view.findViewById(R.id.dialog_custom_layout_cancel_btn);
        ImageView closeIv = view.findViewById(R.id.dialog_custom_layout_close_iv);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        // Touches outside never close the dialog, even in the three-way form where the back key
        // does.
        dialog.setCanceledOnTouchOutside(false);

        messageTv.setText(message);
        confirmBtn.setText(confirmText);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so a button press never also runs
                // onHide.
                dialog.dismiss();
                onConfirm.run();
            }
        });

        if (cancelText == null) {
            // GONE takes the button out of the layout rather than leaving a blank gap.
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setText(cancelText);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onCancel.run();
                }
            });
        }

        if (onHide == null) {
            closeIv.setVisibility(View.GONE);
            dialog.setCancelable(false);
        } else {
            // Cancelable lets the back key cancel the dialog. The back key and the close icon both
            // go through the cancel listener, so each way out runs onHide once.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onHide.run();
                }
            });
            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel, unlike dismiss, fires the OnCancelListener, so the close icon
                    // reaches onHide the same way the back key does.
                    dialog.cancel();
                }
            });
        }

        // If the caller later closes the returned dialog with dismiss, no callback runs.
        dialog.show();
        return dialog;
    }
}
