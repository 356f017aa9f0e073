/*
 * Routes an exit request to one of several behaviours chosen by AppConfig.appVariant: a
 * confirmation dialog with one of two layouts, a popup, a press-twice check or an immediate finish
 * request. Every exit path in this class ends by sending message 2001 to the handler given to
 * getInstance. One shared instance is rebound to the latest activity and handler on each
 * getInstance call, while its toast and last-press time carry over between calls.
 */
package com.minetro.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.applib.R;
import com.minetro.common.AppConfig;
import com.minetro.startup.Logger;
import com.minetro.ui.view.ExitDialog;
import com.minetro.ui.view.ExitPopup;
import com.minetro.user.UserSession;

public class ExitManager {

	private static ExitManager instance;
	private Activity activity;
	private Handler handler;
	private Toast toast;
	private long lastBackTime = 0;

	/**
	 * Creates the shared instance on first use, then overwrites its activity and handler on every
	 * call, so the caller's current activity replaces whatever an earlier caller passed.
	 */
	public static ExitManager getInstance(Activity activity, Handler handler) {
		if (instance == null) {
			instance = new ExitManager();
		}

		instance.activity = activity;
		instance.handler = handler;
		return instance;
	}

	public void handleExit(View v) {

		// With the session disabled nothing happens: no dialog, no toast and no finish message.
		if (!UserSession.getInstance().isEnabled()) {
			return;
		}

		switch (AppConfig.appVariant) {
		case 1:
		case 6:
			showExitDialog(R.layout.exit_app_view_new);
			break;
		case 2:
		case 3:
		case 7:
		case 8:
			onBackPressed();
			break;
		case 4:
		case 9:
			showExitDialog(R.layout.exit_app_view);
			break;
		case 5:
			new ExitPopup(activity, handler).show(v);
			break;

		default:
			// message 2001 asks the host activity to finish
			handler.sendEmptyMessage(2001);
			break;
		}

	}

	/**
	 * The Back button only dismisses the dialog, and the Out button dismisses it and then sends
	 * 2001. The dialog can be cancelled with the back key but not by touching outside it.
	 */
	protected void showExitDialog(int contentViewLayout) {
		ExitDialog.DialogBuilder dialogBuilder = new ExitDialog.DialogBuilder(
				activity);
		dialogBuilder.setNegativeButton(R.string.exitdialog_back,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.setPositiveButton(R.string.exitdialog_out,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handler.sendEmptyMessage(2001);
					}
				});
		ExitDialog dialog = dialogBuilder.create(contentViewLayout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The first press, or a press more than 3000 ms after the last toast, shows the toast; a press
	 * within 3000 ms sends 2001. Example: presses at t=10000 and t=12500 are 2500 apart, so the
	 * second one exits; at t=10000 and t=13500 they are 3500 apart, so the toast shows again.
	 */
	protected void onBackPressed() {
		long newtime = System.currentTimeMillis();
		long idletime = newtime - lastBackTime;

		if (idletime > 3000) {
			Logger.d("再按一次");

			View v = null;
			TextView textView;
			ImageView imageView;
			// The toast and its inflated view are built once; later presses take the same view
			// back from the toast and refill it.
			if (toast == null) {
				toast = new Toast(activity);
				v = LayoutInflater.from(activity).inflate(R.layout.tv_toast,
						null);
			} else {
				v = toast.getView();
			}

			textView = (TextView) v.findViewById(R.id.tv_smtv_toast);
			imageView = (ImageView) v.findViewById(R.id.iv_smtv_toast);

			textView.setText(R.string.onbackpressed);
			imageView.setBackgroundResource(R.drawable.toast_err);
			toast.setView(v);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();

			// The time is recorded only when the toast is shown, so the window is measured from
			// the last toast, not the last press.
			lastBackTime = newtime;
		} else {
			Logger.d("finish()...");
			if (toast != null)
				toast.cancel();
			handler.sendEmptyMessage(2001);
		}
	}
}
