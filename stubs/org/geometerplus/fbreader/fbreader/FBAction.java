package org.geometerplus.fbreader.fbreader;

/**
 * Stand-in for FBReaderJ's FBAction: a named reader action run through FBReaderApp.runAction.
 */
public abstract class FBAction {
    protected final FBReaderApp Reader;

    public FBAction(FBReaderApp reader) {
        Reader = reader;
    }

    protected abstract void run(Object... params);
}
