package com.torsaza.framework.os.android.vicereading;

import android.app.Activity;

import com.torsaza.framework.model.viewer.Bookmark;
import com.torsaza.framework.model.viewer.ITextDocument;
import com.torsaza.framework.model.viewer.SearchCallback;
import com.torsaza.framework.model.viewer.SearchResult;
import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Brings the page back to the text that was being read aloud in the background: searches the
 * book for that text from the start of the book and jumps to it.
 */
public class ReadingResumeHelper {
    public interface JumpToPageListener {
        void onJumpSuccess();

        void onJumpFaild();
    }

    private final Activity activity;
    private final AndroidKJViewer viewer;
    private JumpToPageListener listener;

    public ReadingResumeHelper(Activity activity, AndroidKJViewer viewer) {
        this.activity = activity;
        this.viewer = viewer;
    }

    public void setJumpToPageListener(JumpToPageListener l) {
        listener = l;
    }

    public void resumeToJump(String text) {
        boolean ok = false;
        if (text != null && text.trim().length() > 0 && viewer.doc instanceof ITextDocument) {
            String key = text.trim();
            if (key.length() > 30) {
                key = key.substring(0, 30);
            }
            SearchResult r = ((ITextDocument) viewer.doc).search(new Bookmark(0), key, new SearchCallback());
            if (r != null && r.isFind) {
                ok = viewer.jumpToBm(new Bookmark(r.matchBeginPos));
            }
        }
        if (listener != null) {
            if (ok) {
                listener.onJumpSuccess();
            } else {
                listener.onJumpFaild();
            }
        }
    }
}
