/*
 * Persists failed tracking requests as small JSON files in the log directory and reads them back.
 * saveLog writes one file, named from the event time, that holds name, time, url, param and
 * isPost. loadLogs parses every file into a JSONObject list. TrackingReporter's cached-log upload
 * replays that list and deletes each file. I/O and JSON errors are swallowed here, so callers
 * never see a failure.
 */
package com.uk.ads.engine.report;

import android.text.TextUtils;

import com.uk.ads.engine.util.StoragePaths;
import com.uk.ads.util.LogUtil;
import com.uk.ads.core.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogCache {
    private static final String LOG_PREFIX = "log";

    /**
     * A time of 12345 yields the file log12345. Two saves with the same time therefore share one
     * file, and the older one is deleted before the new one is created.
     */
    public static void saveLog(String url, String param, long time, boolean isPost) {

        try {
            // 创建空文件
            String name = LOG_PREFIX + String.valueOf(time);
            // The name is appended without a separator, so the log directory string must end with
            // one for the file to land inside it.
            File file = new File(StoragePaths.getLogDir() + name);
            if (file.exists()) {
                file.delete();
            }
            // The log directory is created when missing.
            file.getParentFile().mkdirs();
            file.createNewFile();
            file.setLastModified(System.currentTimeMillis());

            // 写入日志数据
            JSONObject log = new JSONObject();
            log.put("name", name);
            log.put("time", time);
            log.put("url", url);
            log.put("param", param);
            log.put("isPost", isPost);
            // The name is stored inside the JSON so the uploader can locate and delete this exact
            // file after resending it.
            FileUtil.writeFile(file, log.toString());
        } catch (IOException e) {
            // ignore
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Returns true only when the named file existed and was deleted. A null or empty name, or a
     * missing file, returns false.
     */
    private static boolean deleteLog(String name) {
        if (!TextUtils.isEmpty(name)) {
            String path = StoragePaths.getLogDir() + name;
            File file = new File(path);
            if (file.exists()) {
                LogUtil.logDebug("delete file " + name);
                return file.delete();
            }
        }
        return false;
    }

    /**
     * Returns an empty list when the directory is missing. listFiles can return null, which throws
     * and is caught. Empty files and files that are not JSON are skipped.
     */
    public static ArrayList<JSONObject> loadLogs() {
        ArrayList<JSONObject> logList = new ArrayList<>();
        try {
            String dirName = StoragePaths.getLogDir();
            File dir = new File(dirName);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    if (file != null && file.exists()) {
                        String data = FileUtil.readFile(file);
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject log = new JSONObject(data);
                                logList.add(log);
                            } catch (JSONException e) {
                                // skipped
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return logList;
    }
}
