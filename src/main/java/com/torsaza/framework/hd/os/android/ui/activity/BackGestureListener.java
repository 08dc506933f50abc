package com.torsaza.framework.hd.os.android.ui.activity;

/**
 * A back swipe on a screen's BackGestureFrameLayout acts as the back key of that screen.
 */
class BackGestureListener implements com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BackGestureListener {
    private final BaseActivity activity;

    BackGestureListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnBack() {
        activity.handleBack();
    }
}
