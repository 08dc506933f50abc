package com.torsaza.framework.os.android.net.nbs;

// 书城服务器的地址与书城网页名。地址是可改的设置（测试和运行时指向本机的替代服务器）。
public class NBSConstant {

    // 接口服务器（模块 system/user/book/... 接在其后）
    public static String URL_WEBSITE = "http://api2.bookstore.example/v1/";
    // 第三版接口（book/、promotion/、share/、Config/ ...）
    public static String URL_WEBSITE_V3 = "http://api2.bookstore.example/v3/";
    // 书城网页
    public static String URL_BOOK_STORE = "http://rm2.bookstore.example/";

    // 书城网页名
    public static String OP_MAIN = "home";
    public static String OP_MAIN_NEW = "home";
    public static String OP_CATEGORY_NEW = "category";
    public static String OP_BOOKLIST_NEW = "booklist";
    public static String OP_CHOSE = "chose";
    public static String OP_RANK = "rank";
    public static String OP_SEARCH_NEW = "search";
    public static String OP_CLASSIFIED = "classified/Default/";
    public static String OP_ACTIVITY = "activity";
}
