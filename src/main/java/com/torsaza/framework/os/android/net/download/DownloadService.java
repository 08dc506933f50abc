package com.torsaza.framework.os.android.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// 下载队列：addTask 加入任务（同一地址只加一次），scheduleTask 在后台线程依次下载等待中的任务到保存路径。
public class DownloadService {

    private static DownloadService service = new DownloadService();

    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private Thread worker;
    // 任务下载完成时（在主线程）通知的观察者
    private final List<IDownloadTaskObserver> observers = new ArrayList<IDownloadTaskObserver>();
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    public synchronized void addObserver(IDownloadTaskObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(IDownloadTaskObserver observer) {
        observers.remove(observer);
    }

    // 从队列里去掉已下载完的任务
    public synchronized void clearAllFinishedTask() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).status == DownloadTask.STATUS_FINISHED) {
                tasks.remove(i);
            }
        }
    }

    private void notifyFinish(final DownloadTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IDownloadTaskObserver> list;
                synchronized (DownloadService.this) {
                    list = new ArrayList<IDownloadTaskObserver>(observers);
                }
                for (IDownloadTaskObserver o : list) {
                    o.onFinish(task);
                }
            }
        });
    }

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

    // 下载中心：任务列表的副本
    public synchronized Vector<DownloadTask> getTasks() {
        return new Vector<DownloadTask>(tasks);
    }

    // 下载中心打开时：接着下载等待中的任务
    public void init() {
        scheduleTask();
    }

    // 暂停：等待中的不再开始，正在下载的在下一块数据后停下，已下的部分留在保存路径
    public synchronized void pauseTask(DownloadTask task) {
        if (task.status == DownloadTask.STATUS_WAIT || task.status == DownloadTask.STATUS_RUNNING) {
            task.status = DownloadTask.STATUS_PAUSED;
        }
    }

    // 继续暂停或失败的任务（从已下载的位置接着下）
    public void resumeTask(DownloadTask task) {
        synchronized (this) {
            if (task.status == DownloadTask.STATUS_PAUSED || task.status == DownloadTask.STATUS_FAILED) {
                task.status = DownloadTask.STATUS_WAIT;
            }
        }
        scheduleTask();
    }

    // 删除任务；没下完的文件一并删除
    public synchronized void deleteTask(DownloadTask task) {
        pauseTask(task);
        tasks.remove(task);
        if (!task.isComplete() && task.savePath != null) {
            new File(task.savePath).delete();
        }
    }

    public synchronized void pauseAll() {
        for (DownloadTask t : tasks) {
            pauseTask(t);
        }
    }

    public void resumeAll() {
        synchronized (this) {
            for (DownloadTask t : tasks) {
                if (t.status == DownloadTask.STATUS_PAUSED) {
                    t.status = DownloadTask.STATUS_WAIT;
                }
            }
        }
        scheduleTask();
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
        worker = null;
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
            File file = new File(task.savePath);
            // 暂停过的任务从已下载的位置接着下
            int start = task.downloadLength > 0 && file.length() == task.downloadLength ? task.downloadLength : 0;
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            task.errCode = conn.getResponseCode();
            boolean append = start > 0 && task.errCode == HttpURLConnection.HTTP_PARTIAL;
            if (task.errCode != HttpURLConnection.HTTP_OK && !append) {
                task.status = DownloadTask.STATUS_FAILED;
                return;
            }
            task.downloadLength = append ? start : 0;
            task.resLength = conn.getContentLength() < 0 ? -1 : task.downloadLength + conn.getContentLength();
            task.etag = conn.getHeaderField("ETag");
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = conn.getInputStream();
                out = new FileOutputStream(file, append);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    task.downloadLength += n;
                    if (task.status == DownloadTask.STATUS_PAUSED) {
                        return;
                    }
                }
            } finally {
                try {
                    if (out != null) out.close();
                } finally {
                    try {
                        if (in != null) in.close();
                    } finally {
                        conn.disconnect();
                    }
                }
            }
            task.status = DownloadTask.STATUS_FINISHED;
            notifyFinish(task);
        } catch (Exception e) {
            task.status = DownloadTask.STATUS_FAILED;
        }
    }
}
