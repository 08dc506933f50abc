/*
 * A button that, once items are set, opens or closes a PopMenu anchored to itself on each touch
 * release and then calls the click listener stored by setOnClickListener. The setItems overloads
 * all end in PopMenu and set itemsSet; resource ids are turned into strings first. Before any
 * setItems call, a touch only reaches the listener. Dropdown gravity, width ratio and vertical
 * placement are forwarded to the menu as given.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class ActionBarPopMenuButton extends Button {

    private Context context;
    PopMenu popMenu;

    /**
     * Becomes true on the first setItems; no code here sets it back.
     */
    private boolean itemsSet = false;

    private View.OnClickListener clickListener;

    public ActionBarPopMenuButton(Context context) {
        super(context);
        initMenu(context);
    }

    public ActionBarPopMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu(context);
    }

    public ActionBarPopMenuButton(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMenu(context);
    }

    private void initMenu(Context context) {
        this.context = context;
        popMenu = new PopMenu(context);
    }

    private void showMenu() {
        if (popMenu != null) {
            // The menu is created again before each show, so items and settings changed since the
            // last show take effect.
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
        if (itemsSet) {
            if (!popMenu.isMenuShowing()) {
                showMenu();
            } else {
                hideMenu();
            }
        }

        // Runs on every toggle, whether or not the menu has items or was opened.
        if (this.clickListener != null)
            this.clickListener.onClick(this);
    }

    public void refreshMenu() {
        this.popMenu.refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles on ACTION_UP, then still passes the event to Button so its pressed-state
        // handling keeps working.
        if (event.getAction() ==
                MotionEvent.ACTION_UP) {

            toggleMenu();
        }
        return super.onTouchEvent(event);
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
            // Each int is a string resource id, resolved with the context kept at construction; an
            // unknown id makes getString throw Resources.NotFoundException.
            CharSequence[] sitems = new CharSequence[items.length];
            Resources res = context.getResources();
            for (int i = 0; i < items.length; i++)
                sitems[i] = res.getString(items[i]);
            setItems(sitems, itemClickListener);
        }
    }

    public void setItems(PopMenuItem[] items, DialogInterface.OnClickListener itemClickListener) {
        Resources res = context.getResources();
        // Overwrites each item's text from its textResId in place, before the menu check, so the
        // caller's array is changed even when the menu is not updated.
        for (int i = 0; i < items.length; i++)
            items[i].text = res.getString(items[i].textResId);
        if (popMenu != null) {
            popMenu.setMenuItems(items, itemClickListener);
            itemsSet = true;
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
        // Kept here only: toggleMenu calls it, so Button's own click must not call it again.
        this.clickListener = l;
    }
}
