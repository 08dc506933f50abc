/*
 * Shows chapter items either as a numbered flat list or, when items sit on different node levels,
 * through a tree adapter, and reports the leaf item the user taps. setInputParam stores the items
 * and finds the row of the current chapter by its inner file path; refreshTitle then wires the
 * click listener, builds the list and sets the page title. saveState hands the chosen item back
 * under OP_CHOOSE.
 */
package com.torsaza.framework.hd.os.android.ui.page.chapterpage;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.hd.os.android.ui.page.PageCallback;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookMultiList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ChmChapterPage extends BookMultiList implements AdapterView.OnItemClickListener, PageCallback {

    protected ArrayList chapterItems;
    protected InnerFileInfo selectedItem;
    /**
     * Row of the current chapter; starts at 0 and keeps its value when setInputParam gets no
     * current chapter.
     */
    protected int selectedIndex;

    private ChmChapterAdapter treeAdapter = null;
    /**
     * Stays true until computeFlatFlag finds a level change.
     */
    private boolean isFlatList = true;

    private String title;

    private ChapterSelectListener chapterListener;

    public ChmChapterPage(Context context) {
        super(context);
        this.context = context;
    }

    public ChmChapterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void computeFlatFlag() {
        if (chapterItems == null || chapterItems.size() <= 0) {
            return;
        }

        // Flat only when every non-null item shares the first item's nodeLevel; levels 1, 1, 2
        // give a tree. A null or empty list leaves the earlier value.
        int initialLevel = ((InnerFileInfo) chapterItems.get(0)).nodeLevel;

        final int length = chapterItems.size();
        boolean result = true;
        for (int i = 1; i < length; i++) {
            InnerFileInfo ci = (InnerFileInfo) chapterItems.get(i);
            if (ci != null && ci.nodeLevel != initialLevel) {
                result = false;
                break;
            }
        }

        isFlatList = result;
    }

    @Override
    public int saveState(Bundle outState) {
        // 0 when nothing was chosen, -1 when OP_CHOOSE holds the item.
        int result = 0;
        if (selectedItem != null) {
            outState.putSerializable("OP_CHOOSE", selectedItem);
            result = -1;
        }
        return result;
    }

    protected void refreshTitle() {
        setOnItemClickListener(this);
        refreshChapters();
        if (chapterListener != null) {
            title = context.getString(2131297120);
            chapterListener.setTitle(title);
        }
    }

    protected void refreshChapters() {
        computeFlatFlag();

        if (isFlatList) {
            final Iterator iter = this.chapterItems.iterator();
            ItemList items = new ItemList();
            int index = 1;
            while (iter.hasNext()) {
                InnerFileInfo ci = (InnerFileInfo) iter.next();
                // A null entry still takes a number, so row labels follow positions in
                // chapterItems.
                if (ci == null) {
                    index++;
                    continue;
                }

                // The row is marked when its zero-based position equals selectedIndex.
                BookItem item = new BookItem("", ci.title, null, "" + index, (selectedIndex == index - 1), 0, null);
                items.add(item);

                index++;
            }
            setData(items, 15, 1);
            if (selectedIndex >= 0) this.setSelectionItem(selectedIndex);
        } else {
            // The tree adapter is built once, then refreshed and set on the list on each call.
            if (treeAdapter == null) {
                treeAdapter = new ChmChapterAdapter(this, context, chapterItems);
            }

            treeAdapter.refresh();
            this.getList().getListView().setAdapter(treeAdapter);
        }

        showList();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void commitChanges() {
        if (chapterListener != null) chapterListener.updateTitle(false, title);
    }

    @Override
    public void onItemClick(AdapterView view, View myview, int position, long rowid) {
        int index = position;

        if (treeAdapter != null) {
            // With the tree adapter the row position is mapped to an index into chapterItems; in
            // flat mode the two are the same.
            index = treeAdapter.getItemIndex(position);
        }

        if (index >= 0 && this.chapterItems != null) {
            InnerFileInfo item = (InnerFileInfo) this.chapterItems.get(index);
            // Leaf items are chosen and reported; other items are toggled at their row in the
            // tree.
            if (item.isLeafNode) {
                selectedItem = item;
                if (chapterListener != null) {
                    chapterListener.onChapterSelected();
                }
            } else if (treeAdapter != null) {
                treeAdapter.toggle(position);
            }
        }
    }

    public void setInputParam(ArrayList chapterItems, InnerFileInfo currentChapter) {
        // Any Error raised while storing and searching is caught, so refreshTitle below still
        // runs.
        try {
            this.chapterItems = chapterItems;
            if (currentChapter != null) {
                final int count = chapterItems == null ? 0 : chapterItems.size();
                int i = count - 1;
                // Searching from the end gives the last match when paths repeat, so matches at 2
                // and 5 give 5; null entries and empty paths are skipped, and the compare ignores
                // case.
                for (; i >= 0; i--) {
                    InnerFileInfo ci = (InnerFileInfo) chapterItems.get(i);
                    if (ci == null || StringUtil.isEmpty(ci.innerFilePath)) {
                        continue;
                    } else if (currentChapter.innerFilePath.equalsIgnoreCase(ci.innerFilePath)) {
                        break;
                    }
                }
                // -1 when the current chapter is not in the list
                selectedIndex = i;
            }
        } catch (Error e) {
        }

        refreshTitle();
    }

    public void setOnChapeterListener(ChapterSelectListener listener) {
        chapterListener = listener;
    }

    private Context context;
}
