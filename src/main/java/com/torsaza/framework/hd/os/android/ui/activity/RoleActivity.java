/*
 * Hosts a RoleFragment in R.id.user_layout and consumes Back in both key-down and key-up, so Back
 * cannot leave this screen. Static helpers read and write a RoleInfo (uploaded flag, channel, sex)
 * in the private "user_data" preferences and upload it through the platform API.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.hd.os.android.ui.page.RoleFragment;

public class RoleActivity
	extends FragmentActivity {
		
	public static RoleInfo loadUserData(Context context){
		// Missing values default to not uploaded, an empty channel and sex true. The channel key
		// is spelled "channal" here and in saveUserData, and both must match.
		SharedPreferences preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		RoleInfo info = new RoleInfo();
		info.uploaded = preferences.getBoolean("upload", false);
		info.channel = preferences.getString("channal", "");
		info.sex = preferences.getBoolean("sex", true);
		return info;
	}
	
	public static void syncUser(Context context, RoleInfo uploader, INBSApiCallback handler){
		// UserSyncCallback receives the role info, the context and the caller's handler. No wait
		// dialog is passed.
		UserSyncCallback syncCallback = new UserSyncCallback(uploader, context, handler);
		ApplicationInfo.nbsApi.uploadRoleInfo(context, uploader, syncCallback, null);
	}
	
	public static boolean saveUserData(Context context, RoleInfo uploader){
		SharedPreferences preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("channal", uploader.channel);
		editor.putBoolean("upload", uploader.uploaded);
		editor.putBoolean("sex", uploader.sex);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.user_layout, new RoleFragment());
        transaction.commit();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true consumes the Back key, so the activity is not finished.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    		return true;
    	return super.onKeyUp(keyCode, event);
    }
}
