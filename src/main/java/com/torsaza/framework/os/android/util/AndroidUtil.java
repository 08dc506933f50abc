package com.torsaza.framework.os.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

// 屏幕尺寸等小工具。
public class AndroidUtil {

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 已安装的应用的启动 Intent；未安装（或包名为 null）时为 null
    public static Intent getlaunchIntent(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    // 11 位中国大陆手机号
    public static boolean isPhone(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    // 地址里的查询参数（已解码）；没有参数时为空表
    public static java.util.Map<String, String> getUrlParams(String url) {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return params;
        }
        for (String kv : url.substring(q + 1).split("[&#]")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                try {
                    params.put(kv.substring(0, i), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (Exception e) {
                    params.put(kv.substring(0, i), kv.substring(i + 1));
                }
            }
        }
        return params;
    }

    // 下载进度（已下载字节数、总字节数）
    public interface IDownloadProgressObserver {
        void onProgress(int curPos, int totalLength);
    }

    // 把下载好的 APK 交给系统安装程序
    public static void installAPK(Context context, String apkPath) {
        if (apkPath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    // 交给别的应用的文件：7.0 起不能给 file:// 地址，经 FileProvider 给 content:// 地址（收方要 FLAG_GRANT_READ_URI_PERMISSION）
    public static Uri fileUri(Context context, File file) {
        return android.os.Build.VERSION.SDK_INT >= 24
                ? android.support.v4.content.FileProvider.getUriForFile(context, "com.torsaza.framework.hd.FileProvider", file)
                : Uri.fromFile(file);
    }
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 状态栏高度（像素），取不到时为 0
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // 显示或隐藏系统状态栏（全屏）
    public static void setStatusBar(Activity activity, boolean show) {
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && text != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    // 用系统的分享选择器分享一段文字
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // 请求在桌面放一个直接打开这本书的快捷方式（名字是不带扩展名的书名，删除、改名时按它找）；系统不支持时返回 false
    public static boolean pinToStart(Context context, String bookPath) {
        if (android.os.Build.VERSION.SDK_INT < 26) {
            return false;
        }
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        if (sm == null || !sm.isRequestPinShortcutSupported() || bookPath == null) {
            return false;
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(bookPath)));
        open.setPackage(context.getPackageName());
        ShortcutInfo info = new ShortcutInfo.Builder(context, bookPath)
                .setShortLabel(com.torsaza.framework.model.file.FileSystem.getBooknameFromPath(bookPath))
                .setIcon(Icon.createWithResource(context, android.R.drawable.ic_menu_agenda))
                .setIntent(open)
                .build();
        return sm.requestPinShortcut(info, null);
    }

    // 桌面上是否已有这个名字的快捷方式
    public static boolean isShortCutExist(Context context, String name) {
        if (android.os.Build.VERSION.SDK_INT < 26) {
            return false;
        }
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        if (sm == null || name == null) {
            return false;
        }
        for (ShortcutInfo info : sm.getPinnedShortcuts()) {
            if (info.getShortLabel() != null && name.equals(info.getShortLabel().toString())) {
                return true;
            }
        }
        return false;
    }

    // 去掉 pinToStart 放到桌面上的这本书的快捷方式
    public static void deleteShortCut(Context context, String bookPath, String name) {
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        if (sm != null && bookPath != null) {
            sm.disableShortcuts(java.util.Collections.singletonList(bookPath));
        }
    }

    // 把别的程序交来的 content:// 文件复制到 dir 下（用它的显示名），返回复制后的路径，失败时 null
    public static String saveEmailAttachment(Context context, Uri uri, String dir) {
        String name = null;
        android.database.Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        File out = new File(dir, new File(name).getName());
        java.io.InputStream in = null;
        java.io.OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out.getParentFile().mkdirs();
            os = new java.io.FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (java.io.IOException e) {
            }
        }
    }

    // 语音识别的结果
    public interface OnVoiceRecognitionResult {
        void onResult(int requestCode, String result);
    }

    // 启动系统语音识别；没有识别程序时打开应用市场搜索
    public static void voiceSearchWithInstall(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=voice%20search"));
            if (market.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(market);
            }
        }
    }

    // 取语音识别结果的第一条交给 l
    public static void getVoiceRecognitionResult(Context context, int requestCode, int resultCode, Intent data,
                                                 OnVoiceRecognitionResult l) {
        if (resultCode != Activity.RESULT_OK || data == null || l == null) {
            return;
        }
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
            l.onResult(requestCode, results.get(0));
        }
    }
}
