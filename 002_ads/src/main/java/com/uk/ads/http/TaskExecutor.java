/*
 * Provides one shared thread pool that runs HttpTasks. The pool has no core threads, no upper
 * bound and a SynchronousQueue, so each task goes to an idle thread if one exists or else to a new
 * thread. Idle threads end after ten seconds. Only the constructor creates the pool, so
 * getInstance must run before execute.
 */
package com.uk.ads.http;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP请求线程池
 */
public final class TaskExecutor {

    private static ThreadPoolExecutor executor;
    private static TaskExecutor instance;
    private static final Object lock = new Object();

    private static final long keepAliveMs = 200;

    public static int METHOD_GET = 0;
    public static int METHOD_POST = 1;

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private TaskExecutor() {
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 关闭线程池
     */
    private static void shutdown() {
        executor.shutdown();
        instance = null;
    }

    /**
     * 添加任务到线程池
     */
    public static void execute(final HttpTask task) {
        // execute and executeUnlocked lock the same object, and Java monitors are reentrant, so
        // the nested lock does not block. A null task is ignored.
        synchronized (lock) {
            executeUnlocked(task);
        }
    }

    private static void executeUnlocked(final HttpTask task) {
        synchronized (lock) {
            if (task == null) {
                return;
            }
            executor.execute(task);
        }
    }
}
