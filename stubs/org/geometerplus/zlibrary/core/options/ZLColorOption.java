package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Stand-in for FBReaderJ's ZLColorOption: a colour setting.
 */
public class ZLColorOption {
    private ZLColor value;

    public ZLColorOption(ZLColor defaultValue) {
        value = defaultValue;
    }

    public ZLColor getValue() {
        return value;
    }

    public void setValue(ZLColor value) {
        this.value = value;
    }
}
