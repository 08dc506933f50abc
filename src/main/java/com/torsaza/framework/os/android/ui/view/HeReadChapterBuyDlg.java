package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.data.HeBookContent;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.thirdpartyreader.util.IHttpCallback;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisHeReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * 和阅读章节购买框：章名和价格，"购买"向和阅读购买这一章。买到后重取正文，回调 onFinished(正文 HeBookContent)；
 * 没买到时提示和阅读的回复并回调 onFailed。
 */
public class HeReadChapterBuyDlg extends AlertDialog {

    public HeReadChapterBuyDlg(Context context) {
        super(context);
    }

    public void show(final HeBookContent content, final INBSApiCallback callback) {
        setTitle(R.string.thrid_read_he_buy_title);
        setMessage(getContext().getString(R.string.thrid_read_he_buy_msg, content.getShowName(),
                StringUtil.toYuan(content.getPrice())));
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.thrid_read_he_buy_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy(content, callback);
                    }
                });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.thrid_read_he_remind_cancel),
                (DialogInterface.OnClickListener) null);
        show();
    }

    private void buy(final HeBookContent content, final INBSApiCallback callback) {
        RuqestUtlisHeReader.buyChapter(content.getBid(), content.getCid(),
                thenContent(getContext(), content.getBid(), content.getCid(), callback));
    }

    // The answer to a He buy or order: with code "0000" the chapter text is fetched and handed on, else it fails.
    static IHttpCallback thenContent(final Context ctx, final String bid, final String cid, final INBSApiCallback callback) {
        return new IHttpCallback() {
            @Override
            public void onFinished(Object result) {
                JsonObject o = (JsonObject) result;
                if (o != null && o.has("code") && "0000".equals(o.get("code").getAsString())) {
                    RuqestUtlisHeReader.getBookContent(bid, cid, ThridPartyStaticManger.getCMCode(), new IHttpCallback() {
                        @Override
                        public void onFinished(Object body) {
                            callback.onFinished(body);
                        }

                        @Override
                        public void onError(Object reason) {
                            fail(ctx, callback, null);
                        }
                    });
                } else {
                    fail(ctx, callback, o != null && o.has("message") ? o.get("message").getAsString() : null);
                }
            }

            @Override
            public void onError(Object reason) {
                fail(ctx, callback, null);
            }
        };
    }

    static void fail(Context ctx, INBSApiCallback callback, String message) {
        NBSError error = new NBSError();
        error.errMsg = message != null ? message : ctx.getString(R.string.thrid_read_he_buy_fail);
        Toast.makeText(ctx, error.errMsg, Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.onFailed(error);
        }
    }
}
