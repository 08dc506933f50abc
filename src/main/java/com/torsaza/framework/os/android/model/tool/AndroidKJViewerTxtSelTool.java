package com.torsaza.framework.os.android.model.tool;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.uicontrols.FloatingPanel;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToolbarClickListener;
import com.torsaza.framework.model.viewer.Annotation;
import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.model.viewer.tool.KJViewerTxtSelTool;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame;
import com.torsaza.framework.os.android.util.AndroidUtil;

import java.net.URLEncoder;

/**
 * The reader's text selection tool ("Text.SelTool"): the engine's selection by dragging; lifting
 * the finger shows the floating toolbar (note, share, copy, Baike) for the selected text, as
 * AndroidKJViewerEpubSelTool does for EPUB. A tap off the text leaves the selection mode.
 */
public class AndroidKJViewerTxtSelTool extends KJViewerTxtSelTool implements ToolbarClickListener {
    private int[] resTitles = { R.string.anno_menu_note, R.string.anno_menu_share,
            R.string.anno_menu_copy, R.string.anno_menu_baike };

    @Override
    public boolean onPointDown(int id, int x, int y) {
        hideFloatingPanel();
        return super.onPointDown(id, x, y);
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        if (super.onPointUp(id, x, y)) {
            showFloatingPanel();
        } else {
            ((TextDocument) document).setDefaultTool();
            viewer().refresh(true, null);
        }
        return true;
    }

    @Override
    public void onDeactive() {
        hideFloatingPanel();
        super.onDeactive();
    }

    void showFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        TextDocument textDoc = (TextDocument) document;
        Rect bounds = textDoc.getSelectionBound(textDoc.getSelection());
        if (panel != null && bounds != null) {
            int font = viewer().setting.txtTheme.font.getHeight();
            panel.setFloatingTextToolbar(bounds.top - font, 2, resTitles, resTitles, this, null);
            panel.moveToAnchor(bounds.top - font, bounds.bottom + font);
            panel.setVisibility(View.VISIBLE);
        }
    }

    void hideFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        if (panel != null) {
            panel.clearContent();
            panel.setVisibility(View.INVISIBLE);
        }
    }

    private FloatingPanel getFloatingPanel() {
        try {
            AndroidKJViewer v = (AndroidKJViewer) viewer();
            AndroidKJFileViewFrame frame = (AndroidKJFileViewFrame) v.getActiveView().getParent();
            return frame.getFloatingPanel();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onToolbarClick(View v, Object initData) {
        TextDocument textDoc = (TextDocument) document;
        try {
            String selectText = textDoc.getSelectText();
            switch (v.getId()) {
                case R.string.anno_menu_copy:
                    AndroidUtil.copyToClipboard(v.getContext(), selectText);
                    break;
                case R.string.anno_menu_share:
                    AndroidUtil.copyToClipboard(v.getContext(), selectText);
                    AndroidUtil.shareText(v.getContext(), selectText);
                    break;
                case R.string.anno_menu_note:
                    // 批注：选中的范围和文字，颜色 0 用主题的批注色
                    Annotations annos = textDoc.getAnnotations();
                    if (annos != null) {
                        Annotation anno = new Annotation();
                        anno.range = textDoc.getSelection();
                        anno.desc = selectText;
                        annos.add(anno);
                        textDoc.saveAnnotations();
                    }
                    break;
                case R.string.anno_menu_baike:
                    String url = "http://wapbaike.baidu.com/search?st=1&bd_page_type=1&bk_fr=srch&word="
                            + URLEncoder.encode(selectText);
                    v.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(v.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Every action ends the selection: the default tool comes back and the panel is hidden.
        textDoc.setDefaultTool();
        viewer().refresh(true, null);
    }
}
