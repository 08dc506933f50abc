package com.torsaza.framework.os.android.net.share;

/**
 * The book shared from the sign-in page: after the share the page asks the server for the share gift.
 */
public class ShareGift {
    public static String bid;
    public static boolean canGetGift = false;
}
