package com.torsaza.framework.os.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.KJFileFactory;

import java.io.File;

/**
 * Book formats read by plugins: PDF goes to an installed PDF viewer (the PDF plugin), the other
 * formats to the app's own reader.
 */
public class PluginUtil {

    private static boolean isPdf(String path) {
        return "pdf".equalsIgnoreCase(FileInfo.getFileExeName(path));
    }

    private static String filePath(String url) {
        return url.startsWith("file://") ? url.substring(7) : url;
    }

    // 本程序（或插件）能打开的书籍格式
    public static boolean isSupported(String path) {
        if (path == null) {
            return false;
        }
        String ext = FileInfo.getFileExeName(filePath(path));
        return ext != null && (KJFileFactory.isKJFile(ext.toLowerCase()) || isPdf(path));
    }

    /**
     * Opens the file in its plugin; returns 0 when no plugin takes it (the reader opens it then).
     */
    public static int startPlugin(Activity activity, String url, int requestCode) {
        if (url == null || !isPdf(url)) {
            return 0;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AndroidUtil.fileUri(activity, new File(filePath(url))), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
            return 1;
        } catch (ActivityNotFoundException e) {
            return 0;
        }
    }

    /**
     * false when a PDF plugin (viewer) is already there; otherwise tells the user to install one
     * and returns true.
     */
    public static boolean installPdfPlugin(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return false;
        }
        Toast.makeText(context, "请先安装PDF阅读插件", Toast.LENGTH_SHORT).show();
        return true;
    }
    private static final String COMIC_TYPE = "application/vnd.comicbook+zip";

    private static boolean canView(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    // 没有能打开该类内容的程序时，打开应用市场搜索
    private static void openMarket(Context context, String query) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query)));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (market.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(market);
        } else {
            Toast.makeText(context, "请先安装" + query, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isPdfPluginReady(Context context) {
        return canView(context, "application/pdf");
    }

    public static boolean isComicPluginReady(Context context) {
        return canView(context, COMIC_TYPE);
    }

    /** false when a comic plugin (viewer) is already there; otherwise offers one and returns true. */
    public static boolean installComicPlugin(Context context) {
        if (isComicPluginReady(context)) {
            return false;
        }
        openMarket(context, "漫画阅读插件");
        return true;
    }

    /** Opens the picture book (or the picture inside it) in the comic plugin. */
    public static int startComicPlugin(Activity activity, String format, String path, String innerPath, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AndroidUtil.fileUri(activity, new File(path)), COMIC_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (innerPath != null) {
            intent.putExtra("inner_path", innerPath);
        }
        intent.putExtra("format", format);
        try {
            activity.startActivityForResult(intent, requestCode);
            return 1;
        } catch (ActivityNotFoundException e) {
            return 0;
        }
    }

    // 第三方插件：其它阅读程序（打开文本书）与语音朗读引擎
    public static boolean hasReaderPlugin(Context context) {
        return canView(context, "text/plain");
    }

    public static void installReaderPlugin(Context context) {
        if (!hasReaderPlugin(context)) {
            openMarket(context, "电子书阅读器");
        }
    }

    public static boolean hasVoicePlugin(Context context) {
        Intent intent = new Intent(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void installVoicePlugin(Context context) {
        if (!hasVoicePlugin(context)) {
            openMarket(context, "语音朗读引擎");
        }
    }

    // 插件页（hd PluginPage）隐藏的第五、六行：本程序没有这两个插件，从不就绪，也没有可装的
    public static boolean isFifthPluginReady(Context context) {
        return false;
    }

    public static boolean isSixthPluginReady(Context context) {
        return false;
    }

    public static void enableSixthPlugin(Context context) {
    }
}
