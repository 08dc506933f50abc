/*
 * Lets the user pick one of four payment channels from inflated buttons and keeps the choice as an
 * index from 0 to 3 that matches the order of channelNames. A click sets the chosen button
 * selected, clears the others, tells the listener and shows the chosen name in a tip label.
 * setSelect makes the same selection in code without telling the listener.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;

public class SinglePayChannalSelector extends LinearLayout implements View.OnClickListener {
    private TextView tipText;
    private Button shortMsgButton;
    private Button quickPayButton;
    private Button bankCardButton;
    private Button tenpayButton;
    private ChannelChangeListener channelListener;
    /**
     * -1 means nothing is chosen yet; getSelectedIndex returns it as is until a button is clicked
     * or setSelect is called.
     */
    private int selectedIndex = -1;
	private Context context;
	/**
	 * Labels indexed by selectedIndex, in the same order as the ShortMsg, QuickPay, BankCard and
	 * Tenpay buttons.
	 */
	private final String[] channelNames = { "短信支付", "支付宝快捷支付", "银行卡支付", "财付通账号支付" };

    public SinglePayChannalSelector(Context context, AttributeSet attr) {
        super(context, attr);
		this.context = context;
        initView();
    }

	public SinglePayChannalSelector(Context context) {
		super(context);
		this.context = context;
		initView();
	}

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(2130903103, this, true);
        tipText = (TextView) findViewById(R.id.ChannelText);
        shortMsgButton = (Button) findViewById(R.id.ShortMsgButton);
        quickPayButton = (Button) findViewById(R.id.QuickPayButton);
        bankCardButton = (Button) findViewById(R.id.BankCardButton);
        tenpayButton = (Button) findViewById(R.id.TenpayButton);
        shortMsgButton.setOnClickListener(this);
        quickPayButton.setOnClickListener(this);
        bankCardButton.setOnClickListener(this);
        tenpayButton.setOnClickListener(this);
        // The tip label starts hidden and appears on the first click or through
        // setShowDefaut(true).
        tipText.setVisibility(GONE);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
		// Each branch marks the clicked view and unmarks the other three, so at most one button is
		// selected after any click.
		switch (v.getId()) {
        case R.id.ShortMsgButton:
            v.setSelected(true);
            selectedIndex = 0;
            quickPayButton.setSelected(false);
            bankCardButton.setSelected(false);
            tenpayButton.setSelected(false);
            break;
        case R.id.QuickPayButton:
            v.setSelected(true);
            selectedIndex = 1;
            bankCardButton.setSelected(false);
            tenpayButton.setSelected(false);
            shortMsgButton.setSelected(false);
            break;
        case R.id.BankCardButton:
            v.setSelected(true);
            selectedIndex = 2;
            quickPayButton.setSelected(false);
            tenpayButton.setSelected(false);
            shortMsgButton.setSelected(false);
            break;
        case R.id.TenpayButton:
            v.setSelected(true);
            selectedIndex = 3;
            quickPayButton.setSelected(false);
            bankCardButton.setSelected(false);
            shortMsgButton.setSelected(false);
            break;
        }

        // The listener is told after the selection state is updated, so it can call
        // getSelectedIndex and see the new value.
        if (null != channelListener) {
            channelListener.onChannelChanged(selectedIndex);
        }

        tipText.setVisibility(VISIBLE);
        // Indexes 0 to 3 show the matching channel name; any other value shows a fixed string
        // resource instead.
        if (selectedIndex >= 0 && selectedIndex < 4) {
            tipText.setText(channelNames[selectedIndex]);
        	}
        else {
            tipText.setText(2131296490);
        }
    }

    public void setOnChannalListener(ChannelChangeListener listener) {
        this.channelListener = listener;
    }

    /**
     * Out-of-range indexes fall through the switch and leave selection, label and buttons
     * unchanged. Valid ones update the label text but not its visibility, and they do not call the
     * listener.
     */
    public void setSelect(int index) {
        switch (index) {
        case 0:
        	selectedIndex = 0;
            shortMsgButton.setSelected(true);
            quickPayButton.setSelected(false);
            bankCardButton.setSelected(false);
            tenpayButton.setSelected(false);
            tipText.setText(channelNames[selectedIndex]);
            break;
        case 1:
        	selectedIndex = 1;
            shortMsgButton.setSelected(false);
            quickPayButton.setSelected(true);
            bankCardButton.setSelected(false);
            tenpayButton.setSelected(false);
            tipText.setText(channelNames[selectedIndex]);
            break;
        case 2:
        	selectedIndex = 2;
            shortMsgButton.setSelected(false);
            quickPayButton.setSelected(false);
            bankCardButton.setSelected(true);
            tenpayButton.setSelected(false);
            tipText.setText(channelNames[selectedIndex]);
            break;
        case 3:
        	selectedIndex = 3;
            shortMsgButton.setSelected(false);
            quickPayButton.setSelected(false);
            bankCardButton.setSelected(false);
            tenpayButton.setSelected(true);
            tipText.setText(channelNames[selectedIndex]);
            break;
        }
    }

    /**
     * Shows or hides the tip label without touching the selection.
     */
    public void setShowDefaut(boolean show){
        tipText.setVisibility(show ? VISIBLE : GONE);
    }
}
