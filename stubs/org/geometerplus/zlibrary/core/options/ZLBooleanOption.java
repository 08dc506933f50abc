package org.geometerplus.zlibrary.core.options;

/**
 * Stand-in for FBReaderJ's ZLBooleanOption: a boolean setting.
 */
public class ZLBooleanOption {
    private boolean value;

    public ZLBooleanOption(boolean defaultValue) {
        value = defaultValue;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
