package com.torsaza.framework.os.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.os.android.listener.UIListener;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;

/**
 * Shelf dialogs: "add more books" (the button leads to the book city) and the long-press menu of a
 * book, whose choice is handed on as the menu's string id.
 */
public class DialogUtils {

    private static Dialog dialog;

    // 章节购买的价格页（底部弹出）：价格信息可为 null（只按认购信息显示）
    public static void showChapterDownDialog(Context context,
            com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo payInfo,
            com.torsaza.framework.os.android.net.charge.SubscribeChapterInfo info,
            com.torsaza.framework.os.android.listener.OnDlgDimissListener listener) {
        com.torsaza.framework.os.android.ui.view.ChapterDownDialog dlg =
                new com.torsaza.framework.os.android.ui.view.ChapterDownDialog(context);
        dlg.setInfo(payInfo, info);
        dlg.setDismissListener(listener);
        dlg.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showMoreBookDialog(Context context, View.OnClickListener goStore) {
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dip2px(context, 16);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(R.string.more_book_message);
        layout.addView(message);
        Button button = new Button(context);
        button.setId(R.id.btn_go_book_store);
        button.setText(R.string.more_book_go_store);
        button.setOnClickListener(goStore);
        layout.addView(button);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.more_book_title)
                .setView(layout)
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Long-press menu of a shelf book: local books can be deleted, renamed, shown in detail and put
     * on the desktop; cloud books have the online commands instead of renaming.
     */
    public static void showManagerBookDialog(Context context, ListItem item, final UIListener listener) {
        dismiss();
        boolean cloud = item.isCloud || (item.tag instanceof BookUrl && ((BookUrl) item.tag).netBookId != 0);
        final int[] ids = cloud
                ? new int[]{R.string.recent_page_delete, R.string.menu_book_detail, R.string.menu_book_comment,
                R.string.menu_book_face_image, R.string.menu_book_cloud_repair, R.string.chapter_shelf_batch_down}
                : new int[]{R.string.recent_page_delete, R.string.open_file_dlg_menu_item_rename_file,
                R.string.menu_book_detail, R.string.TBI_PinToStart};
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = context.getString(ids[i]);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(item.title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dismiss();
                        listener.notifyUI(ids[which]);
                    }
                })
                .show();
    }
}
