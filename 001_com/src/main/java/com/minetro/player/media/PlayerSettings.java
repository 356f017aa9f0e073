package com.minetro.player.media;

import com.minetro.startup.Prefs;

/**
 * Player settings kept in Prefs. Decode mode 0 (hardware) plays with the system player, 1
 * (software) with the ijk player without MediaCodec. The scale mode is the render's aspect ratio:
 * 2 wrap content, 3 match parent, 4 16:9 in the parent, 5 4:3 in the parent.
 */
public class PlayerSettings {
    private static final String DECODE_KEY = "setting_decode";
    private static final String SCALE_KEY = "setting_scale";
    /**
     * Made on first use; the null check is not synchronized.
     */
    private static PlayerSettings instance;

    public static PlayerSettings getInstance() {
        if (instance == null) {
            instance = new PlayerSettings();
        }
        return instance;
    }

    public int getDecodeMode() {
        // Defaults to 0, hardware decoding, until a mode is stored.
        return Prefs.getInstance().getInt(DECODE_KEY, 0);
    }

    public void setDecodeMode(int mode) {
        Prefs.getInstance().putInt(DECODE_KEY, mode);
    }

    public int getScaleMode() {
        // Defaults to 4, 16:9 inside the parent.
        return Prefs.getInstance().getInt(SCALE_KEY, 4);
    }

    public void setScaleMode(int mode) {
        Prefs.getInstance().putInt(SCALE_KEY, mode);
    }

    public int getAspectRatio() {
        // The same stored value as the scale mode, in the codes that RenderView.measure reads.
        return getScaleMode();
    }

    /** 0 is the system player. */
    public int getPlayerType() {
        // Every decode mode other than 0 gives player type 1, so an unknown stored value also
        // picks the ijk player.
        return getDecodeMode() == 0 ? 0 : 1;
    }

    public boolean useMediaCodec() {
        return getDecodeMode() == 0;
    }

    public boolean isAutoRotate() {
        return false;
    }

    public boolean isResolutionChangeHandled() {
        return false;
    }

    public boolean useOpenSles() {
        return false;
    }

    /** Empty selects the player's default pixel format. */
    public String getOverlayFormat() {
        return "";
    }
}
