/*
 * An image that toggles a PopMenu anchored to itself when a touch goes down, consuming that event,
 * and then calls the stored click listener. setItems and setHeaderViewItems fill the menu, but
 * only setItems lets toggleMenu open it; after reset, setItems is needed again. Touch events other
 * than the down go to ImageView unchanged.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ActionBarPopMenuImage extends ImageView {

    private Context context;
    PopMenu popMenu;

    /**
     * Set by setItems and cleared only by reset. While it is false, toggleMenu skips the menu and
     * only calls the listener.
     */
    private boolean itemsSet = false;

    private View.OnClickListener clickListener;

    public ActionBarPopMenuImage(Context context) {
        super(context);
        initMenu(context);
    }

    public ActionBarPopMenuImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu(context);
    }

    public ActionBarPopMenuImage(
            Context context, AttributeSet attrs, int defStyle) {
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

    public void toggleMenu() {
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

    /** Closes the menu and drops its items until setItems gives new ones. */
    public void reset() {
        hideMenu();
        itemsSet = false;
    }

    public void refreshMenu() {
        this.popMenu.refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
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

    public void setHeaderViewItems(int[] items, PopMenuCallback callback) {
        if (popMenu != null) {
            // Headers are replaced, not appended: the old ones are cleared, each id is added in
            // array order, and then the callback is set as the menu listener.
            popMenu.clearHeaderItems();
            for (int i = 0; i < items.length; i++) {
                popMenu.addHeaderItem(items[i]);
            }
            popMenu.setMenuListener(callback);
        }
    }

    public void setItems(int[] items, DialogInterface.OnClickListener itemClickListener) {
        if (popMenu != null) {
            // Resolves each string resource id through the stored context, then reuses the
            // CharSequence overload so itemsSet is set in one place.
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
        // The listener is registered with ImageView as well, so performClick reaches it too, while
        // toggleMenu calls the stored copy directly.
        super.setOnClickListener(l);
        this.clickListener = l;
    }

    public void setScaleWidth(float ratio) {
        // Does the same as setDropdownListScaleWidth but without the null check; popMenu is
        // assigned in every constructor.
        this.popMenu.setScaleWidth(ratio);
    }
}
