package com.torsaza.framework.os.android.ui.page;

/**
 * A page shown on the home screen (shelf, book city, user centre): the home's menu key opens its menu.
 */
public interface IHomeScreenPage {
    void showMenu();

    void onFocus();
}
