package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for FBReaderJ's TOCTree: a node of the book's table of contents (its text, the
 * paragraph it points to, its children).
 */
public class TOCTree {
    public static class Reference {
        public final int ParagraphIndex;

        public Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }

    public final TOCTree Parent;
    private final String text;
    private Reference reference;
    private final List<TOCTree> children = new ArrayList<TOCTree>();

    public TOCTree() {
        this(null, null);
    }

    public TOCTree(TOCTree parent, String text) {
        Parent = parent;
        this.text = text;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getText() {
        return text;
    }

    public Reference getReference() {
        return reference;
    }

    public void setReference(int paragraphIndex) {
        reference = new Reference(paragraphIndex);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public List<TOCTree> subtrees() {
        return Collections.unmodifiableList(children);
    }
}
