package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;

import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;

import java.util.Stack;

/**
 * Page stack of the activities that host XBasePage pages (UserOSActivity, PayOSActivity): the page
 * on top is the activity's content; going back shows the page below it.
 */
public class PageManager {
    private static PageManager instance;

    public XBasePage currentPage = null;
    private Activity activity;
    private final Stack<XBasePage> pages = new Stack<XBasePage>();

    public static PageManager getInstance() {
        if (instance == null) {
            instance = new PageManager();
        }
        return instance;
    }

    /** The activity that shows the pages from now on; the stack starts empty. */
    public void attach(Activity activity) {
        this.activity = activity;
        pages.clear();
        currentPage = null;
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    /** Puts the page on top of the stack and shows it. */
    public void showPage(XBasePage page) {
        pages.push(page);
        display(page);
    }

    /** Shows the page below the top one; false when there is none (the caller then closes). */
    public boolean goBack() {
        if (pages.size() <= 1) {
            return false;
        }
        pages.pop();
        display(pages.peek());
        return true;
    }

    public void clear() {
        pages.clear();
        currentPage = null;
        activity = null;
    }

    private void display(XBasePage page) {
        currentPage = page;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).clearContent();
        }
        if (activity != null) {
            activity.setContentView(page);
            if (page.getTitle() != null) {
                activity.setTitle(page.getTitle());
            }
        }
    }
}
