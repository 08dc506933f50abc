package com.iflytek.cloud;

// Stand-in for the iFlytek MSC SDK's InitListener: told the result code (0 = ready) once a synthesizer is made.
public interface InitListener {

    void onInit(int code);
}
