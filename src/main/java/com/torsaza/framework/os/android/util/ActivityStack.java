package com.torsaza.framework.os.android.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open screens, newest last: screens push themselves, and a finished flow can close all
 * screens above a given one (popAllActivityUntilCls).
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.remove(activity);
        activities.push(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    // 关闭栈顶直到 cls 为止的界面（cls 本身保留）
    public void popAllActivityUntilCls(Class<?> cls) {
        while (!activities.isEmpty()) {
            Activity top = activities.peek();
            if (top.getClass().equals(cls)) {
                break;
            }
            activities.pop();
            top.finish();
        }
    }
}
