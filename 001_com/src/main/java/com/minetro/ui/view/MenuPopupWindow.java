/*
 * A focusable settings popup for the player, with rows for source line, favourite, boot start,
 * decode mode and scale mode, plus a version label. Clicks and D-pad keys on a row call the same
 * toggle methods. These change Prefs, PlayerSettings, the current channel or the player, then
 * redraw every label through refreshLabels. Some changes are also passed to the host as handler
 * messages. showAt alternates between showing and hiding, and it refreshes the labels before each
 * show so they match the current state.
 */
package com.minetro.ui.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.applib.R;
import com.minetro.channel.ChannelManager;
import com.minetro.common.AppConfig;
import com.minetro.player.PlayerHolder;
import com.minetro.player.media.PlayerSettings;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;

public class MenuPopupWindow extends PopupWindow implements View.OnClickListener,
		View.OnKeyListener {

	private TextView menuView;
	private TextView decodeView;
	private TextView scaleView;
	private TextView sourceView;
	private TextView bootStartView;
	private TextView favView;

	private ChannelManager channelManager;
	private Prefs prefs;

	private int clickCount = 0;

	private Context context;
	private Handler handler;

	public MenuPopupWindow(Handler handler) {
		super();
		this.context = AppConfig.context;
		this.handler = handler;
		initViews();
	}

	/**
	 * Each row uses this object as both its key and its click listener. For one press, onKey runs
	 * first and decides through its return value whether the click follows. An exception here,
	 * such as a row id missing from the layout, is logged and leaves the later rows unwired.
	 */
	private void initViews() {
		try {
			setBackgroundDrawable(new BitmapDrawable());

			setFocusable(true);

			setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);

			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.win_menu_setting, null);

			setContentView(layout);

			channelManager = ChannelManager.getInstance();
			prefs = Prefs.getInstance();
			clickCount = 0;

			menuView = (TextView) layout.findViewById(R.id.tv_menu);
			menuView.setOnKeyListener(this);
			menuView.setOnClickListener(this);

			sourceView = (TextView) layout.findViewById(R.id.tv_source);
			sourceView.setOnKeyListener(this);
			sourceView.setOnClickListener(this);

			favView = (TextView) layout.findViewById(R.id.tv_fav);
			favView.setOnKeyListener(this);
			favView.setOnClickListener(this);

			bootStartView = (TextView) layout.findViewById(R.id.tv_boot_start);
			bootStartView.setOnKeyListener(this);
			bootStartView.setOnClickListener(this);

			decodeView = (TextView) layout.findViewById(R.id.tv_decode);
			decodeView.setOnKeyListener(this);
			decodeView.setOnClickListener(this);

			scaleView = (TextView) layout.findViewById(R.id.tv_scale);
			scaleView.setOnKeyListener(this);
			scaleView.setOnClickListener(this);

			TextView versionView = (TextView) layout
					.findViewById(R.id.tv_version);
			versionView.setText(getVersionName());

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}
	}

	private void refreshLabels() {
		try {
			// The line index is shown 1-based against the source count, e.g. index 0 of 3 shows
			// "(1/3)".
			String sourceInfo = String.format("源:(%d/%d)",
					channelManager.getLineIndex() + 1, channelManager
							.getCurrentSources().size());
			sourceView.setText(sourceInfo);

			if (channelManager.getCurrentChannel().isFavorite()) {
				favView.setText(R.string.menu_add_fav);
			} else {
				favView.setText(R.string.menu_cancle_fav);
			}

			if (prefs.getBoolean("setting_BootStart", false)) {
				bootStartView.setText(R.string.menu_bootstart_on);
			} else {
				bootStartView.setText(R.string.menu_bootstart_off);
			}

			if (PlayerSettings.getInstance().getDecodeMode() == 0) {
				decodeView.setText(R.string.menu_decode_hw);
			} else {
				decodeView.setText(R.string.menu_decode_sw);
			}
			
			// Only scale modes 2, 3, 4 and 5 have labels; any other value leaves the previous text
			// in place.
			switch (PlayerSettings.getInstance().getScaleMode()) {
			case 4:
				scaleView.setText(R.string.menu_ar_16_9_fit_parent);
				break;
			case 5:
				scaleView.setText(R.string.menu_ar_4_3_fit_parent);
				break;
			case 3:
				scaleView.setText(R.string.menu_ar_match_parent);
				break;
			case 2:
				scaleView.setText(R.string.menu_ar_aspect_wrap_content);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}

	}

	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Calling this while the popup is showing hides it, so the same call both opens and closes it.
	 */
	public void showAt(View parent, int gravity) {
		if (!isShowing()) {
			refreshLabels();
			showAtLocation(parent, gravity, 0, 0);
		} else {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.tv_menu) {
			onMenuClick();

		} else if (id == R.id.tv_source) {
			switchSource(true);

		} else if (id == R.id.tv_boot_start) {
			toggleBootStart();

		} else if (id == R.id.tv_decode) {
			toggleDecode();

		} else if (id == R.id.tv_fav) {
			toggleFavorite();

		} else if (id == R.id.tv_scale) {
			toggleScale();
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			// Only key-down events act, so the matching key-up does not trigger a row a second
			// time. MENU and BACK close the popup from any row.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int id = v.getId();

				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_BACK: {
					dismiss();

					break;
				}
				case KeyEvent.KEYCODE_DPAD_RIGHT:

					if (id == R.id.tv_source) {
						switchSource(true);

					} else if (id == R.id.tv_boot_start) {
						toggleBootStart();

					} else if (id == R.id.tv_decode) {
						toggleDecode();

					} else if (id == R.id.tv_fav) {
						toggleFavorite();

					} else if (id == R.id.tv_scale) {
						toggleScale();
					}

					break;

				case KeyEvent.KEYCODE_DPAD_LEFT:
					// only the source line steps backwards; the other entries toggle as on RIGHT
					if (id == R.id.tv_source) {
						switchSource(false);

					} else if (id == R.id.tv_boot_start) {
						toggleBootStart();

					} else if (id == R.id.tv_decode) {
						toggleDecode();

					} else if (id == R.id.tv_fav) {
						toggleFavorite();

					} else if (id == R.id.tv_scale) {
						toggleScale();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (id == R.id.tv_source) {
						switchSource(true);

					} else if (id == R.id.tv_boot_start) {
						toggleBootStart();

					} else if (id == R.id.tv_decode) {
						toggleDecode();

					} else if (id == R.id.tv_fav) {
						toggleFavorite();

					} else if (id == R.id.tv_scale) {
						toggleScale();
					}

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}

		// DPAD_CENTER is consumed where it acted above, so the view's own click does not run the
		// action a second time; on tv_menu and for other keys it still reaches default handling.
		return keyCode == KeyEvent.KEYCODE_DPAD_CENTER && v.getId() != R.id.tv_menu;
	}

	/**
	 * Works only while the region check is disabled and the channel manager is not yet marked
	 * updated. Clicks one to five raise the counter to 5, and the sixth starts a thread that marks
	 * it updated, loads the categories and sends 2002. The counter is reset only when initViews
	 * runs.
	 */
	private void onMenuClick() {

		if (!AppConfig.isRegionCheckEnabled() && !channelManager.isUpdated()) {
			if (clickCount == 5) {
				new Thread(new Runnable() {
					public void run() {
						channelManager.setUpdated(true);
						channelManager.loadCategories();
						handler.sendEmptyMessage(2002);
					}
				}).start();
				Toast.makeText(context, "福利开启", Toast.LENGTH_SHORT).show();
			} else {
				clickCount++;
			}
		}
	}

	/**
	 * The handler gets 5 for the next source and 6 for the previous one. Because sendEmptyMessage
	 * only queues the message, the labels refresh before the handler has acted, so they show
	 * ChannelManager's state at that moment.
	 */
	private void switchSource(boolean next) {
		if (next) {
			handler.sendEmptyMessage(5);
		} else {
			handler.sendEmptyMessage(6);
		}

		refreshLabels();
	}

	/**
	 * Flips the stored boot-start flag; a missing key counts as false, so the first toggle stores
	 * true.
	 */
	private void toggleBootStart() {
		if (prefs.getBoolean("setting_BootStart", false)) {
			prefs.putBoolean("setting_BootStart", false);
		} else {
			prefs.putBoolean("setting_BootStart", true);
		}
		refreshLabels();
	}

	private void toggleFavorite() {
		if (channelManager.getCurrentChannel().isFavorite()) {
			channelManager.getCurrentChannel().setFavorite(false);
		} else {
			channelManager.getCurrentChannel().setFavorite(true);
		}
		refreshLabels();
	}

	/**
	 * Mode 0 becomes 1, and any other mode becomes 0. Message 0 is then sent to the handler after
	 * the labels refresh.
	 */
	private void toggleDecode() {
		if (PlayerSettings.getInstance().getDecodeMode() == 0) {
			PlayerSettings.getInstance().setDecodeMode(1);
		} else {
			PlayerSettings.getInstance().setDecodeMode(0);
		}
		refreshLabels();
		handler.sendEmptyMessage(0);
	}

	/**
	 * Cycles the scale mode 4→5→3→2→4; any other mode is left unchanged. Either way the current
	 * mode is applied to the player directly.
	 */
	private void toggleScale() {
		switch (PlayerSettings.getInstance().getScaleMode()) {
		case 4:
			PlayerSettings.getInstance().setScaleMode(5);
			break;
		case 5:
			PlayerSettings.getInstance().setScaleMode(3);
			break;
		case 3:
			PlayerSettings.getInstance().setScaleMode(2);
			break;
		case 2:
			PlayerSettings.getInstance().setScaleMode(4);
			break;
		}

		PlayerHolder
				.getInstance()
				.player
				.setVideoScalingMode(PlayerSettings.getInstance().getScaleMode());

		refreshLabels();
	}
	
	/**
	 * Returns a fixed default string if the package lookup throws.
	 */
	private String getVersionName() {
		String versionName = "1.0.01";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}
}
