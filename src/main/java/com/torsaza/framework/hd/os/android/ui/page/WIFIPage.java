/*
 * Runs an HTTP file server on port 9090, rooted at "/TorsaZa", and shows its address while the
 * device is on Wi-Fi. The server object is created during construction but started only by
 * showServerAddress. It is stopped by stopServer or releaseServer. checkWifiState is the gate:
 * without Wi-Fi it opens the system Wi-Fi settings with request code 1000, and with Wi-Fi it sends
 * message 0 to the WifiHandler. handleActivityResult repeats the check when the settings screen
 * returns, and resumeServer repeats it only on its first call.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.net.http.server.HttpFileServer;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.util.IntentUtil;

/**
 * wifi控制的控件
 * 
 */
public class WIFIPage extends LinearLayout{
	private HttpFileServer server = null;
	private Context context;
    /**
     * Cleared by the first resumeServer call, so later calls do nothing.
     */
    private boolean firstRun = true;
	private String ipAddress = null;
	private final int port = 9090;
	private TextView titleText;
	private TextView addressText;
	private TextView hintText;
	private ImageView switchImage;
	boolean serviceRunning = false;
	private Handler handler;
	
	public WIFIPage(Context context) {
		this(context, null);
	}
	
	public WIFIPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The handler is created before initView, because setupServer may already send it a
		// message.
		this.handler = new WifiHandler(this);
		this.context = context;
		initView();
	}
	
	
	private String ipToString(int ip){
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." +	((ip >> 16) & 0xFF) + "." +	(ip >> 24 & 0xFF);
	}
	
	private void initView(){
		setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View view = layoutInflater.inflate(2130903211, this, true);		
		titleText = (TextView)view.findViewById(2131493531);
		switchImage = (ImageView)view.findViewById(2131493530);
		hintText = (TextView)view.findViewById(2131493532);
		addressText = (TextView)view.findViewById(2131493533);
		
		setupServer();
	}
	
	private void setupServer(){
		// Created once per page with root "/TorsaZa"; it is started only in showServerAddress.
		server = new HttpFileServer(context, port, "/TorsaZa");
	
		switchImage.setSelected(false);
		titleText.setText(2131296425);
		
		// When connected, checkWifiState only sends message 0; the server is not started here.
		if (isWifiConnected())
			checkWifiState();
		else
		{
			titleText.setText(2131296425);
			hintText.setText(2131296421);
			addressText.setVisibility(View.GONE);
		}
		
		switchImage.setOnClickListener(new WifiToggleListener(this));
	}

	final boolean checkWifiState(){
		// Returns the connectivity found. The disconnected path also opens the settings screen and
		// clears serviceRunning.
		boolean connected = isWifiConnected();
		if (!connected){
			openWifiSettings();
			serviceRunning = false;
		}
		else
			handler.sendEmptyMessage(0);		
		
		return connected;
	}
	
	final void showServerAddress(){
		// The URL is computed before the server starts; getServerUrl may switch Wi-Fi on as a side
		// effect.
		String url = getServerUrl();
		addressText.setText(url);
		hintText.setText(2131296422);
		addressText.setVisibility(View.VISIBLE);
		titleText.setText(2131296424);
		server.start();
		serviceRunning = true;
		
		switchImage.setSelected(true);
	}
	
	final boolean stopServer(){
		serviceRunning = false;
		hintText.setText(2131296421);
		addressText.setVisibility(View.INVISIBLE);
		titleText.setText(2131296425);
		server.stop();
		
		switchImage.setSelected(false);
		
		// Always returns true.
		return true;
	}
	
	private void openWifiSettings(){
	    // The page's context must be an Activity for this cast to succeed.
	    Activity activity = (Activity)context;
	    activity.startActivityForResult(IntentUtil.wifiSettingsIntent(), 1000);
	}
	
	private boolean isWifiConnected(){
	    return ActivityUtil.isWifiConnected(context);
	}
	
	private String getServerUrl(){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		
		// getIpAddress returns the address packed into an int, which ipToString unpacks low byte
		// first.
		ipAddress = ipToString(wifiManager.getConnectionInfo().getIpAddress());
		
		return "http://" + ipAddress + ":" + port;
	}
	
    /**
     * 仅在首次调用时检查 WIFI 状态
     */
    public void resumeServer(){
    	if (firstRun){
    		firstRun = false;
    		if (isWifiConnected())
    		    checkWifiState();
    	}    	
    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        // Only results for request code 1000 are handled, and the result code is ignored; the
        // Wi-Fi check alone decides whether to proceed.
        if (requestCode == 1000 && isWifiConnected()){
            checkWifiState();
        }
    }
    
	public void releaseServer(){
		// Stops the server without touching the text views, the switch image or serviceRunning.
		server.stop();
	}	
}
