/*
 * Text-only share parameters that add nothing beyond passing title, text and optional url to the
 * base class.
 */
package com.sollalix.zhuishushenqi.plugin.social.shareparam;

public class TextShareParam extends ShareParam {
    public TextShareParam(String title, String text) {
        super(title, text);
    }

    public TextShareParam(String title, String text, String url) {
        super(title, text, url);
    }
}
