package com.torsaza.framework.model.viewer.tool;

import com.torsaza.framework.model.viewer.ITextDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.KJViewerContextInfo;
import com.torsaza.framework.model.viewer.TextRange;

/**
 * 文本选取工具 "Text.SelTool"：从长按处（或按下处）开始，拖动扩展选取范围。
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

    /** 长按进入选择模式时，从长按处的文字开始选取（手指仍按着，移动即扩展） */
    @Override
    public void onActive() {
        KJViewerContextInfo contextInfo = document.getContextInfo();
        document.setContextInfo(null);
        if (contextInfo != null)
            onPointDown(0, contextInfo.x, contextInfo.y);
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
