package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Stand-in for FBReaderJ's ColorProfile: the text colour.
 */
public class ColorProfile {
    public final ZLColorOption RegularTextOption = new ZLColorOption(new ZLColor(0xff000000));
}
