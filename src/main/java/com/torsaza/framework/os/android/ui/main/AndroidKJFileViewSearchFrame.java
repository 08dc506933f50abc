/*
 * A search bar laid over a text viewer. The user types a query, speaks one, or has one passed in,
 * and a background thread runs the document search. A Handler hands each result back to the UI
 * thread, where matches are collected as bookmarks, selected and scrolled into view. show() must
 * come first: it keeps the viewer and the starting position and moves the viewer's work area down
 * by the bar height, and onDismiss undoes both. The first search builds a new one-entry match
 * list; later "next" presses either step through that list or start another background search
 * after its last entry.
 */
package com.torsaza.framework.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.viewer.Bookmark;
import com.torsaza.framework.model.viewer.ITextDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.SearchCallback;
import com.torsaza.framework.model.viewer.SearchResult;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.model.viewer.TextPage;
import com.torsaza.framework.model.viewer.TextRange;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts hidden. Taps on the panel outside the inner frame reach the default branch of onClick and
 * close it.
 */
public final class AndroidKJFileViewSearchFrame extends FrameLayout implements
        View.OnClickListener {

    // 预览主界面
    private KJViewer viewer;
    // 框和按钮
    private View frame;
    private Button prev;
    private Button search;
    private Button voice;
    private Button next;
    private EditText content;
    private ProgressDialog msgDlg;

    // 搜索信息
    private List<Bookmark> bookmarks;
    /**
     * Position in bookmarks of the match on screen; updateUI reads it to decide which arrow
     * buttons to show.
     */
    private int curBmIndex = 0;
    private String searchContent;
    /**
     * Used as the search origin unless search-from-begin is set, as the jump target when nothing
     * matches, and on dismiss to offer a return to it.
     */
    private Bookmark fileCurBm; // 搜索开始时文件当前位置
    /**
     * Copied from each SearchResult.isFind; while true, "next" past the end of the list starts a
     * new background search.
     */
    private boolean moreMatch = false; // 指示搜索结果数组是否还有更多的元素
    // 搜索到的匹配串的字节数，在相同设置情况下匹配串的长度是相同的
    private int matchBytes = 0;
    /**
     * Pixel height the work area is shifted by. show() replaces the default with 48dp in pixels
     * (96 at density 2.0), and onDismiss subtracts the same value, so the two shifts cancel.
     */
    private int height = 48;
    public AndroidKJFileViewSearchFrame(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs);
    }

    public AndroidKJFileViewSearchFrame(Context context) {
        this(context, null);
    }

    private void initUI(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attach set to true, so the findViewById calls below find the children
        // inside this layout.
        inflater.inflate(com.torsaza.framework.hd.R.layout.ctrl_search_panel, this, true);

        frame = findViewById(R.id.search_edit_frame);
        prev = (Button) frame.findViewById(com.torsaza.framework.hd.R.id.search_prev_btn);
        search = (Button) frame.findViewById(R.id.search_go_btn);
        voice = (Button) frame.findViewById(com.torsaza.framework.hd.R.id.voice_search_btn);
        next = (Button) frame.findViewById(com.torsaza.framework.hd.R.id.search_next_btn);
        content = (EditText) frame.findViewById(R.id.search_src_text);
        // The keyboard's search action runs the same search as the go button; other actions return
        // false and get default handling.
        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    return true;
                }
                return false;
            }
        });

        // Consumes Back key events with repeat count 0 on the bar's controls, so a Back press on a
        // focused control is not passed on.
        final OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event != null
                        && event.getRepeatCount() == 0;
            }
        };
        content.setOnKeyListener(keyListener);
        search.setOnKeyListener(keyListener);
        voice.setOnKeyListener(keyListener);
        prev.setOnKeyListener(keyListener);
        next.setOnKeyListener(keyListener);
        updateUI();
        // Makes the panel itself take taps, so they reach onClick instead of the views behind it.
        setClickable(true);
        setOnClickListener(this);
        frame.setOnClickListener(this);
        prev.setOnClickListener(this);
        next.setOnClickListener(this);
        search.setOnClickListener(this);
        voice.setOnClickListener(this);

        setVisibility(View.GONE);
        // Network availability is checked only here, once at inflate time.
        voice.setEnabled(AndroidHardware.networkIsAvailable(context));
    }

    public void show(KJViewer viewer) {
        // Clears resume mode on every call, even when the checks below reject the viewer.
        resumeReadingJump = false;
        // Opens only for doc types 1 or 4, with settings present, and only if not already visible.
        if (viewer != null && viewer.setting != null
                && (viewer.getDocType() == 1 || viewer.getDocType() == 4)
                && getVisibility() != View.VISIBLE) {
            this.viewer = viewer;
            this.fileCurBm = this.viewer.doc.getBookmark();
            initState();
            setVisibility(View.VISIBLE);
            updateUI();
            showTips(com.torsaza.framework.hd.R.string.tips_search_help);
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getContext().getResources().getDisplayMetrics());
            // Copies the work area and moves its top down by the bar height, so page content
            // starts below the bar.
            Rect rect = new Rect(viewer.setting.workArea.area);
            rect.top += height;
            viewer.initWorkArea(rect);
            content.requestFocus();
            InputMethodManager imm = (InputMethodManager) content.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Resets only the match state; matchBytes, fileCurBm and viewer are cleared separately in
     * onDismiss.
     */
    private void initState() {
        searchContent = null;
        bookmarks = null;
        curBmIndex = 0;
        moreMatch = false;
    }

    private void onExit() {
        // Exceptions from onDismiss are printed so the panel is still hidden.
        try {
            onDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVisibility(View.GONE);
    }

    private void onDismiss() {
        // Reverses the shift from show(); it is skipped if any link in the chain is null.
        if (viewer != null && viewer.setting != null && viewer.setting.workArea != null && viewer.setting.workArea.area != null) {
            Rect rect = new Rect(viewer.setting.workArea.area);
            rect.top -= height;
            viewer.initWorkArea(rect);
        }
        initState();
        ToastHelper.cancel();
        // If the reading position moved during the search, asks whether to go back to where the
        // search began.
        if ((fileCurBm != null) && (viewer != null)) {
            if ((viewer.doc != null) && (viewer.doc.getBookmark() != null)
                    && (viewer.doc.getBookmark().txtPos != fileCurBm.txtPos)) {

                // 文字型文档，显示返回提示，可以恢复到搜索前的位置
                UIFactory.showConfirmCurPosDlg((Activity) getContext(),
                        viewer, fileCurBm);
            }
        }
        matchBytes = 0;
        if (viewer != null && viewer.doc != null) {
            ((ITextDocument) viewer.doc).setSelection(null);
        }

        if (viewer != null) {
            viewer.refresh(false, null);
        }
        // With viewer null, search results still arriving later are ignored by the result methods.
        fileCurBm = null;
        viewer = null;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every click, whichever view was hit.
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        switch (view.getId()) {
            // Taps on the frame are consumed here so that only taps outside it fall through to
            // onExit.
            case R.id.search_edit_frame:
                break;
            case com.torsaza.framework.hd.R.id.search_prev_btn:
                onPrev();
                break;
            case com.torsaza.framework.hd.R.id.search_next_btn:
                onNext();
                break;
            case R.id.search_go_btn:
                onSearch();
                break;
            case com.torsaza.framework.hd.R.id.voice_search_btn:
                // The button id doubles as the request code; the recognised text comes back
                // through onActivityResult.
                AndroidUtil.voiceSearchWithInstall((Activity) getContext(), view.getId());
                break;
            default:
                onExit();
                break;
        }
    }
    private void onSearchResult(SearchResult searchResult) {
        // Dropped if the panel was dismissed while the thread was searching.
        if (viewer == null) {
            return;
        }
        moreMatch = searchResult.isFind;
        // No match: clears the selection, returns to the starting position and empties the match
        // list.
        if (!moreMatch) {
            matchBytes = 0;
            ((ITextDocument) viewer.doc).setSelection(null);
            showTips(com.torsaza.framework.hd.R.string.tips_not_found_match_string);
            viewer.jumpToBm(fileCurBm);
            initState();
            updateUI();
            return;
        }
        // 将该匹配添加到列表中
        bookmarks = new ArrayList<Bookmark>();
        Bookmark bm = new Bookmark(searchResult.matchBeginPos);
        bookmarks.add(bm);
        setAndAdjustPos(bm);
        curBmIndex = 0;
        ((ITextDocument) viewer.doc)
                .setSelection(new TextRange(searchResult.matchBeginPos,
                        searchResult.matchEndPos));
        // Length of the match, e.g. begin 1000 and end 1006 give 6. Bookmarks keep only a start,
        // so onPrev and onNext rebuild the selection as start plus this length.
        matchBytes = (int) (searchResult.matchEndPos - searchResult.matchBeginPos);
        updateUI();
    }

    /**
     * Only reached from onNext once curBmIndex is at the last entry, so the pre-increment below
     * lands on the entry just appended.
     */
    private void onSearchNextResult(SearchResult searchResult) {
        if (viewer == null) {
            return;
        }
        ITextDocument doc = (ITextDocument) viewer.doc;
        moreMatch = searchResult.isFind;
        if (moreMatch) { // 把该匹配结果添加到源来的匹配后面
            bookmarks.add(new Bookmark(searchResult.matchBeginPos));
            setAndAdjustPos(bookmarks.get(++curBmIndex));
            doc.setSelection(new TextRange(searchResult.matchBeginPos,
                    searchResult.matchEndPos));
        } else {
            showTips(com.torsaza.framework.hd.R.string.tips_not_found_match_string);
            // No further match: stays on the last collected match, and moreMatch being false hides
            // "next".
            viewer.jumpToBm(bookmarks.get(bookmarks.size() - 1));
        }
        updateUI();
    }
    boolean resumeReadingJump;
    public void setIsResumeReading(boolean isResumeReading) {
        this.resumeReadingJump = isResumeReading;
    }
    String inReadingContent;
    /**
     * Searches for the given text instead of the editor's contents; show() turns this mode off
     * again.
     */
    public void resumeToJump(String value) {
        resumeReadingJump = true;
        inReadingContent = value;
        onSearch();
    }
    private void onSearch() {
        // In resume mode the editor text is overwritten by inReadingContent; an empty query does
        // nothing.
        searchContent = content.getText().toString();
        if (resumeReadingJump) {
            searchContent = inReadingContent;
        }
        if (searchContent == null || searchContent.length() < 1) {
            return;
        }
        // 显示搜索等待窗口，该窗口可取消后台搜索线程
        final SearchCallback callback = new SearchCallback();
        final Thread thread = new Thread() {
            @Override
            public void run() {
                // Searches from offset 0 when isSearchFromBegin is set, otherwise from the
                // position kept by show().
                Bookmark toSearch = viewer.setting.txtSetting.isSearchFromBegin ? new Bookmark(
                        0L) : fileCurBm;
                SearchResult searchResult = ((ITextDocument) viewer.doc)
                        .search(toSearch, searchContent, callback);
                // Tagged with the go button id so the handler sends it to onSearchResult.
                handler.sendMessage(Message.obtain(handler, R.id.search_go_btn,
                        searchResult));
            }
        };
        thread.start();
        Context context = getContext();
        // A cancelable wait dialog; cancelling it, or touching outside it, goes through
        // MsgDlgCancelListener.
        msgDlg = ProgressDialog.show(
                context,
                null,
				context.getString(com.torsaza.framework.hd.R.string.tips_wait_for_search),
                true,
                true,
                new MsgDlgCancelListener(thread, callback));
        msgDlg.setCanceledOnTouchOutside(true);
    }

    /**
     * 响应上一个匹配
     */
    private void onPrev() {
        // Index 0 has no previous match, so nothing moves there, but the buttons are still
        // refreshed.
        if (curBmIndex > 0 && curBmIndex < bookmarks.size()) {
            Bookmark prevBm = bookmarks.get(--curBmIndex);
            setAndAdjustPos(prevBm);
            ((ITextDocument) viewer.doc).setSelection(new TextRange(
                    prevBm.txtPos, prevBm.txtPos + matchBytes));
        }
        updateUI();
    }

    private void onNext() {
        // While collected matches lie ahead, steps to the next one with no new search.
        if (curBmIndex + 1 < bookmarks.size()) {
            Bookmark nextBm = bookmarks.get(++curBmIndex);
            setAndAdjustPos(nextBm);
            ((ITextDocument) viewer.doc).setSelection(new TextRange(
                    nextBm.txtPos, nextBm.txtPos + matchBytes));
            updateUI();
        } else {
            // Past the end, a new search runs only if the viewer is open and the last result
            // reported a match.
            if (!viewer.isOpen() || !moreMatch) { // 后面没有匹配了
                return;
            }
            ToastHelper.cancel(); // 取消之前的刷新UI的toast
            // 显示搜索等待窗口，该窗口可取消后台搜索线程
            final SearchCallback callback = new SearchCallback();
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    // Continues from the last collected match, passing the query length, and posts
                    // the result under the next button id for onSearchNextResult.
                    SearchResult searchResult = ((ITextDocument) viewer.doc)
                            .search(bookmarks.get(bookmarks.size() - 1),
                                    searchContent.length(), searchContent, callback);
                    handler.sendMessage(Message.obtain(handler,
                            com.torsaza.framework.hd.R.id.search_next_btn, searchResult));
                }
            };
            thread.start();
            Context context = getContext();
            msgDlg = ProgressDialog.show(
                    context,
                    null,
					context.getString(com.torsaza.framework.hd.R.string.tips_wait_for_search),
                    true,
                    true,
                    new MsgDlgCancelListener(thread, callback));
            msgDlg.setCanceledOnTouchOutside(true);
        }
    }

    // 跳到匹配位置，再把匹配行之前的一半行数所在位置作为显示起点
    private void setAndAdjustPos(Bookmark bm) {
        // Jumps to the match, steps back one page, then finds the last line starting before the
        // match.
        viewer.jumpToBm(bm);
        TextDocument doc = ((TextDocument) viewer.doc);
        doc.prevPage();
        TextPage p = doc.getPage();
        int i = p.lines.size() - 1;
        for (; i >= 0 && p.lines.get(i).bookmark.txtPos >= bm.txtPos; i--) {
        }
        // If no line starts before the match, i stays -1 and no second jump is made.
        if (i >= 0) {
            i = i / 2;
        }
        if (i >= 0) {
            Bookmark bookmark = p.lines.get(i).bookmark;
            viewer.jumpToBm(bookmark);
        }
    }

    private void showTips(int resId) {
        Activity context = (Activity) getContext();
        // A centred toast; 300 is passed as its duration argument.
        ToastHelper.show(context, context.getString(resId),
                300,
                Gravity.CENTER);
    }

    private void updateUI() {
        if (bookmarks != null) {
            // "prev" needs an earlier entry; "next" shows for a stored later entry or while a
            // further search can still find one.
            prev.setVisibility(curBmIndex > 0 ? View.VISIBLE : View.GONE);
            if (curBmIndex + 1 < bookmarks.size()) {
                next.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(moreMatch ? View.VISIBLE : View.GONE);
            }
        } else {
            prev.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }
    }

    // 响应搜索结果，显示界面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msgDlg != null) {
                msgDlg.dismiss();
                msgDlg = null;
            }
            SearchResult sr = (SearchResult) msg.obj;
            switch (msg.what) {
                case R.id.search_go_btn:
                    onSearchResult(sr);
                    break;
                case com.torsaza.framework.hd.R.id.search_next_btn:
                    onSearchNextResult(sr);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must be forwarded from the host activity; only the voice request code is handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case com.torsaza.framework.hd.R.id.voice_search_btn:
                AndroidUtil.getVoiceRecognitionResult (getContext(), requestCode, resultCode, data, onVoiceResult);
                break;
            default:
                break;
        }
    }
    private AndroidUtil.OnVoiceRecognitionResult onVoiceResult = new AndroidUtil.OnVoiceRecognitionResult() {
        @Override
        public void onResult(int requestCode, String result) {
            switch (requestCode) {
            case com.torsaza.framework.hd.R.id.voice_search_btn:
                // The recognised text replaces the editor contents and is searched at once.
                content.setText(result);
                onSearch();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Cancelling the wait dialog sets the search callback's cancel flag, then waits up to 1000 ms
     * for the thread to finish; an interrupt ends the wait silently.
     */
    private class MsgDlgCancelListener implements DialogInterface.OnCancelListener {
        SearchCallback callback;
        Thread thread;

        public MsgDlgCancelListener(Thread thread, SearchCallback cb) {
            this.callback = cb;
            this.thread = thread;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            try {
                callback.setCancel();
                thread.join(1000);
            } catch (InterruptedException e) {
            }
        }
    }
}
