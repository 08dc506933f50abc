package com.torsaza.framework.os.android.thirdpartyreader.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

/**
 * 第三方版权书（cprs 3）的阅读来源：书有沃阅读 id（woid）和和阅读 id（heid）时让用户选，只有一个时用那个；
 * 选定后记下阅读来源（ThridPartyStaticManger 的 reader flag：1 沃阅读、2 和阅读），取这本书的目录。
 */
public class ThridPartyChareCenterManger {
    private static ThridPartyChareCenterManger instance;

    public static synchronized ThridPartyChareCenterManger getInstance() {
        if (instance == null) {
            instance = new ThridPartyChareCenterManger();
        }
        return instance;
    }

    private interface ReaderChoice {
        void onChoose(int readerFlag);
    }

    private static boolean has(String id) {
        return id != null && id.length() > 0 && !"0".equals(id);
    }

    /** 两个来源都有时弹框选，回调 1（沃阅读）或 2（和阅读）；都没有时回调 0 */
    private void chooseReader(Context context, String woid, String heid, final ReaderChoice choice) {
        if (has(woid) && has(heid)) {
            new AlertDialog.Builder(context).setTitle(R.string.thrid_read_select_title)
                    .setItems(new String[]{context.getString(R.string.thrid_read_wo),
                            context.getString(R.string.thrid_read_he)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            choice.onChoose(which == 0 ? 1 : 2);
                        }
                    }).show();
        } else if (has(woid)) {
            choice.onChoose(1);
        } else if (has(heid)) {
            choice.onChoose(2);
        } else {
            choice.onChoose(0);
        }
    }

    /**
     * 书城打开第三方书：选来源后取目录（存入 ThridPartyStaticManger），成功时 callback.onFinished(目录)，
     * 没有来源或取不到目录时 onFinished(null)。
     */
    public void selectThirdPartyReader(final NBSBookInfo bookInfo, final WaitDialog waitDialog, Context context,
            final NBSApiCallback callback) {
        chooseReader(context, bookInfo.woid, bookInfo.heid, new ReaderChoice() {
            @Override
            public void onChoose(int readerFlag) {
                ThridPartyStaticManger.setReaderFlag(readerFlag);
                if (readerFlag == 1) {
                    if (waitDialog != null) {
                        waitDialog.show();
                    }
                    ChareCenterWoReaderManger.getInstance().getWoBookDetail(bookInfo, false, callback);
                } else if (readerFlag == 2) {
                    ChareCenterHeReaderManger.getInstance().getHeReaderBookList(bookInfo, "asc", "1", "40", true,
                            false, callback, waitDialog);
                } else {
                    callback.onFinished(null);
                }
            }
        });
    }

    /**
     * 书架打开第三方书（还没选过来源）：选来源并记入书架记录（readeraccess），取目录，
     * 成功时 callback.onFinished(书架记录)，否则 onFinished(null)。
     */
    public void selectThirdPartyReaderShelf(final WaitDialog waitDialog, Context context, NBSBookInfo bookInfo,
            final BookNetMark bookMark, final NBSApiCallback callback) {
        chooseReader(context, bookMark.woid, bookMark.heid, new ReaderChoice() {
            @Override
            public void onChoose(int readerFlag) {
                ThridPartyStaticManger.setReaderFlag(readerFlag);
                if (readerFlag == 0) {
                    callback.onFinished(null);
                    return;
                }
                bookMark.readeraccess = readerFlag;
                StorageService.instance().setReaderAccess(ApplicationInfo.nbsApi.getUserName(),
                        bookMark.book_identity, readerFlag);
                if (waitDialog != null) {
                    waitDialog.show();
                }
                if (readerFlag == 1) {
                    ChareCenterWoReaderManger.getInstance().shelfReaderBookList(bookMark, callback);
                } else {
                    ChareCenterHeReaderManger.getInstance().clickShelftOpenReader(bookMark, callback);
                }
            }
        });
    }

    /**
     * 收藏第三方书时：按书有的来源（沃阅读优先）取目录并缓存第一章。
     */
    public void cacheThirdPartyFristCharge(NBSBookInfo bookInfo) {
        if (has(bookInfo.woid)) {
            ChareCenterWoReaderManger.getInstance().getWoBookDetail(bookInfo, true, null);
        } else if (has(bookInfo.heid)) {
            ChareCenterHeReaderManger.getInstance().getHeReaderBookList(bookInfo, "asc", "1", "40", true, true, null,
                    null);
        }
    }
}
