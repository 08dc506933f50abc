package com.torsaza.framework.os.android.ui.uicontrols;

import java.util.ArrayList;

/**
 * The rows of a BookList / the shelf.
 */
public class ListDataModel extends ArrayList<ListItem> {
}
