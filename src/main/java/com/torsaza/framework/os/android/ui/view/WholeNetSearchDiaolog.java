package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.ui.activity.SearchWapActivity;

/**
 * 全网搜索一本书：确认后在搜索网页（SearchWapActivity）中按书名搜索，书的信息交给该页面以便下载。
 */
public class WholeNetSearchDiaolog {
    private final Context mContext;
    private NBSBookInfo bookInfo;

    public WholeNetSearchDiaolog(Context context) {
        mContext = context;
    }

    public void setBookInfo(NBSBookInfo info) {
        bookInfo = info;
    }

    public void show() {
        if (bookInfo == null) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle("全网搜索")
                .setMessage("在全网搜索《" + bookInfo.name + "》？")
                .setPositiveButton("搜索", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, SearchWapActivity.class);
                        intent.putExtra("IP_WAP_URL", "http://m.baidu.com/s?word=" + Uri.encode(bookInfo.name) + "&bid=" + bookInfo.id);
                        SearchWapActivity.setBookInfo(bookInfo);
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
