/*
 * An edit box with a PopMenu attached; opening and closing go through the touch listener and menu
 * listener set at construction, both of which receive this view. setItems turns string ids into
 * labels and hands them to the menu. After that, toggleMenu shows the menu if it is hidden and
 * hides it if it is shown; before that, toggleMenu does nothing. The dropdown setters forward
 * position and width settings to the menu unchanged.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BlueEditText;

/**
 * <p>
 * Title: actionbar的弹出菜单
 * </p>
 */
public class ActionBarPopMenuEdittext extends BlueEditText {
    Context context;
    PopMenu popMenu;
    /**
     * Becomes true in setItems and is never cleared here. It gates toggleMenu, while whether the
     * menu is on screen comes from popMenu.isMenuShowing.
     */
    private boolean menuOpen = false;

    public ActionBarPopMenuEdittext(Context context) {
        super(context);
        initView(context);
    }

    public ActionBarPopMenuEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActionBarPopMenuEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Width in pixels of the dropdown arrow drawable, read once in initView. It is
     * package-private, so other classes in this package can read it.
     */
    int arrowWidth;

    private void initView(Context context) {
        this.context = context;
        popMenu = new PopMenu(context);
        popMenu.setMenuListener(new EditMenuListener(this));
        arrowWidth = getResources().getDrawable(R.drawable.nb_box_dropdown_arrow).getIntrinsicWidth();
        this.setOnTouchListener(new EditTouchListener(this));
    }

    private void showMenu() {
        if (popMenu != null) {
            // The menu is rebuilt before every show, so items set since the last show appear.
            popMenu.create();
            popMenu.showAnchored(this);
        }
    }

    private void hideMenu() {
        if (popMenu != null) {
            popMenu.dismiss();
        }
    }

    public void toggleMenu() {
        if (menuOpen) {
            if (!popMenu.isMenuShowing()) {
                showMenu();
            } else {
                hideMenu();
            }
        }
    }

    public void setDropdownListGravity(int gravity) {
        if (popMenu != null)
            popMenu.setDropdownGravity(gravity);
    }

    public void setDropdownListScaleWidth(float ratio) {
        if (popMenu != null)
            popMenu.setScaleWidth(ratio);
    }

    public void setDropdownListVGravity(int gravity) {
        if (popMenu != null)
            popMenu.setVerticalGravity(gravity);
    }

    public void setDropdownListVOffset(int offset) {
        if (popMenu != null)
            popMenu.setVerticalOffset(offset);
    }

    public void setItems(int[] items, DialogInterface.OnClickListener itemClickListener) {
        if (popMenu != null) {
            // Resolves each string resource id through the stored context, then reuses the
            // CharSequence overload so menuOpen is set in one place.
            CharSequence[] sitems = new CharSequence[items.length];
            Resources res = context.getResources();
            for (int i = 0; i < items.length; i++)
                sitems[i] = res.getString(items[i]);
            setItems(sitems, itemClickListener);
        }
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener itemClickListener) {
        if (popMenu != null) {
            popMenu.setItems(items, itemClickListener);
            menuOpen = true;
        }
    }

}
