package com.torsaza.framework.os.android.ui.uicontrols;

import android.graphics.drawable.Drawable;

/**
 * One row of a BookList / shelf: cover (drawable or url), title, detail and demo texts (or styled
 * versions), progress percent, a mark, the row type, the object it stands for and, on the shelf,
 * whether the book is a cloud one and its file extension.
 */
public class ListItem {
    public Drawable cover;
    public String coverUrl;
    public String title;
    public CharSequence spanTitle;
    public String detail;
    public CharSequence spanDetail;
    public String demo;
    public CharSequence spanDemo;
    public int percent;
    public boolean showBm;
    public Object tag;
    /** 书架行的形式：0 书，1 底部“添加”行，其它为广告 */
    public int itemType;
    /** 书的标记位（第三方、更新、离线、本地） */
    public int type;
    public boolean isCloud;
    public String extName;

    public ListItem() {
    }

    public ListItem(Drawable cover, String title, int type, Object tag, String extName) {
        this.cover = cover;
        this.title = title;
        this.type = type;
        this.tag = tag;
        this.extName = extName;
    }

    public ListItem(Drawable cover, String title, String detail, String demo, boolean showBm, int percent, Object tag) {
        this.cover = cover;
        this.title = title;
        this.detail = detail;
        this.demo = demo;
        this.showBm = showBm;
        this.percent = percent;
        this.tag = tag;
    }

    public ListItem(String coverUrl, String title, String detail, String demo, boolean showBm, int percent, Object tag) {
        this((Drawable) null, title, detail, demo, showBm, percent, tag);
        if (coverUrl != null && coverUrl.length() > 0) {
            this.coverUrl = coverUrl;
        }
    }

    public void setCloud(boolean isCloud) {
        this.isCloud = isCloud;
    }

    // 去掉标题里的换行
    public void deleteEnter() {
        if (title != null) {
            title = title.replace("\r", "").replace("\n", "");
        }
    }
}
