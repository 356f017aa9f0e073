package com.minetro.mglive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.channel.ChannelManager;
import com.minetro.player.PlayerHolder;
import com.minetro.startup.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start command's runner (start.sh): starts App and the main activity under Robolectric,
 * presses the keys of -Dkeys (UP DOWN LEFT RIGHT OK MENU BACK, comma separated; RESTART leaves the
 * screen and opens it again) and after each
 * prints what the screen shows and the app's log. -Dsearch gives the start intent's search name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * OK is sent as DPAD_CENTER. Names not in this map are skipped.
     */
    private static final Map<String, Integer> KEYS = Map.of("UP", KeyEvent.KEYCODE_DPAD_UP,
            "DOWN", KeyEvent.KEYCODE_DPAD_DOWN, "LEFT", KeyEvent.KEYCODE_DPAD_LEFT,
            "RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT, "OK", KeyEvent.KEYCODE_DPAD_CENTER,
            "MENU", KeyEvent.KEYCODE_MENU, "BACK", KeyEvent.KEYCODE_BACK);
    /**
     * These count the log lines and toasts already printed, so each print shows only new ones.
     */
    private int logShown = 0;
    private int toastsShown = 0;

    static {
        // Stack traces that the app prints are left out; its log says what happened.
        System.setErr(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
    }

    @Test
    public void run() throws Exception {
        Device.installMedia();
        // The box has a package installer, and no Douyu player.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // This matches the install intent: VIEW of a file: URI with the APK MIME type.
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("file");
        apk.addDataType("application/vnd.android.package-archive");
        // The activity is added before the filter that belongs to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(installer, apk);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // An empty -Dsearch adds no extra at all.
        if (!System.getProperty("search", "").isEmpty()) {
            intent.putExtra("search", System.getProperty("search"));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Device.showSurface(controller.get());
        Device.run(1000);
        print("start", controller.get());
        // Keys are split on commas or whitespace. With no -Dkeys the single "" entry matches
        // nothing, so no key is pressed.
        for (String key : System.getProperty("keys", "").split("[,\\s]+")) {
            if (key.equals("RESTART")) {
                // the screen is left and opened again: the lists, favourites and splash are read anew
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
                Device.showSurface(controller.get());
                // printed before the stream is prepared, while the splash image still shows
                Device.run(100);
                print(key, controller.get());
                // This makes the step 1000 ms in total, like a key step.
                Device.run(900);
            } else if (KEYS.containsKey(key)) {
                press(controller.get(), KEYS.get(key));
                Device.run(1000);
                print(key, controller.get());
                // A key such as BACK can finish the activity. The run then ends here, without the
                // four-second wait.
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    print("the app has ended", controller.get());
                    return;
                }
            }
        }
        // real time too, for the app's own timers (the update check waits three seconds)
        for (int i = 0; i < 40; i++) {
            // Each round advances both the looper clock and real time by 100 ms. 40 rounds make
            // the 4 s of the label.
            Device.run(100);
            sleep(100);
        }
        print("after 4 s", controller.get());
        controller.pause().stop().destroy();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** The dialog on top, or null. */
    private static Dialog dialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last dialog that is still showing, in the order dialogs were shown, counts as
            // the one on top.
            top = dialog.isShowing() ? dialog : top;
        }
        return top;
    }

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the latest popup is considered, and a dismissed one counts as none.
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** Keys go to the focused row of a showing popup, where UP and DOWN move the focus. */
    private static void press(MainActivity activity, int code) {
        PopupWindow popup = popup();
        Dialog dialog = dialog();
        // Dialog handling applies only while no popup is showing.
        if (popup == null && dialog != null) {
            // in a dialog the arrows move between its buttons
            List<View> buttons = focusables(dialog.getWindow().getDecorView());
            // With no focused button, index 0 is used.
            int index = Math.max(buttons.indexOf(dialog.getWindow().getDecorView().findFocus()), 0);
            if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_BACK) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (!buttons.isEmpty()) {
                // Any key other than UP or LEFT, MENU included, moves the focus forward. The index
                // is clamped, so there is no wrap.
                index += code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
                buttons.get(Math.min(Math.max(index, 0), buttons.size() - 1)).requestFocus();
            }
            return;
        }
        if (popup == null) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // A popup opened by this key gets focus on its first focusable view, so it needs at
            // least one.
            if (popup() != null) {
                focusables(popup().getContentView()).get(0).requestFocus();
            }
            return;
        }
        List<View> rows = focusables(popup.getContentView());
        View focused = popup.getContentView().findFocus();
        // With no focused row, the first row is used.
        int index = Math.max(rows.indexOf(focused), 0);
        if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) {
            index += code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
            rows.get(Math.min(Math.max(index, 0), rows.size() - 1)).requestFocus();
            return;
        }
        // LEFT, RIGHT, OK, MENU and BACK go to the focused row, not to the activity.
        rows.get(index).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        rows.get(index).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Depth-first with the parent ahead of its children, so the order follows the layout tree.
     */
    private static List<View> focusables(View view) {
        List<View> views = new ArrayList<>();
        if (view.isFocusable()) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(focusables(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    private static void texts(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A leading ">" marks the focused view.
            out.add((view.isFocused() ? ">" : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void print(String label, MainActivity activity) {
        System.out.println("== " + label + (activity.isFinishing() ? " (activity finished)" : ""));
        List<String> screen = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), screen);
        // While the splash shows, it is listed first.
        if (activity.findViewById(com.minetro.applib.R.id.iv_splash).getVisibility() == View.VISIBLE) {
            screen.add(0, "(splash image)");
        }
        System.out.println("screen: " + screen);
        ChannelManager channels = ChannelManager.getInstance();
        if (channels.getCurrentChannel() != null) {
            System.out.println("category: " + channels.getCurrentCategory().getName() + " | channel: "
                    + channels.getCurrentChannel().getNumber() + " " + channels.getCurrentChannel().getName()
                    + " | source " + (channels.getLineIndex() + 1) + ": " + channels.getCurrentSources().get(channels.getLineIndex()));
        }
        if (PlayerHolder.getInstance() != null && Device.stream(PlayerHolder.getInstance().player) != null) {
            System.out.println("player: " + Device.stream(PlayerHolder.getInstance().player));
        }
        if (popup() != null) {
            List<String> menu = new ArrayList<>();
            texts(popup().getContentView(), menu);
            System.out.println("popup: " + menu);
        }
        Toast toast = ShadowToast.getLatestToast();
        // Printed only if a toast appeared since the last print and was not cancelled.
        if (ShadowToast.shownToastCount() > toastsShown && !shadowOf(toast).isCancelled()) {
            List<String> text = new ArrayList<>();
            if (toast.getView() != null) {
                texts(toast.getView(), text);
            } else {
                text.add(ShadowToast.getTextOfLatestToast());
            }
            System.out.println("toast: " + text);
        }
        toastsShown = ShadowToast.shownToastCount();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<String> text = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), text);
                System.out.println("dialog: " + text);
            }
        }
        Intent started;
        // Draining the started intents prints each one only once.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + started.getAction() + " " + (started.getData() != null ? started.getData() : "")
                    + (started.getExtras() != null ? " " + started.getExtras() : ""));
        }
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(Logger.TAG);
        for (ShadowLog.LogItem item : log.subList(logShown, log.size())) {
            // Log messages are cut to 150 characters.
            System.out.println("  log: " + (item.msg.length() > 150 ? item.msg.substring(0, 150) + "…" : item.msg));
        }
        logShown = log.size();
    }
}
