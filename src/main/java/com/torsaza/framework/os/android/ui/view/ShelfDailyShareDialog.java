package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.net.share.ShareUtil;

/**
 * Share dialog (daily share from the shelf: where 1, a book page: 2, the reader: 3): shares the book (or
 * the app) to WeChat or QQ through ShareUtil, which claims the share points afterwards.
 */
public class ShelfDailyShareDialog extends AlertDialog {

    private int where;
    private String bookId;
    private String bookName;

    public ShelfDailyShareDialog(Context context) {
        super(context);
    }

    public void setWhere(int where) {
        this.where = where;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    @Override
    public void show() {
        final String text = bookName != null && bookName.length() > 0
                ? getContext().getString(R.string.share_book_text, bookName)
                : getContext().getString(R.string.share_app_text, getContext().getString(R.string.app_name));
        setTitle(R.string.share_title);
        setMessage(text);
        // 分享得积分：微信（平台 1）或 QQ（平台 2），分享入口页为 where
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.share_dlg_wechat), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareUtil.getInstance().share(getContext(), where, bookId, bookName, 1, 0);
            }
        });
        setButton(BUTTON_NEUTRAL, getContext().getString(R.string.share_dlg_qq), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareUtil.getInstance().share(getContext(), where, bookId, bookName, 2, 0);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.btn_cancel), (OnClickListener) null);
        super.show();
    }
}
