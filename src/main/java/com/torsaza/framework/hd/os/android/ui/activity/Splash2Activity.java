/*
 * Shows a splash image, starts a background loader and counts readiness signals in readyCount.
 * onDataReady adds one after loading the last-read book. markReady adds one, and initApp calls it
 * only when no VIP recovery dialog is shown. Back finishes the screen only when at least two
 * signals have arrived and more than 5.5 seconds have passed since onCreate, and in that case the
 * result is set to 1000. A "closeScreenPage" EventBus event also finishes it. Registration happens
 * in onCreate and unregistration in onDestroy.
 */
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
import com.torsaza.framework.hd.os.android.net.util.ReaderCallback;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;
import com.torsaza.framework.hd.os.android.util.ActivityResultHelper;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.lang.reflect.InvocationTargetException;

public class Splash2Activity
    extends Activity
    implements ReaderCallback {
    
    private ImageView splashImage;
    
    /**
     * Set on Back key-down and cleared on Back key-up, so only a complete press is acted on.
     */
    private boolean backPressed = false;
    
    /**
     * Set in onCreate and used to measure the 5.5-second minimum before Back may close the screen.
     */
    long startTime = 0;
    
    private boolean loaded = false;
    
    /**
     * At least 2 is required before Back may close the screen.
     */
    int readyCount = 0;
    
    boolean callbackDone = false;
    
    /**
     * 1 makes finish set result code 1000. Only the Back path in onKeyUp sets it.
     */
    int finishState = 0;
    
    /**
     * Posts SplashDelayTask 200 ms after onCreate.
     */
    Handler handler = new SplashHandler(this);
    
    private void initViews() {
        splashImage = (ImageView) findViewById(R.id.enterSplashImageView);
    }
    
    final void initApp() {
        // The config is applied both before and after ApplicationInfo.initialize, and
        // configServers runs before initialize.
        ApplicationInfo.applyConfig(this);
        ApplicationInfo.applyWindowSettings(this, 0);
        this.configServers();
        // The shortcut is created only while no record exists for key "5.0" and
        // "ACTION_CREATE_SHORTCUT". Saving the record afterwards stops it from being created
        // again.
        if(!StorageService.instance().existWhatNew("5.0", "ACTION_CREATE_SHORTCUT")){
        	ActivityResultHelper.createShortcut(this);
        	StorageService.instance().saveWhatNew("5.0", "ACTION_CREATE_SHORTCUT");
        }
        ApplicationInfo.initialize(this, this);    
        ApplicationInfo.applyConfig(this);        
        // When the recovery dialog is shown, this method does not count a ready signal.
        if(!showRecoverDialog())
        	markReady();
    }
        
    // Debug builds use the server set chosen in the settings
    private void configServers() {    	
        if (ActivityResultHelper.debugMode) {
            // Host setting 0 is the default. Settings 0 and 1 replace both base URLs, setting 2
            // replaces only the store URL, and any other value leaves them unchanged.
            int host = StorageService.readIPSetting(this, 0);
            switch (host) {
            case 0:
                NBSConstant.URL_BOOK_STORE = "http://rm2.bookstore.example/";
                NBSConstant.URL_WEBSITE = "http://api2.bookstore.example/v1/";
                break;
            case 1:
                NBSConstant.URL_BOOK_STORE = "http://bkst.bookstore.example/";
                NBSConstant.URL_WEBSITE = "http://api2t.bookstore.example/v1/";
                break;
            case 2:
                NBSConstant.URL_BOOK_STORE = "http://172.18.22.58/";
                break;
            }
            // Any setting above 0 uses path-style operation names, and 0 uses the page-file names.
            if(host > 0){
            	NBSConstant.OP_MAIN = "home";
            	NBSConstant.OP_RANK = "rank";
            	NBSConstant.OP_CLASSIFIED = "classified/Default/";
            	NBSConstant.OP_SEARCH_NEW = "search";
            	NBSConstant.OP_ACTIVITY = "User/VIP";
            }else{
            	NBSConstant.OP_MAIN = "tkr_android_index.html";
            	NBSConstant.OP_RANK = "tkr_android_rank.html";
            	NBSConstant.OP_CLASSIFIED = "tkr_android_classified_default.html";
            	NBSConstant.OP_SEARCH_NEW = "tkr_android_search.html";
            	NBSConstant.OP_ACTIVITY = "Page/tkr_android/Activity/Index_.html";
            }
        }
    }
    
    private boolean showRecoverDialog(){
    	try{
    		// Returns false without showing a dialog when no "vip_recover" preference is stored or
    		// it is empty.
    		String vipStr = StorageService.readPreferences(this, "user_data", "vip_recover", "");
    		if(vipStr == null || vipStr.length() < 1)
    			return false;
    		LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    		View view = inflater.inflate(R.layout.dialog_vip_recover, (ViewGroup)findViewById(R.id.primary));
    		EditText editor = (EditText)view.findViewById(R.id.recoverPhoneText);
    		view.findViewById(R.id.recoverPhoneLabel).setVisibility(View.GONE);
    		view.findViewById(R.id.recoverPhoneCountry).setVisibility(View.GONE);
    		ChoiceDialog recoverDialog = new ChoiceDialog(this);
    		// The dialog cannot be cancelled, so only its two buttons close it. RecoverOkListener
    		// receives the phone field and the stored string.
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
        // Each call starts a new thread that holds this activity.
        SplashLoadThread loadThread = new SplashLoadThread(this);
        loadThread.start();
    }
    
    @Override
    public void onDataReady() {
    	// If StorageService has no instance, or no last-read file is stored, loadSelectedBook gets
    	// null. The (String) cast selects its String overload. The ready signal is counted only
    	// after the current book is refreshed.
    	callbackDone = true;
        String lastReading = null;
        if (StorageService.instance() != null)
            lastReading = StorageService.instance().loadLastReadFile();
        if (lastReading != null)
            ApplicationInfo.loadSelectedBook(this, lastReading);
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
    	// Only the Back path sets finishState to 1, so only that path returns result 1000.
    	if(finishState == 1)
    		activity.setResult(1000, null);
    	super.finish();
    	try{
        	// overridePendingTransition is called by reflection with no enter animation and
        	// R.anim.size_hold as the exit animation. Reflection failures are only printed, and
        	// the activity still finishes.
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
        // Registration comes first so that a "closeScreenPage" event can be received while
        // loading.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_splash_enter);
        initViews();
        startLoader();
        handler.postDelayed(new SplashDelayTask(this), 200L);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only flagged and consumed here, and the decision waits for key-up. Other keys
        // get the default handling.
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
                // At 4000 ms after start, a Back press is consumed but ignored even with two ready
                // signals. After 5500 ms it finishes the screen.
                if (readyCount >= 2) {                	
                	long pad = System.currentTimeMillis() - startTime;
                    if(pad > 5500L) {
                        finishState = 1;
                        finish();
                    }
                }
                backPressed = false;
                return true;
            }
            // falls through when the key press was not seen
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    // 自动登录完成后 UserLogingRegisterManager 发出 closeScreenPage
    @Subscriber(mode = ThreadMode.MAIN, tag = "closeScreenPage")
    private void closeScreenPage(BaseEventNew event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
