/*
 * Lists a book's chapters with a number on each row, marks and scrolls to the chapter holding the
 * current reading position, and reports the chapter the user taps. setInputParam stores the list,
 * position and edit flag and calls refreshView, which sets the listeners, builds the rows and puts
 * the chapter count into the title. handleAction runs the menu actions: clear-all empties and
 * saves the chapter list at once, the others show a loading dialog and start a worker thread with
 * a per-action character. The chapter listener must be set first, since refreshChapters calls it
 * without a null check.
 */
package com.torsaza.framework.hd.os.android.ui.page.chapterpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.torsaza.framework.hd.core.book.Bookmark;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.page.PageCallback;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookMultiList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.LoadingDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.MenuBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public class ChapterPage extends BookMultiList implements View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener, PageCallback {
    protected Bookmark selectedChapter;

    Context context;
    protected ArrayList chapters;
    private ChapterSelectListener chapterListener;
    private int chapterCount;
    protected LoadingDialog progressDialog;
    protected LoadingDialog deleteDialog;
    protected boolean menuEnabled = true;
    protected String chapterTitle;
    protected String chapterTitleFormat;

    /**
     * -1 means no reading position, so no row is marked current.
     */
    protected long currentPosition = -1;

    private String countText;

    public ChapterPage(Context context) {
        super(context);
        this.context = context;
    }

    public ChapterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Handler bound to this page, created together with it.
     */
    Handler handler = new ChapterHandler(this);

    final void showActionMenu() {
        // The menu opens only when menuEnabled is false.
        if (!menuEnabled) {
            int[] menuIDs = new int[]{
                    2131296786, 2131296787, 2131296788,
                    2131296789, 2131296790, 2131296785
            };
            int[] menuIcons = new int[]{
                    2130837853, 2130837853, 2130837853,
                    2130837853, 2130837853, 2130837845
            };
            final MenuBuilder builder = new MenuBuilder(context);
            builder.setMenuListener(new ChapterMenuCallback(this));
            // The item callback receives all six ids, while only the first three are added as menu
            // items.
            builder.setOnItemSelectedListener(new ChapterMenuItemCallback(this, menuIDs));
            builder.addItem(menuIDs[0], menuIcons[0]);
            builder.addItem(menuIDs[1], menuIcons[1]);
            builder.addItem(menuIDs[2], menuIcons[2]);
            builder.show();
        }
    }

    private View.OnClickListener itemClickListener = new ChapterClickListener(this);

    protected void refreshView() {
        setOnItemClickListener(this);
        setOnCreateContextMenuListener(this);
        refreshChapters();
        if (chapterListener != null) {
            String title = context.getString(2131297119);
            if (chapterListener != null) {
                // The title resource is a format string filled with chapterCount.
                countText = String.format(title, chapterCount);
            }
            chapterListener.setTitle(countText);
        }
    }

    public boolean handleAction(int actionID) {
        // Actions run only when menuEnabled is false, the same condition showActionMenu uses.
        if (menuEnabled) return false;

        // character handed to the worker thread for the chosen action
        int flag = -1;
        switch (actionID) {
            case 2131296786:
                flag = 21367;
                break;
            case 2131296787:
                flag = 31456;
                break;
            case 2131296788:
                flag = 22238;
                break;
            case 2131296789:
                flag = 38598;
                break;
            case 2131296790:
                flag = 33410;
                break;
            case 2131296785:
                // Clear-all empties the list in place, hands it to the reader and saves it without
                // a worker thread; it is skipped when there is no list or reader.
                if (chapters != null && ApplicationInfo.reader != null) {
                    chapters.clear();

                    ApplicationInfo.reader.setChapters(chapters);
                    ApplicationInfo.reader.saveChapters();

                    refreshChapters();
                }
                return true;
            default:
                return false;
        }

        // The loading dialog is shown before the worker starts.
        progressDialog = LoadingDialog.show(context, null, context.getString(2131297157), true, false);
        // flag holds one of the five values set above, since every other case has already
        // returned.
        ChapterActionThread thread = new ChapterActionThread(this, (char) flag);
        thread.start();

        return true;
    }

    protected void refreshChapters() {
        // Reset first so an empty or missing list reports a count of 0.
        chapterCount = 0;
        if (chapters != null && chapters.size() > 0) {
            chapterListener.setActionButton(itemClickListener, 1, false);
            ItemList items = new ItemList();
            int index = 1;
            int indexCur = -1;
            for (Iterator i = chapters.iterator(); i.hasNext(); ) {
                Bookmark bookmark = (Bookmark) i.next();
                String title = bookmark.text.toString();
                BookItem item = new BookItem("", title, null, "" + index, false, 0, bookmark);

                items.add(item);

                // The first chapter starting after the reading position is found and the row
                // before it marked: starts 0, 100, 200 with position 150 hit row 2 and mark row 1.
                // If the very first chapter already starts after the position, row 0 is kept.
                if (currentPosition >= 0 && indexCur < 0 && bookmark.position > currentPosition) {
                    indexCur = items.size() - 1;
                    if (indexCur > 0) indexCur--;
                }

                index++;
            }
            setData(items, 15, 1);
            showList();

            // When no chapter starts after the position, the last one is marked if the position is
            // at or past its start; with the starts above, position 250 marks row 2.
            if (!chapters.isEmpty() && indexCur == -1) {
                Bookmark bookmark = (Bookmark) chapters.get(chapters.size() - 1);
                if (bookmark != null) {
                    if (currentPosition >= bookmark.position) indexCur = chapters.size() - 1;
                }
            }

            if (indexCur >= 0) {
                this.setSelectionItem(indexCur);
                getItem(indexCur).current = true;
            }

            this.chapterCount = chapters.size();
        } else {
            chapterListener.setActionButton(itemClickListener, 1, true);
            setData(new ItemList(), 15, 1);
        }
        String title = context.getString(2131297119);
        if (chapterListener != null) {
            countText = String.format(title, chapterCount);
            chapterListener.setTitle(countText);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void commitChanges() {
        if (chapterListener != null) chapterListener.updateTitle(false, countText);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public void onItemClick(AdapterView view, View myview, int position, long rowid) {
        // Only negative positions and a null list are rejected; the chapter is kept for saveState,
        // which then returns -1.
        if (position >= 0 && chapters != null) {
            selectedChapter = (Bookmark) chapters.get(position);
            chapterListener.onChapterSelected();
        }
    }

    @Override
    public int saveState(Bundle outState) {
        // 0 means nothing was chosen, -1 that OP_CHOOSE holds the chapter.
        int result = 0;
        if (selectedChapter != null) {
            outState.putSerializable("OP_CHOOSE", selectedChapter);
            result = -1;
        }
        return result;
    }

    public void setInputParam(ArrayList chapterList,
                              boolean canEdit, long currentPostion, String chapterTitleFormat, String chapterTitle) {
        chapters = chapterList;
        // canEdit becomes menuEnabled, which gates the action menu.
        menuEnabled = canEdit;
        this.chapterTitleFormat = chapterTitleFormat;
        this.chapterTitle = chapterTitle;
        this.currentPosition = currentPostion;
        refreshView();
    }

    public void setOnChapeterListener(ChapterSelectListener listener) {
        chapterListener = listener;
    }
}
