package com.torsaza.framework.os.android.model.nbs;

// 书城服务器请求的错误：错误码（-1 令牌无效，-106 超时，-100 网络不通，其余为服务器或 HTTP 的错误码）与提示信息。
public class NBSError {

    public int errCode;
    public String errMsg;

    public static NBSError fromErrCode(int code) {
        NBSError err = new NBSError();
        err.errCode = code;
        switch (code) {
            case -1:
                err.errMsg = "登录已失效，请重新登录";
                break;
            case -100:
                err.errMsg = "网络异常，请重试";
                break;
            case -106:
                err.errMsg = "请求超时，请重试";
                break;
            default:
                err.errMsg = "请求失败";
                break;
        }
        return err;
    }
}
