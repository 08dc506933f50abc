package org.geometerplus.zlibrary.core.options;

/**
 * Stand-in for FBReaderJ's ZLIntegerRangeOption: an int setting kept within min..max.
 */
public class ZLIntegerRangeOption {
    public final int MinValue;
    public final int MaxValue;
    private int value;

    public ZLIntegerRangeOption(int min, int max, int defaultValue) {
        MinValue = min;
        MaxValue = max;
        setValue(defaultValue);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(MinValue, Math.min(MaxValue, value));
    }
}
