package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/**
 * Stand-in for FBReaderJ's ZLTextBaseStyle: font size (px), line space (in tenths: 12 = 1.2
 * lines) and bold of the book text.
 */
public class ZLTextBaseStyle {
    public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption(5, 200, 24);
    public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption(5, 40, 12);
    public final ZLBooleanOption BoldOption = new ZLBooleanOption(false);
}
