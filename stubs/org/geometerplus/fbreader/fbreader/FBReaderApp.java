package org.geometerplus.fbreader.fbreader;

import android.util.Log;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FBReaderJ's FBReaderApp: the EPUB reader behind one widget. openBook reads the
 * file into a BookModel (title, paragraphs, contents); the text view lays it out and the widget
 * draws it. Actions are run by name ("nextPage" and "previousPage" are built in).
 */
public class FBReaderApp {
    private static final String TAG = "FBReaderApp";

    public final ZLIntegerRangeOption LeftMarginOption = new ZLIntegerRangeOption(0, 500, 20);
    public final ZLIntegerRangeOption RightMarginOption = new ZLIntegerRangeOption(0, 500, 20);
    public final ZLIntegerRangeOption TopMarginOption = new ZLIntegerRangeOption(0, 500, 20);
    public final ZLIntegerRangeOption BottomMarginOption = new ZLIntegerRangeOption(0, 500, 20);
    public final PageTurningOptions PageTurningOptions = new PageTurningOptions();
    public final FBView BookTextView;
    public volatile BookModel Model;

    private final ZLAndroidWidget widget;
    private final ColorProfile colorProfile = new ColorProfile();
    private final Map<String, FBAction> actions = new HashMap<String, FBAction>();
    private int batteryLevel;

    public FBReaderApp(ZLAndroidWidget widget) {
        this.widget = widget;
        BookTextView = new FBView(this);
        widget.setReader(this);
    }

    public void addAction(String id, FBAction action) {
        actions.put(id, action);
    }

    public void runAction(String id, Object... params) {
        if ("nextPage".equals(id) || "previousPage".equals(id)) {
            if (BookTextView.turnPage("nextPage".equals(id))) {
                widget.repaint();
            }
            return;
        }
        FBAction action = actions.get(id);
        if (action != null) {
            action.run(params);
        }
    }

    public void setBatteryLevel(int percent) {
        batteryLevel = percent;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void switchWakeLock(boolean on) {
        widget.setKeepScreenOnLater(on);
    }

    public void clearTextCaches() {
        BookTextView.invalidateLayout();
    }

    public ZLAndroidWidget getViewWidget() {
        return widget;
    }

    public ColorProfile getColorProfile() {
        return colorProfile;
    }

    public void showBookTextView() {
        widget.repaint();
    }

    public FBView getTextView() {
        return BookTextView;
    }

    /** Reads the book and shows it at pos (the start when null); postAction runs afterwards. */
    public void openBook(Book book, ZLTextFixedPosition pos, Runnable postAction) {
        BookModel model;
        try {
            model = BookModel.createModel(book);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + book.File.getPath() + ": " + e.getMessage());
            return;
        }
        Model = model;
        BookTextView.setModel(model);
        if (pos != null) {
            BookTextView.gotoPosition(pos.ParagraphIndex, pos.ElementIndex, pos.CharIndex);
        }
        widget.repaint();
        if (postAction != null) {
            postAction.run();
        }
    }

    public Book getCurrentBook() {
        BookModel model = Model;
        return model != null ? model.Book : null;
    }

    public void closeWindow() {
        Model = null;
        BookTextView.setModel(null);
        widget.repaint();
    }

    /** The last contents entry (in book order) that starts at or before the shown page. */
    public TOCTree getCurrentTOCElement() {
        BookModel model = Model;
        if (model == null) {
            return null;
        }
        int paragraph = BookTextView.getStartCursor().getParagraphIndex();
        return findTOC(model.TOCTree, paragraph, null);
    }

    private static TOCTree findTOC(TOCTree tree, int paragraph, TOCTree best) {
        List<TOCTree> children = tree.subtrees();
        for (TOCTree child : children) {
            if (child.getReference() != null && child.getReference().ParagraphIndex <= paragraph) {
                best = child;
                best = findTOC(child, paragraph, best);
            }
        }
        return best;
    }

    /** A bookmark at the start of the shown page, with up to maxLength characters of its text. */
    public Bookmark createBookmark(int maxLength, boolean visible) {
        BookModel model = Model;
        if (model == null) {
            return null;
        }
        ZLTextWordCursor cursor = BookTextView.getStartCursor();
        String text = model.getParagraph(cursor.getParagraphIndex());
        int start = Math.min(cursor.getCharIndex(), text.length());
        String part = text.substring(start, Math.min(text.length(), start + maxLength));
        return new Bookmark(part, cursor.getParagraphIndex(), cursor.getCharIndex());
    }
}
