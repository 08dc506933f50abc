package com.torsaza.framework.os.android.net.download;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

// 一个下载任务：地址、保存路径、说明、长度与进度、状态、错误码、ETag、附带对象(tag)与请求头；StorageService 存入 DOWNLOAD_TASKS32。
public class DownloadTask {

    public static final int STATUS_WAIT = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 4;
    // 下载中心暂停的任务（已下载的部分留在保存路径，继续时从那里接着下）
    public static final int STATUS_PAUSED = 3;

    public long id;
    public String url;
    public String savePath;
    public String desc;
    public int resLength;
    public int downloadLength;
    public int status;
    public int errCode;
    public String etag;
    public Object tag;
    public HashMap<String, String> connParams;

    public DownloadTask(String url, String savePath, String desc) {
        this.url = url;
        this.savePath = savePath;
        this.desc = desc;
    }

    public boolean isComplete() {
        return status == STATUS_FINISHED;
    }

    // 重新下载：进度清零，回到等待
    public void reset() {
        downloadLength = 0;
        resLength = 0;
        errCode = 0;
        status = STATUS_WAIT;
    }

    // 还没存进数据库
    public boolean isAddNew() {
        return id <= 0;
    }

    public String connParamsToJSON() {
        return connParams == null ? "{}" : new JSONObject(connParams).toString();
    }

    public void connParamsFromJSON(JSONObject json) {
        connParams = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            connParams.put(key, json.optString(key));
        }
    }
}
