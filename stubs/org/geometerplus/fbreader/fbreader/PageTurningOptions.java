package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.view.ZLView;

/**
 * Stand-in for FBReaderJ's PageTurningOptions: the page-turn animation kind (under the field name
 * the app uses).
 */
public class PageTurningOptions {
    public final ZLEnumOption<ZLView.Animation> Animation_2 = new ZLEnumOption<ZLView.Animation>(ZLView.Animation.slide);
}
