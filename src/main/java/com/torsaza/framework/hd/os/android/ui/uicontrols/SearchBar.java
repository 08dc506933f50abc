/*
 * Combines an inflated text field and a clear control into a search bar whose search action fires
 * a single stored click listener. The field's editor action, its text changes and the clear
 * control are each wired to a helper listener that receives this bar. performSearch checks the
 * field's text before it notifies.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.util.StringUtil;

public class SearchBar extends LinearLayout {
    EditText searchEdit;
    View clearButton;
    private OnClickListener searchListener;
    /**
     * When false, performSearch does nothing for empty text, as judged by StringUtil.isEmpty.
     */
    private boolean nullCanSearch = false;
    private boolean enabled = true;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(2130903107, this, true);
        setOrientation(VERTICAL);
        searchEdit = (EditText) findViewById(R.id.SearchEdit);
        clearButton = findViewById(R.id.ClearButton);
        clearButton.setOnClickListener(new ClearClickListener(this));
        searchEdit.setOnEditorActionListener(new SearchActionListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
    }

    public String getSearchContent() {
        return searchEdit.getText().toString();
    }

    /**
     * Passes this bar, not the text field, to the listener, so callers read the query back with
     * getSearchContent.
     */
    public void performSearch() {
        String text = getSearchContent();
        if (!nullCanSearch && StringUtil.isEmpty(text))
            return;

        if (null != searchListener) {
        	searchListener.onClick(this);
        }
    }

    public void setHint(int res) {
        setHint(getContext().getString(res));
    }

    public void setHint(String hint) {
        searchEdit.setHint(hint);
    }

    public void setNullCanSearch(boolean nullCanSearch) {
        this.nullCanSearch = nullCanSearch;
    }

    /**
     * Stores the listener without passing it to View, so tapping the layout itself does not call
     * it; only performSearch does.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        searchListener = listener;
    }

    public void setSearchContent(String string) {
        searchEdit.setText(string);
    }
}
