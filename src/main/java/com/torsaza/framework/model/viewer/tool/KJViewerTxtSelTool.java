package com.torsaza.framework.model.viewer.tool;

import com.torsaza.framework.model.viewer.ITextDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.TextRange;

/**
 * 文本选取工具 "Text.SelTool"：按下处开始，拖动扩展选取范围。
 */
public class KJViewerTxtSelTool extends KJViewerToolBase {
    public static final String Name = "Text.SelTool";

    private TextRange anchor;

    @Override
    public CharSequence getName() {
        return Name;
    }

    @Override
    public boolean onPointDown(int id, int x, int y) {
        if (!(document instanceof ITextDocument))
            return false;
        anchor = ((ITextDocument) document).selectText(x, y);
        ((ITextDocument) document).setSelection(anchor);
        refresh();
        return true;
    }

    @Override
    public boolean onPointMove(int id, int x, int y) {
        if (anchor == null || !(document instanceof ITextDocument))
            return false;
        TextRange r = ((ITextDocument) document).selectText(x, y);
        if (r != null) {
            ((ITextDocument) document).setSelection(new TextRange(Math.min(anchor.begin, r.begin),
                    Math.max(anchor.end, r.end)));
            refresh();
        }
        return true;
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        return anchor != null;
    }

    @Override
    public void onDeactive() {
        anchor = null;
        if (document instanceof ITextDocument)
            ((ITextDocument) document).setSelection(null);
    }

    private void refresh() {
        KJViewer viewer = viewer();
        if (viewer != null)
            viewer.refresh(true, null);
    }
}
