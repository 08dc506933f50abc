package com.iflytek.cloud;

// Stand-in for the iFlytek MSC SDK's SpeechError: why a synthesis ended early (code and description).
public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
