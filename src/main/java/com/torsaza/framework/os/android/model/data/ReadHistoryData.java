package com.torsaza.framework.os.android.model.data;

import com.torsaza.framework.os.android.listener.UIListener;

/**
 * Holds the shelf's listener for deleting the book last long-pressed, for screens that delete a
 * read-history entry.
 */
public class ReadHistoryData {

    private static final ReadHistoryData instance = new ReadHistoryData();

    private UIListener uiListener;

    public static ReadHistoryData getInstance() {
        return instance;
    }

    public void setUIListener(UIListener listener) {
        this.uiListener = listener;
    }

    public UIListener getUIListener() {
        return uiListener;
    }
}
