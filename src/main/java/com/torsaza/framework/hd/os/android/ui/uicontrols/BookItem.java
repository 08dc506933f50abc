package com.torsaza.framework.hd.os.android.ui.uicontrols;

/**
 * One row of an ItemList: icon (a Drawable, or a String placeholder), title, subtitle, extra text,
 * selection mark, item type and the object it stands for.
 */
public class BookItem {
    public Object icon;
    public String title;
    public String subtitle;
    public String extra;
    public boolean selected;
    public int type;
    public Object data;
    // 行状态（如书签行为 0）
    public int status;

    public BookItem(Object icon, String title, boolean selected) {
        this(icon, title, null, null, selected, 0, null);
    }

    public BookItem(Object icon, String title, String subtitle, String extra, boolean selected, int type, int status,
                    Object data) {
        this(icon, title, subtitle, extra, selected, type, data);
        this.status = status;
    }

    public BookItem(Object icon, String title, String subtitle, String extra, boolean selected, int type, Object data) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.extra = extra;
        this.selected = selected;
        this.type = type;
        this.data = data;
    }
}
