package org.geometerplus.fbreader.fbreader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FBReaderJ's FBView: lays the book's paragraphs out into pages for the widget's
 * size, margins and base text style, draws the shown page, turns and jumps pages, and keeps a
 * text selection made by a long press and a move.
 */
public class FBView extends ZLTextView {
    private static class Line {
        final int paragraph;
        final int start;
        final int end;

        Line(int paragraph, int start, int end) {
            this.paragraph = paragraph;
            this.start = start;
            this.end = end;
        }
    }

    private final FBReaderApp app;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BookModel model;
    private final List<List<Line>> pages = new ArrayList<List<Line>>();
    private String layoutKey;
    private int current;
    private int wantParagraph;
    private int wantChar;
    private int lineHeight = 1;
    /** Selection as [line on the page, char in the line]; -1 when there is none. */
    private int selStartLine = -1;
    private int selStartChar;
    private int selEndLine = -1;
    private int selEndChar;

    FBView(FBReaderApp app) {
        this.app = app;
    }

    synchronized void setModel(BookModel model) {
        this.model = model;
        layoutKey = null;
        current = 0;
        wantParagraph = 0;
        wantChar = 0;
        pages.clear();
        clearSelection();
    }

    /** Drops the layout; the next use lays the text out again at the same place. */
    synchronized void invalidateLayout() {
        layoutKey = null;
    }

    public int getContextWidth() {
        return app.getViewWidget().getWidth();
    }

    public int getContextHeight() {
        return app.getViewWidget().getHeight();
    }

    public int getLeftMargin() {
        return app.LeftMarginOption.getValue();
    }

    public int getRightMargin() {
        return app.RightMarginOption.getValue();
    }

    private void setupPaint() {
        ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
        paint.setTextSize(style.FontSizeOption.getValue());
        paint.setTypeface(style.BoldOption.getValue() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setColor(app.getColorProfile().RegularTextOption.getValue().intValue());
        lineHeight = Math.max(1, style.FontSizeOption.getValue() * style.LineSpaceOption.getValue() / 10);
    }

    /** Lays the text out when the size or a setting changed; false while the widget has no size. */
    private synchronized boolean ensureLayout() {
        if (model == null || getContextWidth() <= 0 || getContextHeight() <= 0) {
            return false;
        }
        ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
        String key = getContextWidth() + "x" + getContextHeight() + "/" + getLeftMargin() + "," + getRightMargin()
                + "," + app.TopMarginOption.getValue() + "," + app.BottomMarginOption.getValue() + "/"
                + style.FontSizeOption.getValue() + "," + style.LineSpaceOption.getValue() + ","
                + style.BoldOption.getValue();
        if (key.equals(layoutKey)) {
            return true;
        }
        if (layoutKey != null && !pages.isEmpty()) {
            Line first = pages.get(current).get(0);
            wantParagraph = first.paragraph;
            wantChar = first.start;
        }
        setupPaint();
        pages.clear();
        int width = Math.max(1, getContextWidth() - getLeftMargin() - getRightMargin());
        int height = getContextHeight() - app.TopMarginOption.getValue() - app.BottomMarginOption.getValue();
        int linesPerPage = Math.max(1, height / lineHeight);
        List<Line> page = new ArrayList<Line>();
        for (int p = 0; p < model.getParagraphsNumber(); p++) {
            String text = model.getParagraph(p);
            int start = 0;
            while (start < text.length()) {
                int n = paint.breakText(text, start, text.length(), true, width, null);
                if (n <= 0) {
                    n = 1;
                }
                int end = start + n;
                if (end < text.length() && text.charAt(end) != ' ') {
                    int space = text.lastIndexOf(' ', end - 1);
                    if (space > start) {
                        end = space + 1;
                    }
                }
                page.add(new Line(p, start, end));
                if (page.size() == linesPerPage) {
                    pages.add(page);
                    page = new ArrayList<Line>();
                }
                start = end;
            }
        }
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
        layoutKey = key;
        current = pageOf(wantParagraph, wantChar);
        return true;
    }

    private int pageOf(int paragraph, int charIndex) {
        int found = 0;
        for (int i = 0; i < pages.size(); i++) {
            List<Line> lines = pages.get(i);
            if (lines.isEmpty()) {
                continue;
            }
            Line first = lines.get(0);
            if (first.paragraph < paragraph || (first.paragraph == paragraph && first.start <= charIndex)) {
                found = i;
            } else {
                break;
            }
        }
        return found;
    }

    public synchronized PagePosition pagePosition() {
        if (!ensureLayout()) {
            return new PagePosition(1, 1);
        }
        return new PagePosition(current + 1, pages.size());
    }

    /** Shows page number page (from 1). */
    public synchronized void gotoPage(int page) {
        if (!ensureLayout()) {
            return;
        }
        current = Math.max(0, Math.min(pages.size() - 1, page - 1));
        clearSelection();
    }

    public synchronized void gotoPosition(int paragraph, int element, int charIndex) {
        wantParagraph = paragraph;
        wantChar = charIndex;
        if (ensureLayout()) {
            current = pageOf(paragraph, charIndex);
        }
        clearSelection();
    }

    /** Turns one page; false at the start or end of the book. */
    synchronized boolean turnPage(boolean forward) {
        if (!ensureLayout()) {
            return false;
        }
        int next = current + (forward ? 1 : -1);
        if (next < 0 || next >= pages.size()) {
            return false;
        }
        current = next;
        clearSelection();
        return true;
    }

    public synchronized ZLTextWordCursor getStartCursor() {
        if (ensureLayout() && !pages.get(current).isEmpty()) {
            Line first = pages.get(current).get(0);
            return new ZLTextWordCursor(first.paragraph, first.start);
        }
        return new ZLTextWordCursor(wantParagraph, wantChar);
    }

    public synchronized void paint(Canvas canvas) {
        if (!ensureLayout()) {
            return;
        }
        setupPaint();
        float y = app.TopMarginOption.getValue();
        List<Line> lines = pages.get(current);
        for (Line line : lines) {
            y += lineHeight;
            canvas.drawText(model.getParagraph(line.paragraph), line.start, line.end, getLeftMargin(),
                    y - paint.descent(), paint);
        }
    }

    private int lineAt(int y) {
        int line = (y - app.TopMarginOption.getValue()) / lineHeight;
        return Math.max(0, Math.min(pages.get(current).size() - 1, line));
    }

    private int charAt(int lineIndex, int x) {
        Line line = pages.get(current).get(lineIndex);
        String text = model.getParagraph(line.paragraph);
        int n = paint.breakText(text, line.start, line.end, true, Math.max(0, x - getLeftMargin()), null);
        return line.start + n;
    }

    public synchronized void onFingerLongPress(int x, int y) {
        if (!ensureLayout() || pages.get(current).isEmpty()) {
            return;
        }
        selStartLine = selEndLine = lineAt(y);
        selStartChar = selEndChar = charAt(selStartLine, x);
    }

    public synchronized void onFingerMoveAfterLongPress(int x, int y) {
        if (selStartLine < 0) {
            return;
        }
        selEndLine = lineAt(y);
        selEndChar = charAt(selEndLine, x);
    }

    public void onFingerReleaseAfterLongPress(int x, int y) {
        onFingerMoveAfterLongPress(x, y);
        if (selStartLine >= 0) {
            app.runAction("selectionShowPanel");
        }
    }

    public synchronized String getSelectedText() {
        if (selStartLine < 0 || !ensureLayout()) {
            return "";
        }
        List<Line> lines = pages.get(current);
        StringBuilder sb = new StringBuilder();
        for (int i = selStartLine; i <= selEndLine && i < lines.size(); i++) {
            Line line = lines.get(i);
            int from = i == selStartLine ? selStartChar : line.start;
            int to = i == selEndLine ? selEndChar : line.end;
            if (to > from) {
                if (sb.length() > 0 && line.start == from && lines.get(i - 1).paragraph != line.paragraph) {
                    sb.append('\n');
                }
                sb.append(model.getParagraph(line.paragraph), from, to);
            }
        }
        return sb.toString();
    }

    public synchronized void clearSelection() {
        selStartLine = selEndLine = -1;
    }

    public int getSelectionStartY() {
        return selStartLine < 0 ? 0 : app.TopMarginOption.getValue() + selStartLine * lineHeight;
    }

    public int getSelectionEndY() {
        return selEndLine < 0 ? 0 : app.TopMarginOption.getValue() + (selEndLine + 1) * lineHeight;
    }
}
