package com.torsaza.framework.hd.os.android.ui.uicontrols;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for picture downloads of WebImageView.
 */
public class TaskRunner {

    private static TaskRunner instance;

    private final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public void submit(Runnable task) {
        pool.submit(task);
    }
}
