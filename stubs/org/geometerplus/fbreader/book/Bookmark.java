package org.geometerplus.fbreader.book;

/**
 * Stand-in for FBReaderJ's Bookmark: a place in the book and the text that starts there.
 */
public class Bookmark {
    private final String text;
    private final int paragraph;
    private final int charIndex;

    public Bookmark(String text, int paragraph, int charIndex) {
        this.text = text;
        this.paragraph = paragraph;
        this.charIndex = charIndex;
    }

    public String getText() {
        return text;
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
