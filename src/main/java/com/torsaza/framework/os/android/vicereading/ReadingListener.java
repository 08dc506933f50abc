package com.torsaza.framework.os.android.vicereading;

/**
 * Told what reading aloud does: begin (voice), progress, pause and resume, the end of the text
 * (url of the next content if any), a cut (network lost), done and closed.
 */
public interface ReadingListener {
    void onSpeakProgress(int percent, boolean completed);

    void onSpeakClose();

    void onSpeakDown();

    void onSpeakCut(boolean isNet);

    void onSpeakBegin(int index);

    void onSpeakPaused();

    void onSpeakResumed();

    void onCompleted(String url);
}
