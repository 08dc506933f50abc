package com.torsaza.framework.os.android.model.domain;

// 简单操作的结果：rs 结果码、ms 信息、mt 附加信息。
public class Response {

    public int rs;
    public String ms;
    public String mt;
}
