package org.geometerplus.zlibrary.core.util;

/**
 * Stand-in for FBReaderJ's ZLColor: an RGB colour (from an ARGB int).
 */
public class ZLColor {
    public final short Red;
    public final short Green;
    public final short Blue;

    public ZLColor(int argb) {
        Red = (short) ((argb >> 16) & 0xff);
        Green = (short) ((argb >> 8) & 0xff);
        Blue = (short) (argb & 0xff);
    }

    public int intValue() {
        return 0xff000000 | (Red << 16) | (Green << 8) | Blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLColor && ((ZLColor) o).intValue() == intValue();
    }

    @Override
    public int hashCode() {
        return intValue();
    }
}
