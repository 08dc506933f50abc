package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torsaza.framework.hd.R;

/**
 * Share dialog (daily share from the shelf: where 1, a book page: 2, the reader: 3): the share
 * SDKs are not built, so "share" hands the text (book name or app name) to the system's share
 * chooser.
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
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.share_title), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text);
                Intent chooser = Intent.createChooser(send, getContext().getString(R.string.share_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(chooser);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.btn_cancel), (OnClickListener) null);
        super.show();
    }
}
