package com.minetro.startup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on a shared pool of the app's own threads.
 */
public class TaskExecutor {
    private static TaskExecutor instance;
    /**
     * A cached pool makes threads as needed and reuses idle ones, so tasks never wait in a queue.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
