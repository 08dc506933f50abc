package com.torsaza.framework.hd.os.android.ui.uicontrols.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AndroidUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Options of MoreOptionSettingPage (the option's string id) on the book open in the reader: the
 * shortcut, chapter titles and typesetting options (blank lines, "*") go to the reader's own
 * commands; open with, share, e-mail, copy, copy to and zip work on the book file.
 */
public class OptionHandler {
    private final Context context;

    public OptionHandler(Context context) {
        this.context = context;
    }

    private static AndroidKJViewer openViewer() {
        if (ApplicationInfo.torsazaApp == null || ApplicationInfo.torsazaApp.getFrame() == null) {
            return null;
        }
        Object viewer = ApplicationInfo.torsazaApp.getFrame().getKJViewer();
        if (viewer instanceof AndroidKJViewer && ((AndroidKJViewer) viewer).isOpen()) {
            return (AndroidKJViewer) viewer;
        }
        return null;
    }

    public void handleOption(int option) {
        AndroidKJViewer viewer = openViewer();
        if (viewer == null || viewer.doc == null) {
            ToastHelper.show(context, R.string.more_option_no_book);
            return;
        }
        File book = new File(KJFileUrl.parse(viewer.doc.getFullPath()).filePath);
        if (option == R.string.menu_create_shortcut) {
            viewer.onCmd_PinToStart();
        } else if (option == R.string.menu_titlesFromBookMarks || option == R.string.menu_title_of_volume
                || option == R.string.menu_title_of_chapter) {
            viewer.onCmd_ShowChapter();
        } else if (option == R.string.menu_remove_blank_line || option == R.string.menu_replace_star) {
            viewer.onCmd_TypesetType();
        } else if (option == R.string.menu_moreOpenWithOther) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(AndroidUtil.fileUri(context, book), mimeType(book));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start(Intent.createChooser(intent, context.getString(R.string.menu_moreOpenWithOther)));
        } else if (option == R.string.menu_share || option == R.string.menu_email) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(option == R.string.menu_email ? "message/rfc822" : mimeType(book));
            intent.putExtra(Intent.EXTRA_SUBJECT, book.getName());
            intent.putExtra(Intent.EXTRA_STREAM, AndroidUtil.fileUri(context, book));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start(Intent.createChooser(intent, context.getString(option)));
        } else if (option == R.string.menu_copyAndPaste) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(book.getName(), book.getAbsolutePath()));
            ToastHelper.show(context, R.string.more_option_done);
        } else if (option == R.string.menu_copy_to) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            boolean ok = FileSystem.copyFile(book.getAbsolutePath(), new File(dir, book.getName()).getAbsolutePath(), false);
            ToastHelper.show(context, ok ? R.string.more_option_done : R.string.more_option_failed);
        } else if (option == R.string.menu_zip) {
            ToastHelper.show(context, zip(book) ? R.string.more_option_done : R.string.more_option_failed);
        }
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String mimeType(File book) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileInfo.getFileExeName(book.getName()));
        return type != null ? type : "text/plain";
    }

    // <book>.zip next to the book, holding the book file
    static boolean zip(File book) {
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(book.getAbsolutePath() + ".zip"));
            out.putNextEntry(new ZipEntry(book.getName()));
            in = new FileInputStream(book);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.closeEntry();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(in);
            closeQuietly(out);
            if (out != null) {
                new File(book.getAbsolutePath() + ".zip").delete();
            }
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
