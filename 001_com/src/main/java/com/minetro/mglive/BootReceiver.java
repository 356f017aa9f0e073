package com.minetro.mglive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minetro.startup.Prefs;

/**
 * Starts the live-TV screen after the box boots, when boot start is on in the settings menu.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Needs both the boot broadcast and the setting, which defaults to off.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && Prefs.getInstance().getBoolean("setting_BootStart", false)) {
            // NEW_TASK is needed to start an activity from a receiver's context.
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
