/*
 * Shows the document's bookmarks as a list, adds the current reading position as a bookmark, and
 * deletes bookmarks through a menu that slides into a row on long press. setInputParam hands in
 * the list and a candidate new bookmark, then wires the list listeners and fills the rows; the
 * chapter listener must be set before that, because refreshList calls it without a null check.
 * Every edit goes through handleAction, which changes the list, saves it through the global
 * document and rebuilds the rows. saveState later reports the chosen bookmark or the changed list,
 * and the touch and key handlers keep the row menu modal while it is open.
 */
package com.torsaza.framework.hd.os.android.ui.page.chapterpage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;

import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.page.PageCallback;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.anim.evaluator.ViewWidthEvaluator;
import com.torsaza.framework.os.android.util.StringUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class BookmarkPage extends BookList implements View.OnClickListener, View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PageCallback {
    protected BookmarkWithContent selectedBookmark;
    protected BookmarkWithContent newBookmark;

    /**
     * Replaced by the document's own list after each save, so it need not stay the list given to
     * setInputParam.
     */
    protected ArrayList bookmarks;
    protected long totalLength;

    /**
     * Set by any edit and never cleared here; it makes saveState return the list.
     */
    protected boolean modified = false;
    private String title;

    private ChapterSelectListener chapterListener;

    public BookmarkPage(Context context) {
        super(context);
        this.context = context;
    }

    public BookmarkPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void hideMenu(DialogInterface.OnDismissListener l) {
        // Nothing to hide when the menu was never built or is already detached; l is then not
        // called.
        if (menuContainer == null || menuContainer.getParent() == null) {
            return;
        }

        final ViewGroup cat = menuContainer;
        // Shrinks the menu from its measured width to 0 over 250 ms; the listener detaches it when
        // the animation ends.
        final Animator anim = ValueAnimator.ofObject(new ViewWidthEvaluator(cat),
                cat.getMeasuredWidth(), 0);
        anim.setDuration(250).start();

        anim.addListener(new BookmarkAnimatorListener(this, l));
    }

    private void showMenu(View view) {
        final ViewGroup owner = (ViewGroup) view;

        // The menu view is inflated once and reused for every row, kept hidden until it is
        // attached.
        if (menuContainer == null) {
            menuContainer = (ViewGroup) LayoutInflater.from(context).inflate(2130903090, null, false);
            menuContainer.setVisibility(View.GONE);
        }

        ViewGroup container = menuContainer;

        if (addButton == null) {
            addButton = (Button) container.findViewById(2131493037);
            addButton.setText(2131296783);
            addButton.setOnClickListener(this);
        }

        if (deleteButton == null) {
            // On first use the delete button's wrapper is removed from the layout, leaving
            // addButton as the one action in the menu.
            deleteButton = (Button) container.findViewById(2131493063);
            ((ViewGroup) deleteButton.getParent().getParent()).removeViewInLayout((View) deleteButton.getParent());
        }

        if (separatorView == null) {
            separatorView = container.findViewById(2131493064);
        }

        container.setVisibility(View.VISIBLE);
        // Inserted as the row's first child with zero width; the shared container must already be
        // detached by hideMenu, since a view that has a parent cannot be added again.
        owner.addView(container, 0, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));

        // Grows from its current width to the row width over 400 ms, overshooting slightly before
        // it settles.
        final Animator anim = ValueAnimator.ofObject(new ViewWidthEvaluator(container),
                container.getWidth(), owner.getWidth());
        anim.setInterpolator(new OvershootInterpolator(1.15f));
        anim.setDuration(400).start();
    }

    /**
     * Matches by text and position, with newlines counted as spaces: content "a\nb" at txtPos 40
     * equals "a b" at txtPos 40. The first match ends the scan.
     */
    private boolean containsBookmark(ArrayList bookmarks, BookmarkWithContent bookmark) {
        boolean result = false;
        for (final Iterator i = bookmarks.iterator(); i.hasNext();) {
            final BookmarkWithContent b = (BookmarkWithContent) i.next();
            final String cb = b.content.toString().replaceAll("\n", " ");
            final String nb = bookmark.content.toString().replaceAll("\n", " ");
            if (cb.equals(nb) && b.txtPos == bookmark.txtPos) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void initListeners() {
        this.getListView().setOnItemClickListener(this);
        this.getListView().setOnCreateContextMenuListener(this);

        // Rows are built before the title is read; the title reaches the listener only in
        // commitChanges.
        refreshList();

        if (chapterListener != null) {
            title = context.getString(2131297115);
        }

        this.getListView().setOnItemLongClickListener(this);
    }

    private void addBookmark() {
        // Without a list or a candidate there is nothing to add.
        if (bookmarks == null || newBookmark == null) {
            return;
        }

        // A duplicate is skipped, so modified and the saved list stay unchanged.
        if (!containsBookmark(bookmarks, newBookmark)) {
            // The timestamp set here becomes the row's time text in refreshList.
            newBookmark.mTime = System.currentTimeMillis();

            bookmarks.add(newBookmark);
            modified = true;
            saveBookmarks();
            refreshList();
        }
    }

    private void saveBookmarks() {
        if (ApplicationInfo.doc != null && bookmarks != null) {
            // The flag is true only when the document has a viewer marked as an online book.
            ApplicationInfo.doc.saveBookmarks(ApplicationInfo.doc.getViewer() != null && ApplicationInfo.doc.getViewer().isOnlineBook);
            // Re-reading keeps this page on the list the document now holds.
            bookmarks = (ArrayList) ApplicationInfo.doc.getBookmarks();
        }
    }

    private boolean isMenuShown() {
        return menuContainer != null && menuContainer.isShown();
    }

    @Override
    public int saveState(Bundle outState) {
        // Returns 100 when there is nothing to report, and 200 when a bookmark was chosen or the
        // list changed. The change case stores the edited list under "OP_BOOKMARS" for the reader.
        int result = 100;
        if (selectedBookmark != null) {
            outState.putSerializable("OP_CHOOSE", selectedBookmark);
            result = 200;
        }

        if (this.modified) {
            outState.putSerializable("OP_BOOKMARS", bookmarks);
            result = 200;
        }

        return result;
    }

    /**
     * Button handed to the chapter listener for this page; a tap adds the current position as a
     * bookmark.
     */
    private View.OnClickListener itemClickListener = new BookmarkTouchListener(this);

    protected void refreshList() {
        ItemList items = new ItemList();
        if (bookmarks != null && bookmarks.size() > 0) {
            // The action button is registered with false when rows exist and with true when the
            // list is empty.
            chapterListener.setActionButton(itemClickListener, 2, false);

            for (Iterator i = bookmarks.iterator(); i.hasNext();) {
                BookmarkWithContent bookmark = (BookmarkWithContent) i.next();
                String title = bookmark.content.toString();
                if (title != null) title = title.replaceAll("\n", "");
                String page = StringUtil.timeForamt(bookmark.mTime);
                // "#.#" keeps at most one decimal and drops a trailing zero: 0.1234 gives 12.3%
                // and 0.5 gives 50%.
                DecimalFormat p = new DecimalFormat("#.#");
                // The bookmark keeps its place in the book as a fraction (0..1), e.g. 0.25 gives 25%.
                // (The position passed as totalLength is the reading position, which may be 0.)
                String pos = p.format(bookmark.percent * 100) + "%";
                BookItem item = new BookItem(null, page, title, pos, true, 0, 0, bookmark);

                items.add(item);
            }

            setData(items);
            refreshItem(14);
        } else {
            chapterListener.setActionButton(itemClickListener, 2, true);
            setData(items);
        }
    }

    /**
     * Handles clear-all, add and delete; unknown ids do nothing. selectedBookmark is cleared
     * afterwards in every case and true is always returned.
     */
    public boolean handleAction(int actionID) {
        switch (actionID) {
            // Clear-all sets modified and saves even when there was no list.
            case 2131296781:
                if (bookmarks != null) {
                    bookmarks.clear();
                }
                modified = true;
                saveBookmarks();
                refreshList();
                break;
            case 2131296782:
                addBookmark();
                break;
            case 2131296783:
                // Deletes the row picked by long press; remove finds it by equals.
                if (this.bookmarks != null && selectedBookmark != null) {
                    bookmarks.remove(selectedBookmark);
                    modified = true;
                    saveBookmarks();
                    refreshList();
                }
                break;
            default:
                break;
        }

        selectedBookmark = null;
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes an open row menu first and is consumed; otherwise normal handling follows.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isMenuShown()) {
                hideMenu(null);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Touches inside the open menu reach its buttons as usual.
        if (isMenuShown()) {
            final Rect r = new Rect();
            menuContainer.getGlobalVisibleRect(r);
            if (r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return super.dispatchTouchEvent(ev);
            }
        }

        // The first press outside the menu starts hiding it and is consumed.
        if (!menuDismissed && action == MotionEvent.ACTION_DOWN && isMenuShown()) {
            hideMenu(null);
            menuDismissed = true;
            return true;
        }

        // Once menuDismissed is set every touch is swallowed until the hide animation's end clears
        // it.
        if (!menuDismissed) {
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void commitChanges() {
        if (chapterListener != null) chapterListener.updateTitle(false, title);
    }

    @Override
    public void onClick(View view) {
        // The click is handled 50 ms later by BookmarkClickRunnable.
        postDelayed(new BookmarkClickRunnable(this, view), 50);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public void onItemClick(AdapterView view, View myview, int position, long rowid) {
        // Out-of-range positions are ignored; a valid tap keeps the bookmark for saveState and
        // tells the listener a choice was made.
        if (bookmarks != null && position >= 0 && position < bookmarks.size()) {
            selectedBookmark = (BookmarkWithContent) bookmarks.get(position);

            chapterListener.onChapterSelected();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView view, View myview, int position, long rowid) {
        // false for a bad position leaves the press to the list; true consumes it so no item click
        // follows.
        if (bookmarks == null || position < 0 || position >= bookmarks.size()) {
            return false;
        }
        selectedBookmark = (BookmarkWithContent) bookmarks.get(position);

        showMenu(myview);
        return true;
    }

    public void setInputParam(ArrayList mBookmarks, BookmarkWithContent mNewBookmark, long totalLength) {
        bookmarks = mBookmarks;
        this.totalLength = totalLength;
        // A null new bookmark keeps the earlier candidate.
        if (mNewBookmark != null) {
            newBookmark = mNewBookmark;
        }
        initListeners();
    }

    public void setOnChapeterListener(ChapterSelectListener listener) {
        chapterListener = listener;
    }

    /**
     * Package-visible so the static helper classes below can read and detach it.
     */
    ViewGroup menuContainer;

    Button addButton;
    private Button deleteButton;
    private View separatorView;
    private Context context;

    /**
     * True from an outside tap until the hide animation ends; touches are blocked meanwhile.
     */
    protected boolean menuDismissed;


    /** 行菜单收起动画结束：把菜单从行中移除，恢复触摸，并通知 l。 */
    static class BookmarkAnimatorListener implements Animator.AnimatorListener {
        private final BookmarkPage page;
        private final DialogInterface.OnDismissListener listener;

        BookmarkAnimatorListener(BookmarkPage page, DialogInterface.OnDismissListener listener) {
            this.page = page;
            this.listener = listener;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ViewGroup menu = page.menuContainer;
            // The parent check covers a menu that is already detached.
            if (menu != null && menu.getParent() != null) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            // Clearing the flag lets dispatchTouchEvent pass touches again.
            page.menuDismissed = false;
            if (listener != null) {
                // onDismiss gets null because there is no dialog behind this menu.
                listener.onDismiss(null);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /** 标题栏上书签页的按钮：添加当前位置为书签。 */
    static class BookmarkTouchListener implements View.OnClickListener {
        private final BookmarkPage page;

        BookmarkTouchListener(BookmarkPage page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            // Takes the same path as the add action in handleAction.
            page.handleAction(2131296782);
        }
    }

    /** 行菜单按钮（删除书签）的点按：删除选中的书签并收起菜单。 */
    static class BookmarkClickRunnable implements Runnable {
        private final BookmarkPage page;
        private final View view;

        BookmarkClickRunnable(BookmarkPage page, View view) {
            this.page = page;
            this.view = view;
        }

        @Override
        public void run() {
            // Only addButton, which carries the delete action, removes the selected bookmark; any
            // tapped view then hides the menu.
            if (view == page.addButton) {
                page.handleAction(2131296783);
            }
            page.hideMenu(null);
        }
    }
}
