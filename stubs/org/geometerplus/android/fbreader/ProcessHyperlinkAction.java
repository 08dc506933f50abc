package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Stand-in for FBReaderJ's ProcessHyperlinkAction. The text stand-in shows no links, so there is
 * never a link to follow.
 */
public class ProcessHyperlinkAction extends FBAction {
    public ProcessHyperlinkAction(FBReaderApp reader) {
        super(reader);
    }

    @Override
    protected void run(Object... params) {
    }
}
