package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Stand-in for the gardatec pay SDK's FlowView: holds the bank lists as pages (0 credit, 1 debit) and
// shows one at a time; selectTab shows a page and tells the indicator, which marks the matching tab.
public class FlowView extends FrameLayout {

    private FlowIndicatorAdapter indicator;

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectTab(0);
    }

    public void setFlowViewIndicator(FlowIndicatorAdapter indicator) {
        this.indicator = indicator;
    }

    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        if (indicator != null) {
            indicator.onTabSelected(index);
        }
    }
}
