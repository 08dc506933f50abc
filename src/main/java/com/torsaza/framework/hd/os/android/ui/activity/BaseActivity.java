/*
 * Base for the app's screens: it builds a shared frame with a title bar, back button, action
 * images and a body area, and routes subclass views into that frame. onCreate starts the push
 * agent, applies window settings and passes either the saved state or the intent extras to
 * initContentView, which runs initViews. Subclasses override initViews, call super first, and then
 * add their views through setContentView, which appends them into content_container. Paired hooks
 * (parseInputParam/restoreState, initContentView/initViews, setResult/getResultCode,
 * onBackward/closeActivity) let subclasses override at either level. Every finish sends a result
 * built by the setResult hook, and the back key acts on key up.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ActivityTracker;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.umeng.message.PushAgent;
import com.torsaza.framework.hd.R;

public abstract class BaseActivity extends Activity {

    /**
     * Saved under IP_IS_MODIFIED by onSaveInstanceState and read back by restoreState; this class
     * only carries the flag.
     */
    protected boolean isModified = false;
    /**
     * Set when a back key goes down in this activity, so that onKeyUp only acts on a back press
     * that started here.
     */
    protected boolean backPressed = false;
    protected TextView titleView;
    protected ViewGroup contentContainer;
    protected ViewGroup bodyContainer;
    protected ViewGroup rootContainer;
    /**
     * One listener instance handles clicks on the title, the more_images view and the back button.
     */
    protected View.OnClickListener clickListener = new BookmarkTouchListener(this);
    // 手机版子类用的标题栏部件：分隔线、夜间遮罩、标题栏左侧面板与右侧面板
    protected View mDivider;
    protected ImageView img_night_model;
    protected ViewGroup panel;
    protected ViewGroup rightPanel;

    /**
     * Slots map to the IDs in reverse order: index 0 is action_image_3, 1 is action_image_2 and 2
     * is action_image_1, and any other index returns null. The image is set and made visible, and
     * the view is returned so the caller can attach a menu or listener.
     */
    public final ActionBarPopMenuImage setActionBarImage(int index, int res) {
        int actionBarId[] = {R.id.action_image_3, R.id.action_image_2, R.id.action_image_1};
        ActionBarPopMenuImage source = null;
        if (index<0 || index>= actionBarId.length) return null;
        source = (ActionBarPopMenuImage) findViewById(actionBarId[index]);
        source.setImageResource(res);
        source.setVisibility(View.VISIBLE);
        return source;
    }

    public void resetBody() {
        clearBody();
    }

    /**
     * The drawable is loaded here only to test its type; bitmaps are then loaded through
     * BitmapUtil.loadDrawable, and any other kind is set by resource ID. Nothing happens until
     * initViews has found rootContainer.
     */
    public void setRootBackground(int resId) {
        if (rootContainer != null) {
            Drawable drawable = this.getResources().getDrawable(resId);
            if (drawable instanceof BitmapDrawable) {
                final Drawable bkgDraw = BitmapUtil.loadDrawable(this, resId);
                rootContainer.setBackgroundDrawable(bkgDraw);
            }else{
                rootContainer.setBackgroundResource(resId);
            }
        }
    }

    /**
     * On first creation the bundle is the intent extras, so a caller can also pass IP_IS_MODIFIED;
     * a null bundle leaves isModified false.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            isModified = savedInstanceState.getBoolean("IP_IS_MODIFIED", false);
    }

    protected
    int getResultCode(final Bundle args) {
        // 0 equals Activity.RESULT_CANCELED, so by default finish reports a cancelled result;
        // subclasses can return their own code and fill args with extras.
        return 0;
    }

    /**
     * Replaces whatever the body holds with this one view; a null view, or a layout without
     * body_container, leaves the body unchanged.
     */
    public void setBodyView(final View view, ViewGroup.LayoutParams parmas) {
        if (view != null && bodyContainer != null) {
            int count = bodyContainer.getChildCount();
            if (count > 0) {
                bodyContainer.removeAllViews();
            }
            bodyContainer.addView(view, parmas);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
    }

    public boolean applySkin(ViewGroup root) {
        boolean isSkined = false;
        // Skinning needs a skin manager that is not disabled, an activity that is not an
        // OnlineBookStoreActivity, and either no body_container or a body that already has
        // children. Inside initViews it runs right after resetBody, so there it applies only when
        // the layout has no body_container.
        if (!(this instanceof OnlineBookStoreActivity) && (bodyContainer == null || bodyContainer.getChildCount() != 0) && ApplicationInfo.skinManager != null) {
            if (!ApplicationInfo.skinManager.isDisabled()) {
                // The root is detached first because a view can have only one parent; the wrapper
                // from createSkinnedView then becomes the window content through Activity's own
                // setContentView, bypassing the appending override below.
                final ViewGroup parent = (ViewGroup) root.getParent();
                parent.removeView(root);
                super.setContentView(ApplicationInfo.skinManager.createSkinnedView(this, root));
                isSkined = true;
            }
        }
        return isSkined;
    }
    public void refreshActionBarImage(){
        if(bodyContainer!=null){
            // The Menu key toggles the pop menu of the first action slot, the same view that
            // setActionBarImage fills for index 0.
            ActionBarPopMenuImage menubtn = (ActionBarPopMenuImage) findViewById(R.id.action_image_3);
            if(menubtn!=null){
                menubtn.toggleMenu();
            }
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        parseInputParam(savedInstanceState);
        // The layout-ID overload is not overridden here, so this replaces the whole window with
        // the header frame; later View-based setContentView calls append into its
        // content_container.
        setContentView(R.layout.piece_header);
        titleView = (TextView) findViewById(R.id.activity_title);
        rootContainer = (ViewGroup) findViewById(R.id.root_container);
        titleView.setOnClickListener(clickListener);
        findViewById(R.id.more_images).setOnClickListener(clickListener);
        // Now that titleView exists, this copies the current title into it.
        setTitle(getTitle());
        setRootBackground(R.drawable.c_news_detail);
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        bodyContainer = (ViewGroup) findViewById(R.id.body_container);
        mDivider = findViewById(R.id.divider);
        img_night_model = (ImageView) findViewById(R.id.img_night_model);
        panel = (ViewGroup) findViewById(R.id.panel);
        rightPanel = (ViewGroup) findViewById(R.id.right_panel);
        findViewById(R.id.back).setOnClickListener(clickListener);
        // The body is emptied before applySkin, which decides by whether the body has children.
        resetBody();
        applySkin(rootContainer);
    }

    public void clearContent() {
        if (contentContainer != null && contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
    }

    public void clearBody() {
        if (bodyContainer != null)
            bodyContainer.removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the skin manager has a popup open, a touch only dismisses it and is consumed, so
        // it never reaches the views underneath.
        if (ApplicationInfo.skinManager != null) {
            if (ApplicationInfo.skinManager.dismissPopup())
                return true;// ignore it
        }

        return super.dispatchTouchEvent(ev);
    }

    protected void onPreInit() {
    }

    protected void onPostInit() {

    }

    @Override
    public void finish() {
        // Every path that finishes sets a result: the setResult(Bundle) hook fills args and picks
        // the code, and args travel back as the intent's extras.
        final Bundle args = new Bundle();
        int mode = setResult(args);
        Intent in = new Intent();
        in.putExtras(args);
        setResult(mode, in);
        super.finish();
    }

    public void onHook() {

    }

    protected void handleBack() {
        onBackward();
    }

    protected void closeActivity(){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();
        ApplicationInfo.applyWindowSettings(this, 0);

        final Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        initContentView(args);
    }

    @Override
    protected void onDestroy() {
        if (ApplicationInfo.skinManager != null)
            ApplicationInfo.skinManager.dismissPopup();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only consumed on the way down; the action waits for onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                refreshActionBarImage();
                break;
            case KeyEvent.KEYCODE_BACK:
                // An up with no matching down in this activity is consumed without acting.
                // Otherwise handleBack runs, which by default reaches finish through onBackward
                // and closeActivity.
                if (backPressed) {
                    backPressed = false;
                    handleBack();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any ActivityTracker failure, Errors included, is swallowed so that tracking never stops
        // the pause.
        try {
            ActivityTracker.onPause(this);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // As in onPause, any tracker failure is ignored.
        try {
            ActivityTracker.onResume(this);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreState when the activity is recreated.
        outState.putBoolean("IP_IS_MODIFIED", isModified);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search keeps the search key from opening any search
        // UI.
        return true;
    }

    @Override
    public void setContentView(View view) {
        // Views set before initViews are dropped, because contentContainer is still null. Each
        // call appends rather than replaces, and weight 1 makes the view fill the remaining
        // height. A phone screen that sets its own layout (WebBookListActivity) gets its content_container.
        if (contentContainer == null) {
            contentContainer = (ViewGroup) findViewById(R.id.content_container);
        }
        if (view != null && contentContainer != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            contentContainer.addView(view, params);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike the one-argument form, this does not look contentContainer up, so it needs
        // initViews to have run.
        if (view != null && contentContainer != null) {
            contentContainer.addView(view, params);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before initViews, titleView is null and only the activity's own title is updated.
        if (titleView != null)
            titleView.setText(getTitle());
    }

    // ---- 手机版子类的钩子：与上面的 hd 钩子走同一流程 ----

    protected void parseInputParam(Bundle args) {
        restoreState(args);
    }

    protected void initContentView(Bundle args) {
        initViews(args);
    }

    protected int setResult(Bundle args) {
        return getResultCode(args);
    }

    protected void onBackward() {
        closeActivity();
    }

    /**
     * Lets other objects close the screen through the same closeActivity path as the back button.
     */
    public void close() {
        closeActivity();
    }

    public void intialActionBar() {
    }

    public ActionBarPopMenuImage getActionImageBar(int index, int res) {
        return setActionBarImage(index, res);
    }

    public void setCaptionPanelView(View view, FrameLayout.LayoutParams params) {
        // Replaces the right panel's contents; needs initViews to have found right_panel.
        rightPanel.removeAllViews();
        rightPanel.addView(view, params);
    }

    // the back button's word (ImportBook2Activity: 导入 while books are checked, else 返回)
    public void setBackTitle(String title) {
        ((TextView) findViewById(R.id.back)).setText(title);
    }

    public void hideShadow() {
        // Needs the divider that initViews found.
        mDivider.setVisibility(View.GONE);
    }

    public void setBackgroundResource(int resId) {
        setRootBackground(resId);
    }
}
