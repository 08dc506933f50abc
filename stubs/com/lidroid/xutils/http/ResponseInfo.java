package com.lidroid.xutils.http;

// Stand-in for xUtils 2 ResponseInfo: the result of a finished request (for a download, the saved File) and its status code.
public class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
