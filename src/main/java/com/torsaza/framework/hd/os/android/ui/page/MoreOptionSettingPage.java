/*
 * Lists option entries in four SettingBlockView blocks and passes a tapped entry to an
 * OptionHandler created on the first tap. Each block receives string resource ids with this page
 * as its click listener, and onItemClick treats the row id as one of those string ids. menuShown
 * becomes true once the chapter-title option has been handled, and this class never resets it.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.torsaza.framework.hd.os.android.ui.uicontrols.fragment.OptionHandler;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.SettingBlockView;
import com.torsaza.framework.hd.R;

public class MoreOptionSettingPage extends ScrollView implements AdapterView.OnItemClickListener {
    /**
     * blockView2 ends up referring to block4, since initView assigns it twice.
     */
    private SettingBlockView blockView1, blockView2, blockView3;

    public boolean menuShown;

    private OptionHandler optionHandler;

    public MoreOptionSettingPage(Context context) {
        super(context);
        initView(context);
    }

    protected void initView(Context context) {
        setBackgroundColor(Color.parseColor("#e5e5e5"));
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.more_option_setting_list, this, true);

        blockView2 = (SettingBlockView)findViewById(R.id.block2);
        blockView2.setItems(new int[]{R.string.menu_create_shortcut}, this);

        blockView3 = (SettingBlockView)findViewById(R.id.block3);
        blockView3.setItems(new int[]{R.string.menu_remove_blank_line, R.string.menu_replace_star, R.string.menu_titlesFromBookMarks, R.string.menu_title_of_volume, R.string.menu_title_of_chapter}, this);

        blockView1 = (SettingBlockView)findViewById(R.id.block1);
        blockView1.setItems(new int[]{R.string.menu_zip}, this);

        // Reusing the blockView2 field leaves block2 with its items and listener but no field
        // pointing to it.
        blockView2 = (SettingBlockView)findViewById(R.id.block4);
        blockView2.setItems(new int[]{R.string.menu_moreOpenWithOther, R.string.menu_share, R.string.menu_email, R.string.menu_copyAndPaste, R.string.menu_copy_to}, this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Created lazily on the first tap with this view's context, then reused for later taps.
        if (optionHandler == null) {
            optionHandler = new OptionHandler(this.getContext());
        }

        optionHandler.handleOption((int)id);
        // The flag is set after handleOption returns, and only for the chapter-title item.
        if (id == R.string.menu_title_of_chapter) {
            menuShown = true;
        }
    }
}
