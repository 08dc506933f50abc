/*
 * A ScrollView that inflates a fixed layout into itself, with each of its three constructors going
 * through init. It holds three payment type names with matching codes, a selection that starts at
 * -1 with type 1 as the default, and a link click listener stored by setLinkListener.
 */
package com.torsaza.framework.hd.os.android.ui.page.paypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

/**
 * 支付窗口
 */
public class PayBatchDlgPage extends ScrollView {
    private View contentView;
    private Context context;
    
    /**
     * Each name sits at its type code minus one: code 1 is at index 0, code 2 at index 1 and code
     * 3 at index 2.
     */
    public static final String[] payTypeNames = new String[]{
        "支付宝快捷支付",
        "银行卡支付",
        "财付通账号支付"
    };
    
    private final int bankCardType = 2;
    private final int alipayType = 1;
    private final int tenpayType = 3;
    
    /**
     * -1 stands for no selection having been made yet.
     */
    private int selectedType = -1;
    private int defaultType = alipayType;
    private int pendingType = 0;
    
    /**
     * 链接点击事件
     */
    private OnClickListener linkListener;
    
    public PayBatchDlgPage(Context context) {
        super(context);
        init();
    }

    public PayBatchDlgPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayBatchDlgPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout becomes this view's child. A ScrollView takes
        // only one direct child, so init must run only once per instance.
        contentView = inflater.inflate(2130903198, this, true);
    }
    
    public void setLinkListener(OnClickListener linkListener) {
        this.linkListener = linkListener;
    }
}
