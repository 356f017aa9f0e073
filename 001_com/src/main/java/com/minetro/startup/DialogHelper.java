/*
 * Shows a two-button AlertDialog with fixed "确定" and "关闭" labels and an optional icon. When a
 * callback is given, each button gets a ButtonListener that calls onPositive or onNegative and
 * then dismisses the dialog. getInstance keeps the helper built from the first Context passed in,
 * and later calls reuse it whatever Context they pass.
 */
package com.minetro.startup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    private static DialogHelper instance;
    private String positiveText = "确定";
    private String negativeText = "关闭";
    /**
     * A value of -1 means no icon is set on the builder.
     */
    private int iconRes = -1;

    public static DialogHelper getInstance(Context c) {
        if (instance == null) instance = new DialogHelper(c);
        return instance;
    }

    private Context context = null;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String message, DialogCallback callback) {
        AlertDialog.Builder builder = createBuilder(title, message);
        if (callback != null) {
            builder.setPositiveButton(positiveText, new ButtonListener(1, callback));
            builder.setNegativeButton(negativeText, new ButtonListener(0, callback));
        } else {
            // With null listeners, Android still dismisses the dialog when either button is
            // pressed.
            builder.setPositiveButton(positiveText, null);
            builder.setNegativeButton(negativeText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public AlertDialog.Builder createBuilder(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (iconRes != -1)
            builder.setIcon(iconRes);
        return builder;
    }

    public interface DialogCallback {
        public void onPositive();

        public void onNegative();
    }

    /**
     * The code 1 marks the positive button and 0 the negative one; the button id passed to onClick
     * is not used.
     */
    private class ButtonListener implements DialogInterface.OnClickListener {
        private int which = 0;
        private DialogCallback callback;

        public ButtonListener(int which, DialogCallback callback) {
            this.which = which;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (callback != null) {
                switch (which) {
                    case 0:
                        callback.onNegative();
                        break;
                    case 1:
                        callback.onPositive();
                        break;
                }
            }
            // The dialog is dismissed after the callback runs, and also when there is no callback.
            dialog.dismiss();
        }
    }
}
