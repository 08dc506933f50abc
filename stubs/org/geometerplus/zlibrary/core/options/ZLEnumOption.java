package org.geometerplus.zlibrary.core.options;

/**
 * Stand-in for FBReaderJ's ZLEnumOption: a setting holding one value of an enum.
 */
public class ZLEnumOption<T extends Enum<T>> {
    private T value;

    public ZLEnumOption(T defaultValue) {
        value = defaultValue;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
