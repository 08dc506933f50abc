package com.torsaza.framework.os.android.net.nbs;

// 请求进行中给用户看的提示（如 WaitDialog）：请求开始时 show，结束时 hide。
public interface IFeedbackUI {

    void show();

    void hide();
}
