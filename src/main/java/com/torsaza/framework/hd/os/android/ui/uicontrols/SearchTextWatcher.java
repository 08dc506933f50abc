package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows SearchBar's clear button only while the field holds text.
 */
class SearchTextWatcher implements TextWatcher {
    private final SearchBar bar;

    SearchTextWatcher(SearchBar bar) {
        this.bar = bar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        bar.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
