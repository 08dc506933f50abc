package com.lidroid.xutils.http.client;

// Stand-in for xUtils 2 HttpRequest: only its HttpMethod enum (the request verb HttpUtils.send uses).
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
