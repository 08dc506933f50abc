package com.torsaza.framework.os.android.vicereading;

/**
 * One paragraph of the shown page for reading aloud: its number on the page and its first and
 * last line.
 */
public class ReadingParagraph {
    private final int index;
    private final int startLine;
    private final int endLine;

    public ReadingParagraph(int index, int startLine, int endLine) {
        this.index = index;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public int getIndex() {
        return index;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }
}
