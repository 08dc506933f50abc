package com.torsaza.framework.os.android.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 下载队列：addTask 加入任务（同一地址只加一次），scheduleTask 在后台线程依次下载等待中的任务到保存路径。
public class DownloadService {

    private static DownloadService service = new DownloadService();

    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private Thread worker;

    public static DownloadService instance() {
        return service;
    }

    public synchronized boolean addTask(DownloadTask task) {
        if (task == null || task.url == null) {
            return false;
        }
        for (DownloadTask t : tasks) {
            if (task.url.equals(t.url) && t.status != DownloadTask.STATUS_FAILED) {
                return false;
            }
        }
        task.status = DownloadTask.STATUS_WAIT;
        tasks.add(task);
        return true;
    }

    public synchronized void scheduleTask() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadTask task;
                while ((task = nextTask()) != null) {
                    download(task);
                }
            }
        });
        worker.start();
    }

    private synchronized DownloadTask nextTask() {
        for (DownloadTask t : tasks) {
            if (t.status == DownloadTask.STATUS_WAIT) {
                t.status = DownloadTask.STATUS_RUNNING;
                return t;
            }
        }
        return null;
    }

    private void download(DownloadTask task) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
            if (task.connParams != null) {
                for (Map.Entry<String, String> e : task.connParams.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            task.errCode = conn.getResponseCode();
            if (task.errCode != HttpURLConnection.HTTP_OK) {
                task.status = DownloadTask.STATUS_FAILED;
                return;
            }
            task.resLength = conn.getContentLength();
            task.etag = conn.getHeaderField("ETag");
            File file = new File(task.savePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                task.downloadLength += n;
            }
            out.close();
            in.close();
            conn.disconnect();
            task.status = DownloadTask.STATUS_FINISHED;
        } catch (Exception e) {
            task.status = DownloadTask.STATUS_FAILED;
        }
    }
}
