/*
 * A text label that opens or closes a PopMenu anchored to itself when a touch goes down and then
 * calls the click listener it stores. Items come only through setItems, which resolves string ids
 * when given and marks the menu usable; until then, a touch only calls the listener. Dropdown
 * gravity and width ratio are forwarded to the menu.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * <p>
 * Title: actionbar的弹出菜单
 * </p>
 */
public class ActionBarPopMenuText extends TextView {
    private Context context;

    PopMenu popMenu;

    private boolean itemsSet = false;

    private View.OnClickListener clickListener;

    public ActionBarPopMenuText(Context context) {
        super(context);
        initMenu(context);
    }

    public ActionBarPopMenuText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu(context);
    }

    public ActionBarPopMenuText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMenu(context);
    }

    private void initMenu(Context context) {
        this.context = context;
        popMenu = new PopMenu(context);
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

    /**
     * Package-private. It shows the menu if hidden and hides it if shown, but only after setItems,
     * then calls the listener in either case.
     */
    void toggleMenu() {
        if (itemsSet) {
            if (!popMenu.isMenuShowing()) {
                showMenu();
            } else {
                hideMenu();
            }
        }

        if (this.clickListener != null)
            this.clickListener.onClick(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // The down event toggles the menu and is consumed here, so TextView never sees it; every
        // other action goes to super.
        if (event.getAction() ==
                MotionEvent.ACTION_DOWN) {
            toggleMenu();
            handled = true;
        } else
            handled = super.onTouchEvent(event);
        return handled;
    }

    public void setDropdownListGravity(int gravity) {
        this.popMenu.setDropdownGravity(gravity);
    }

    public void setItems(int[] items, DialogInterface.OnClickListener itemClickListener) {
        if (popMenu != null) {
            // Each int is a string resource id, resolved with the stored context before reusing
            // the CharSequence overload.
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
            itemsSet = true;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept by TextView too, so performClick reaches it, while toggleMenu calls
        // the stored copy directly.
        super.setOnClickListener(l);
        this.clickListener = l;
    }

    public void setScaleWidth(float ratio) {
        // Forwards the width ratio to the menu; popMenu is assigned in every constructor before
        // this can be called.
        this.popMenu.setScaleWidth(ratio);
    }
}
