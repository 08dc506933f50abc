package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.book.ReadPosition;
import com.torsaza.framework.hd.os.android.net.core.ServerConfig;
import com.torsaza.framework.hd.os.android.net.util.ReaderCallback;
import com.torsaza.framework.hd.os.android.ui.main.config.AppConfig;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;
import com.torsaza.framework.hd.os.android.util.ActivityResultHelper;

import java.lang.reflect.InvocationTargetException;

public class Splash2Activity
    extends Activity
    implements ReaderCallback {
    
    private ImageView splashImage;
    
    private boolean backPressed = false;
    
    long startTime = 0;
    
    private boolean loaded = false;
    
    int readyCount = 0;
    
    boolean callbackDone = false;
    
    int finishState = 0;
    
    Handler handler = new SplashHandler(this);
    
    private void initViews() {
        splashImage = (ImageView) findViewById(R.id.enterSplashImageView);
    }
    
    final void initApp() {
        ApplicationInfo.applyConfig(this);
        ApplicationInfo.applyWindowSettings(this, 0);
        this.configServers();
        if(!AppConfig.getInstance().hasFlag("5.0", "ACTION_CREATE_SHORTCUT")){
        	ActivityResultHelper.createShortcut(this);
        	AppConfig.getInstance().setFlag("5.0", "ACTION_CREATE_SHORTCUT");
        }
        ApplicationInfo.initialize(this, this);    
        ApplicationInfo.applyConfig(this);        
        if(!showRecoverDialog())
        	markReady();
    }
        
    // Debug builds use the server set chosen in the settings
    private void configServers() {    	
        if (ActivityResultHelper.debugMode) {
            int host = AppConfig.getServerIndex(this, 0);
            switch (host) {
            case 0:
                ServerConfig.storeUrl = "http://rm2.bookstore.example/";
                ServerConfig.apiUrl = "http://api2.bookstore.example/v1/";
                break;
            case 1:
                ServerConfig.storeUrl = "http://bkst.bookstore.example/";
                ServerConfig.apiUrl = "http://api2t.bookstore.example/v1/";
                break;
            case 2:
                ServerConfig.storeUrl = "http://172.18.22.58/";
                break;
            }
            if(host > 0){
            	ServerConfig.homePage = "home";
            	ServerConfig.rankPage = "rank";
            	ServerConfig.classifyPage = "classified/Default/";
            	ServerConfig.searchPage = "search";
            	ServerConfig.vipPage = "User/VIP";
            }else{
            	ServerConfig.homePage = "tkr_android_index.html";
            	ServerConfig.rankPage = "tkr_android_rank.html";
            	ServerConfig.classifyPage = "tkr_android_classified_default.html";
            	ServerConfig.searchPage = "tkr_android_search.html";
            	ServerConfig.vipPage = "Page/tkr_android/Activity/Index_.html";
            }
        }
    }
    
    private boolean showRecoverDialog(){
    	try{
    		String vipStr = AppConfig.getInstance().getRecoverInfo();
    		if(vipStr == null || vipStr.length() < 1)
    			return false;
    		LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    		View view = inflater.inflate(R.layout.dialog_vip_recover, (ViewGroup)findViewById(R.id.primary));
    		EditText editor = (EditText)view.findViewById(R.id.recoverPhoneText);
    		view.findViewById(R.id.recoverPhoneLabel).setVisibility(View.GONE);
    		view.findViewById(R.id.recoverPhoneCountry).setVisibility(View.GONE);
    		ChoiceDialog recoverDialog = new ChoiceDialog(this);
    		recoverDialog.setCancelable(false);
    		recoverDialog.setTitle(R.string.vip_recover_title);
    		recoverDialog.setCustomView(view);
    		recoverDialog.setPositiveButton(R.string.btn_ok, new RecoverOkListener(this, editor, vipStr));
    		recoverDialog.setNegativeButton(R.string.btn_cancel, new RecoverCancelListener(this));
    		recoverDialog.show();
    		return true;
    	}catch(Exception e){
    		;
    	}catch(Error r){
    		;
    	}
    	return false;
    }
    
    private void startLoader(){
        SplashLoadThread loadThread = new SplashLoadThread(this);
        loadThread.start();
    }
    
    @Override
    public void onDataReady() {
    	callbackDone = true;
        ReadPosition lastReading = null;
        if (AppConfig.getInstance() != null)
            lastReading = AppConfig.getInstance().getLastReadPosition();
        if (lastReading != null)
            ApplicationInfo.loadSelectedBook(this, lastReading.bookPath);
        else
            ApplicationInfo.loadSelectedBook(this, (String) null);
        ApplicationInfo.refreshCurrentBook(this);
        readyCount++;
    }
    
    public void markReady(){
        readyCount++;
    }
    
    @Override
    public void finish() {
    	Activity activity = this;
    	if(finishState == 1)
    		activity.setResult(1000, null);
    	super.finish();
    	try{
        	if(Build.VERSION.SDK_INT >= 5)
            		Activity.class.getMethod("overridePendingTransition", int.class, int.class).invoke(activity, 0, R.anim.size_hold);
        }catch(NoSuchMethodException e){
        	e.printStackTrace();
        }catch(IllegalArgumentException e){
        	e.printStackTrace();
        }catch(IllegalAccessException e){
        	e.printStackTrace();
        }catch(InvocationTargetException e){
        	e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_splash_enter);
        initViews();
        startLoader();
        handler.postDelayed(new SplashDelayTask(this), 200L);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (backPressed) {
                if (readyCount >= 2) {                	
                	long pad = System.currentTimeMillis() - startTime;
                    if(pad > 5500L)
                        finish();
                }
                backPressed = false;
                return true;
            }
            // falls through when the key press was not seen
        default:
            return super.onKeyUp(keyCode, event);
        }
    }
}
