package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torsaza.framework.os.android.net.util.DownStepInfo;

/**
 * A line over the page that shows the chapter download progress of the book being read.
 */
public class KReaderCacheProgress extends TextView {
    private final String bookId;

    public KReaderCacheProgress(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
        setTextColor(Color.WHITE);
        setBackgroundColor(0xaa000000);
        setVisibility(View.GONE);
    }

    public void updateProgress(DownStepInfo info) {
        if (info == null || bookId == null || !bookId.equals(info.bookID)) {
            return;
        }
        if (info.state == 3) {
            setText("下载完成");
            setVisibility(View.GONE);
        } else {
            setText("正在下载 " + info.progress + "/" + info.maxProgress);
            setVisibility(View.VISIBLE);
        }
    }
}
