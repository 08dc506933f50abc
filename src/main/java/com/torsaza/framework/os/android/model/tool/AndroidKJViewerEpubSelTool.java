/*
 * Shows and acts on a floating toolbar for a text selection in an EPUB document. The panel is
 * placed vertically around the selection's start and end Y, padded by the current font height, and
 * is found through the viewer's active view, so any lookup failure just yields no panel. Each
 * toolbar click copies, shares, bookmarks or opens a web lookup of the selected text, then always
 * clears the selection and hides the panel.
 */
package com.torsaza.framework.os.android.model.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.EpubDocument;
import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame;
import com.torsaza.framework.hd.os.android.ui.uicontrols.FloatingPanel;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToolbarClickListener;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AndroidUtil;

import java.net.URLEncoder;

public class AndroidKJViewerEpubSelTool implements ToolbarClickListener {
    protected IDocument doc = null;

    /**
     * Last computed panel anchor; null until the panel has been shown, and hideFloatingPanel()
     * does nothing while it is null.
     */
    private Rect bounds = null;

    /**
     * String resource ids serving as both button titles and button ids; onToolbarClick() matches
     * v.getId() against them.
     */
    private int[] resTitles = { R.string.anno_menu_bmark, R.string.anno_menu_share,
            R.string.anno_menu_copy, R.string.anno_menu_baike };

    public AndroidKJViewerEpubSelTool(IDocument doc) {
        this.doc = doc;
    }

    /**
     * 初始化选区浮动工具栏
     */
    public void initFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        if (panel != null) {
            EpubDocument epubDoc = (EpubDocument) doc;
            // Anchors span the selection's first and last line positions, padded by one font
            // height each way so the panel clears the selected lines.
            bounds = new Rect();
            bounds.top = epubDoc.getSelectStartY();
            bounds.bottom= epubDoc.getSelectEndY();
            if (bounds != null) {
            	int font = doc.getViewer().setting.txtTheme.font.getHeight();
            	bounds.top -=font;
            	bounds.bottom += font;
                // The same array is passed for titles and ids, which is what lets onToolbarClick()
                // switch on the string ids.
                panel.setFloatingTextToolbar(bounds.top, 2, resTitles, resTitles, this, null);
                panel.moveToAnchor(bounds.top, bounds.bottom);
                panel.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 清空选区浮动工具栏
     */
    public void clearFloatingPanel() {
    	// Empties the panel's buttons as well as hiding it, so initFloatingPanel() must run again
    	// before reuse.
    	FloatingPanel panel = getFloatingPanel();
    	if(panel != null) {
    		panel.clearContent();
    		panel.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * Repositions an already built panel without rebuilding its buttons, using a wider margin of
     * two font heights on each side.
     */
    void showFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        if (panel != null) {
            EpubDocument epubDoc = (EpubDocument) doc;
            bounds = new Rect();
            bounds.top = epubDoc.getSelectStartY();
            bounds.bottom= epubDoc.getSelectEndY();
            if (bounds != null) {
            	int font = doc.getViewer().setting.txtTheme.font.getHeight();
                bounds.top -= font * 2;
                bounds.bottom += font * 2;
                panel.moveToAnchor(bounds.top, bounds.bottom);
                panel.setVisibility(View.VISIBLE);
            }
        }
    }

    void hideFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        if (panel != null && bounds != null) {
            panel.setVisibility(View.INVISIBLE);
        }
    }

    private Activity getActivity() {
        // Every Exception and Error, such as a failed cast, becomes null, so callers must treat
        // null as no activity.
        try {
            AndroidKJViewer v = (AndroidKJViewer) doc.getViewer();
            return v.getActivity();
        } catch (Exception e) {
            return null;
        } catch (Error er) {
            return null;
        }
    }

    private FloatingPanel getFloatingPanel() {
        try {
            AndroidKJViewer v = (AndroidKJViewer) doc.getViewer();
            // The panel belongs to the frame that contains the active view; failure anywhere on
            // this path yields null and callers skip the panel.
            AndroidKJFileViewFrame frame = (AndroidKJFileViewFrame) v.getActiveView().getParent();
            return frame.getFloatingPanel();
        } catch (Exception e) {
            return null;
        } catch (Error er) {
            return null;
        }
    }

    @Override
    public void onToolbarClick(View v, Object initData) {
        EpubDocument epubDoc = (EpubDocument) doc;
        try {
            String selectText = epubDoc.getSelectText();
            switch (v.getId()) {
                case R.string.anno_menu_copy:
                    AndroidUtil.copyToClipboard(v.getContext(), selectText);
                    break;
                case R.string.anno_menu_share:
                    // Sharing also copies the text to the clipboard first.
                    AndroidUtil.copyToClipboard(v.getContext(), selectText);
                    AndroidUtil.shareText(v.getContext(), selectText);
                    break;
                case R.string.anno_menu_bmark:
                    BookmarkWithContent bmk = doc.getBookmark();
                    // The bookmark gets the current time, and bookmarks are saved and success is
                    // shown only if adding it succeeded.
                    bmk.mTime = System.currentTimeMillis();
                    if (doc.addBookmark(bmk, false)) {
                        doc.saveBookmarks(false);
                        ToastHelper.show(v.getContext(), R.string.tips_add_bookmark_succeed);
                    }
                    break;
                case R.string.anno_menu_baike:
                    // The selected text is URL-encoded and appended as the search word, then
                    // opened through a VIEW intent.
                    String url = "http://wapbaike.baidu.com/search?st=1&bd_page_type=1&bk_fr=srch&word="
                            + URLEncoder.encode(selectText);
                    Intent it3 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    v.getContext().startActivity(it3);
                    break;
            }
        } catch (Error e) {
            Toast.makeText(v.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(v.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Runs after every click, whether or not the action succeeded.
        epubDoc.clearSelection();
        hideFloatingPanel();
    }
}
