/*
 * Base horizontal layout for toolbars with up to five buttons found by fixed ids. getButton maps
 * indexes 0 to 4 to those ids and returns null otherwise, and the enable, visibility and selector
 * setters go through it, skipping missing buttons. Clicks and long clicks that reach this view's
 * listener methods from one of those ids are forwarded, with the button view, to the toolbar's own
 * ClickListener or ToolbarLongClickListener.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;

public abstract class AbsToolbar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Lists the same five ids that getButton and both click switches hard-code; position i here
     * matches getButton(i).
     */
    public static int[] buttonIds = new int[]{2131493067, 2131493068, 2131493069, 2131493070, 2131493071};
    private ToolbarLongClickListener longClickListener;
    private ClickListener clickListener;
    protected int selectorResId;

    public AbsToolbar(Context context) {
        this(context, null);
    }

    public AbsToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public View getButton(int index) {
        try {
            switch (index) {
                case 0:
                    return findViewById(2131493067);
                case 1:
                    return findViewById(2131493068);
                case 2:
                    return findViewById(2131493069);
                case 3:
                    return findViewById(2131493070);
                case 4:
                    return findViewById(2131493071);
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public abstract int getButtonCount();

    protected void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    }

    public boolean onButtonClick(int id) {
        if (clickListener != null) {
            // The click sound plays only when a listener will receive the click; the return value
            // tells whether one did.
            playSoundEffect(SoundEffectConstants.CLICK);
            clickListener.onClick(findViewById(id));
            return true;
        }
        return false;
    }

    public boolean onButtonLongClick(int id) {
        if (longClickListener != null) {
            longClickListener.onToolbarLongClick(findViewById(id));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131493067:
            case 2131493068:
            case 2131493069:
            case 2131493070:
            case 2131493071:
                onButtonClick(v.getId());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case 2131493067:
            case 2131493068:
            case 2131493069:
            case 2131493070:
            case 2131493071:
                onButtonLongClick(v.getId());
                break;
        }
        // Returns true even for other ids, so this view always consumes the long click.
        return true;
    }

    public void setEnable(int buttonIndex, boolean enable) {
        final View button = getButton(buttonIndex);
        if (button != null) {
            button.setEnabled(enable);
        }
    }

    public void setOnClickListener(ClickListener listener) {
        // The toolbar is made clickable before the listener is stored; a null listener is still
        // stored.
        if (!isClickable()) {
            setClickable(true);
        }
        clickListener = listener;
    }

    public void setOnLongClickListener(ToolbarLongClickListener listener) {
        longClickListener = listener;
    }

    public void setSelector(int drawableId) {
        // Bounded by the subclass's getButtonCount; indexes past 4 give null from getButton and
        // are skipped, and the id is kept in selectorResId for subclasses.
        for (int i = 0; i < getButtonCount(); i++) {
            final View button = getButton(i);
            if (button != null) {
                button.setBackgroundResource(drawableId);
            }
        }
        selectorResId = drawableId;
    }

    public void setVisiblity(int buttonIndex, int visiblity) {
        final View button = getButton(buttonIndex);
        if (button != null) {
            button.setVisibility(visiblity);
        }
    }
}
