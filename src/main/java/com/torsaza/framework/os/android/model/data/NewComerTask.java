package com.torsaza.framework.os.android.model.data;

// 新手任务（getusertask 的回复，由 Gson 读入）：rs 结果码、ms 信息。
public class NewComerTask {

    public String rs;
    public String ms;
}
