package org.geometerplus.zlibrary.text.view;

/**
 * Stand-in for FBReaderJ's ZLTextWordCursor: a place in the text (paragraph, element, char). The
 * text stand-in has one element per paragraph, so the element index is 0.
 */
public class ZLTextWordCursor {
    private final int paragraph;
    private final int charIndex;

    public ZLTextWordCursor(int paragraph, int charIndex) {
        this.paragraph = paragraph;
        this.charIndex = charIndex;
    }

    public int getParagraphIndex() {
        return paragraph;
    }

    public int getElementIndex() {
        return 0;
    }

    public int getCharIndex() {
        return charIndex;
    }
}
