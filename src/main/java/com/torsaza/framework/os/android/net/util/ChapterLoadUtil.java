package com.torsaza.framework.os.android.net.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

import java.util.Collections;

/**
 * Loads the next chapter of a book read without a copyright licence (cprs 2, free up to the shelf
 * mark's downCount): downloads it into the chapter cache on a worker thread, then opens it in the
 * reader; a failed download is told with a toast.
 */
public class ChapterLoadUtil {
    private final OnlineResourceItem item;
    private final BookNetMark mark;
    private final TextDocument doc;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ChapterLoadUtil(OnlineResourceItem item, BookNetMark mark, TextDocument doc, Context context) {
        this.item = item;
        this.mark = mark;
        this.doc = doc;
        this.context = context;
    }

    public void startLoad() {
        final CacheFileUtil loader = new CacheFileUtil();
        loader.setInital(ApplicationInfo.nbsApi.getUserName(), Long.toString(mark.book_identity), mark.book_name,
                Collections.singletonList(item));
        loader.setCompleteListener(new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doc.openNextInnerFile();
                    }
                });
            }

            @Override
            public void onFailed(NBSError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show(context, R.string.reading_get_content_faild);
                    }
                });
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                loader.start();
            }
        }).start();
    }
}
