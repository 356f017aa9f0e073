/*
 * Keeps the latest battery readings in memory by listening to battery-changed broadcasts through
 * the network monitor's event bus. Building the single instance subscribes it with that action as
 * its tag and asks the monitor to register a receiver for the action. Each delivered event then
 * overwrites every stored field from the intent's extras. Until the first broadcast arrives, the
 * getters return the field defaults: -1, false or an empty string.
 */
package com.uk.ads.battery;

import android.content.Intent;
import android.os.BatteryManager;

import com.uk.ads.observer.core.Event;
import com.uk.ads.observer.core.Observer;
import com.uk.ads.observer.network.NetworkMonitor;
import com.uk.ads.util.LogUtil;

/**
 * 电量检测类
 */
public final class BatteryMonitor implements Observer {
    /**
     * Built on the first getInstance call, so the subscription and receiver registration in the
     * constructor happen only then.
     */
    private static BatteryMonitor instance = null;

    /**
     * 单例获取BatteryMonitor实例
     */
    public static BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    private BatteryMonitor() {
        // The tag must equal the broadcast action, because the monitor tags each event with the
        // intent's action and the bus delivers only to observers whose tag list contains that tag.
        NetworkMonitor.getInstance().subscribe(this, Intent.ACTION_BATTERY_CHANGED);
        // The monitor is fully built by getInstance before this static call runs, so its receiver
        // and context fields are set when the action is registered.
        NetworkMonitor.getInstance().registerActions(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onEvent(final Event event) {
        // The source is the raw Intent wrapped by the monitor's receiver; the action check skips
        // any event with another action that reaches this observer.
        Intent intent = (Intent) event.source;
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            try {
                // Absent extras fall back to -1 (false for present), so a partial broadcast resets
                // those fields instead of keeping older readings.
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, -1);
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                // getStringExtra gives null when the extra is missing, so technology can become
                // null after a broadcast even though it starts as an empty string.
                technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            } catch (Throwable e) {
                LogUtil.logException(e);
            }
        }
    }

    private int status = -1;
    private int health = -1;
    private boolean present = false;
    private int level = -1;
    private int scale = -1;
    private int iconSmall = -1;
    private int plugged = -1;
    private int voltage = -1;
    private int temperature = -1;
    private String technology = "";

    /**
     * 获取电池状态
     */
    private int getStatus() {
        return status;
    }

    /**
     * 获取电池健康状态
     */
    private int getHealth() {
        return health;
    }

    /**
     * 电池是否存在
     */
    private boolean isPresent() {
        return present;
    }

    /**
     * 获取当前电池剩余量
     */
    public int getLevel() {
        // Level is measured against scale, so a percentage is level * 100 / scale; for example,
        // level 45 with scale 100 gives 45.
        return level;
    }

    /**
     * 获取最大电池剩余量
     */
    private int getScale() {
        return scale;
    }

    /**
     * 获取小图标资源id
     */
    private int getIconSmall() {
        return iconSmall;
    }

    /**
     * 获取当前连接插头类型
     */
    public int getPlugged() {
        return plugged;
    }

    /**
     * 获取当前电池电压
     */
    public int getVoltage() {
        return voltage;
    }

    /**
     * 获取当前电池温度
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * 获取当前电池技术支持
     */
    private String getTechnology() {
        return technology;
    }
}
