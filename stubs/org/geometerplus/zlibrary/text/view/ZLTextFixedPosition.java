package org.geometerplus.zlibrary.text.view;

/**
 * Stand-in for FBReaderJ's ZLTextFixedPosition: paragraph, element and character of a place in a
 * book.
 */
public class ZLTextFixedPosition {
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;

    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }
}
