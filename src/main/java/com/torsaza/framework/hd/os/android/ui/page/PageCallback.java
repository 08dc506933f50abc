package com.torsaza.framework.hd.os.android.ui.page;

import android.os.Bundle;

/**
 * 宿主界面对其中页面的回调：页面被选中（onPageSelected）时提交标题等变化（commitChanges），界面暂停（onPause），
 * 界面结束时把页面结果写入 Bundle 并返回结果码（saveState）。页面只覆盖需要的方法。
 */
public interface PageCallback {

    default int saveState(Bundle outState) {
        return 0;
    }

    default void onPause() {
    }

    default void commitChanges() {
    }

    // 页面内容重新加载（下载中心）
    default void onRefresh() {
    }

    // 显示选中条目的操作菜单（下载中心）
    default void showTaskMenu() {
    }

    // 页面被切换为当前页（目录界面的标签切换）：提交标题等变化
    default void onPageSelected() {
        commitChanges();
    }
}
