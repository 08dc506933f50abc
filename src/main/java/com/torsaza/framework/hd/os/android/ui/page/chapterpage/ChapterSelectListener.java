package com.torsaza.framework.hd.os.android.ui.page.chapterpage;

import android.view.View;

import com.torsaza.framework.os.android.ui.page.chapterpage.OnChapterListener;

/**
 * 目录界面（MChapterActivity）对其中目录页、书签页的回调：页面选定章节或书签时结束界面并交回结果，
 * 设置/更新标题，以及列表为空时显示空白提示（type 1 章节、2 书签）。与手机版目录页的 OnChapterListener 为同一回调。
 */
public interface ChapterSelectListener extends OnChapterListener {

    void setActionButton(View.OnClickListener listener, int type, boolean isEmpty);

    void setTitle(String title);

    void updateTitle(boolean isLoading, String title);

    void onChapterSelected();

    void onChapterSelected(boolean finish, Object result);
}
