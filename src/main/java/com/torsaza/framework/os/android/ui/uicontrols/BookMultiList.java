package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 列表页的底子（如第三方书的目录页）：一个 BookList（可上拉加载的列表），按 listStyle 显示 ListDataModel。
 * 子类覆盖 setResult（把选中的条目放进 Bundle，返回结果码）和 onDestroy。
 */
public class BookMultiList extends FrameLayout {
    private BookList bookList;

    public BookMultiList(Context context) {
        this(context, null);
    }

    public BookMultiList(Context context, AttributeSet attrs) {
        super(context, attrs);
        bookList = new BookList(context);
        addView(bookList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BookList getBookList() {
        return bookList;
    }

    /** 以 listStyle（BookList 的 ...Sytle）显示 dataModel；progressIndex 为列表上方进度条的位置，这里不用 */
    public void initDataModel(ListDataModel dataModel, int listStyle, int progressIndex) {
        bookList.initDataModel(dataModel);
        bookList.fill(listStyle);
    }

    public void setSelectionItem(int row) {
        bookList.setSelectionItem(row);
    }

    public void showBookList() {
        bookList.setVisibility(View.VISIBLE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        bookList.getListView().setOnItemClickListener(listener);
    }

    public int setResult(Bundle bundle) {
        return 0;
    }

    public void onDestroy() {
    }
}
