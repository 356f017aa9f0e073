package com.minetro.common;

/**
 * Directories of the app's files. Downloads land in one directory, and every reader looks there,
 * so a downloaded list, logo, setting or package is read back from where it landed. Each path
 * ends in '/'.
 */
public class AssetUtils {
    public static String getDownloadDir() {
        // Needs AppConfig.context set before first use. The trailing '/' lets callers append a
        // file name directly.
        return AppConfig.context.getFilesDir().getAbsolutePath() + "/";
    }

    public static String getStorageDir() {
        return getDownloadDir();
    }

    public static String getFileDir() {
        return getDownloadDir();
    }

    public static String getConfigDir() {
        return getDownloadDir();
    }

    public static String getApkDir() {
        return getDownloadDir();
    }

    public static String getRootDir() {
        return getDownloadDir();
    }
}
