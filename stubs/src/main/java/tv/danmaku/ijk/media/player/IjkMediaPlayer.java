package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's native player (its .so files are not to be had here): it plays through
 * android.media.MediaPlayer like AndroidMediaPlayer.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int IJK_LOG_ERROR = 6;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * Ignored here; ijkplayer passes these to native code.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }
}
