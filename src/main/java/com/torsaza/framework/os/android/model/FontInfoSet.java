package com.torsaza.framework.os.android.model;

import java.util.ArrayList;

/**
 * 用户字体列表（StorageService.loadFonts 的结果）。
 */
public class FontInfoSet extends ArrayList<FontInfo> {
    private static final long serialVersionUID = 1L;
}
