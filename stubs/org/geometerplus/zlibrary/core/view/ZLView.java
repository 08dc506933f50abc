package org.geometerplus.zlibrary.core.view;

/**
 * Stand-in for FBReaderJ's ZLView: only the page-turn animation kinds.
 */
public abstract class ZLView {
    public enum Animation {
        none, curl, slide, shift
    }
}
