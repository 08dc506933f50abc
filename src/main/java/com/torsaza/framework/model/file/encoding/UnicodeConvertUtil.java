package com.torsaza.framework.model.file.encoding;

import android.icu.text.Transliterator;

import java.util.HashMap;
import java.util.Map;

/**
 * 简体/繁体逐字转换（ICU 的 Hans-Hant / Hant-Hans 转换），结果按字缓存。
 */
public class UnicodeConvertUtil {
    private static Transliterator toTraditional;
    private static Transliterator toSimplified;
    private static final Map<Character, Character> chrCache = new HashMap<Character, Character>();
    private static final Map<Character, Character> chsCache = new HashMap<Character, Character>();

    private static char convert(char c, boolean toChr) {
        if (c < 0x2e80)
            return c;
        Map<Character, Character> cache = toChr ? chrCache : chsCache;
        synchronized (cache) {
            Character r = cache.get(c);
            if (r != null)
                return r;
            Transliterator t;
            if (toChr) {
                if (toTraditional == null)
                    toTraditional = Transliterator.getInstance("Hans-Hant");
                t = toTraditional;
            } else {
                if (toSimplified == null)
                    toSimplified = Transliterator.getInstance("Hant-Hans");
                t = toSimplified;
            }
            String s = t.transliterate(String.valueOf(c));
            char out = s.length() == 1 ? s.charAt(0) : c;
            cache.put(c, out);
            return out;
        }
    }

    // 简体字转繁体字
    public static char chs2chr(char c) {
        return convert(c, true);
    }

    // 繁体字转简体字
    public static char chr2chs(char c) {
        return convert(c, false);
    }
}
