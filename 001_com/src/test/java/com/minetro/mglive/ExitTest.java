package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.applib.R;
import com.minetro.common.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExitTest extends AppCase {

    @Test
    public void backTwiceWithinThreeSecondsEndsTheApp() throws InterruptedException {
        MainActivity activity = startActivity(null);
        press(activity, null, KeyEvent.KEYCODE_BACK);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("再按一次返回键退出", ((TextView) toast.getView().findViewById(R.id.tv_smtv_toast)).getText().toString());
        assertFalse(activity.isFinishing());
        // The sleep is real time, just over the three second window, because the press time is
        // read from the clock.
        Thread.sleep(3100);
        press(activity, null, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        press(activity, null, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void variantOneAsksInADialog() {
        MainActivity activity = startActivity(null);
        // The variant is read when the key is pressed, so setting it after start is enough.
        AppConfig.appVariant = 1;
        press(activity, null, KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "Back" closes the dialog without finishing. The exit button finishes only after the
        // handler runs, hence Device.run.
        Button back = dialog.findViewById(R.id.btn_exit_back);
        assertEquals("返回", back.getText().toString());
        back.performClick();
        assertFalse(dialog.isShowing());
        press(activity, null, KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_out).performClick();
        Device.run(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void variantFiveAsksInAPopup() {
        MainActivity activity = startActivity(null);
        AppConfig.appVariant = 5;
        press(activity, null, KeyEvent.KEYCODE_BACK);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_exit_out).performClick();
        // Both the popup dismissal and the finish wait for the handler.
        Device.run(100);
        assertFalse(popup.isShowing());
        assertTrue(activity.isFinishing());
    }
}
