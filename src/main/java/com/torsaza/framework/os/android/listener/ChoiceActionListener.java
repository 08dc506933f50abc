package com.torsaza.framework.os.android.listener;

/**
 * Choices of the shelf's "more" menu (MoreActionDialog).
 */
public interface ChoiceActionListener {
    void importBooks();

    void gotoUserCenter();

    /** true: list, false: covers (AllBookShelfRefactor.refreshStyle takes it as isList) */
    void setShelfStyle(boolean isList);

    void hideBack(boolean isHide);
}
