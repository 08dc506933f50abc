package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// Stand-in for the gardatec pay SDK's TabTitle: the title of one tab (debit / credit cards) over the bank lists.
public class TabTitle extends TextView {

    public TabTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
