package com.minetro.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.minetro.applib.R;

/**
 * Exit question as a popup over the given view: back closes it, out sends 2001.
 */
public class ExitPopup extends PopupWindow {
    private final Handler handler;

    public ExitPopup(Activity activity, Handler handler) {
        super(activity.getLayoutInflater().inflate(R.layout.exit_app_view, null),
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        this.handler = handler;
        // Given a background so that a touch outside or the back key can dismiss it on older
        // platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        getContentView().findViewById(R.id.btn_exit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getContentView().findViewById(R.id.btn_exit_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then 2001 is sent; the handler's owner decides what exiting
                // does.
                dismiss();
                ExitPopup.this.handler.sendEmptyMessage(2001);
            }
        });
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
