package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.listener.ChoiceActionListener;

/**
 * The shelf's "more" menu under the title bar's button: import books, open a file in the book folder (the shelf's
 * 本地书库 command), list view, cover view.
 */
public class MoreActionDialog {

    private final Context context;
    private ChoiceActionListener listener;

    public MoreActionDialog(Context context) {
        this.context = context;
    }

    public void setChoiceAction(ChoiceActionListener listener) {
        this.listener = listener;
    }

    public void show(boolean isLeftSide, ImageButton anchor) {
        View at = anchor;
        PopupMenu menu = new PopupMenu(context, at);
        menu.getMenu().add(0, R.string.book_local_import, 0, R.string.book_local_import);
        menu.getMenu().add(0, R.string.recent_page_open_bookshelf, 0, R.string.recent_page_open_bookshelf);
        menu.getMenu().add(0, R.string.shelf_style_list, 1, R.string.shelf_style_list);
        menu.getMenu().add(0, R.string.shelf_style_cover, 2, R.string.shelf_style_cover);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                if (listener == null) {
                    return false;
                }
                if (item.getItemId() == R.string.book_local_import) {
                    listener.importBooks();
                } else if (item.getItemId() == R.string.recent_page_open_bookshelf) {
                    ApplicationInfo.nbookShelfPage.bookShelfOperation.onMenuCmd(item.getItemId());
                } else if (item.getItemId() == R.string.shelf_style_list) {
                    listener.setShelfStyle(true);
                } else {
                    listener.setShelfStyle(false);
                }
                return true;
            }
        });
        menu.show();
    }
}
