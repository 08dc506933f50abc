package com.torsaza.framework.os.android.vicereading;

/**
 * Hands out a text paragraph by paragraph (split at line breaks, blank ones skipped) for reading
 * aloud. getNext moves on; getCurrent and getPre look at the paragraph read before.
 */
public class StringReader {
    public String[] paragraphs;
    private int next;

    public StringReader(String text) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        if (text != null) {
            for (String p : text.split("\n")) {
                if (p.trim().length() > 0) {
                    list.add(p);
                }
            }
        }
        paragraphs = list.toArray(new String[list.size()]);
    }

    /**
     * The next paragraph, or null at the end. Reading starts with two calls (the paragraph spoken
     * and the one prepared after it), so the paragraph being spoken is always two back.
     */
    public String getNext() {
        String p = next < paragraphs.length ? paragraphs[next] : null;
        if (next <= paragraphs.length) {
            next++;
        }
        return p;
    }

    /** The paragraph handed out last (the prepared one), to be spoken next; null at the end. */
    public String getCurrent() {
        return next >= 1 && next - 1 < paragraphs.length ? paragraphs[next - 1] : null;
    }

    /** The paragraph being spoken (handed out before the last one), or null. */
    public String getPre() {
        return next >= 2 && next - 2 < paragraphs.length ? paragraphs[next - 2] : null;
    }

    /** Number of the paragraph being spoken, counted from 1. */
    public int getPraReadIndex() {
        return next >= 1 ? next - 1 : 0;
    }
}
