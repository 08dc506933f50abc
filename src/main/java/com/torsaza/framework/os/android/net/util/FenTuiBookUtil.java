package com.torsaza.framework.os.android.net.util;

import android.content.Context;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * 分推/外部链接打开一本书（torsaza://com.the9.reader?id=&lt;书 id&gt;&amp;oid=&lt;章节序号&gt;，书城页面的“立即阅读”）：
 * 取书的详情与要读的那一章，带上渠道信息，交给 ChargeCenter.OnlineRead 打开阅读。
 */
public class FenTuiBookUtil {
    private Context mContext;
    private ChargeCenter tool;
    private String cv;
    private String coid;
    private String rwy;

    public FenTuiBookUtil(Context context) {
        mContext = context;
    }

    public void setTool(ChargeCenter tool) {
        this.tool = tool;
    }

    public void setChannl(String channelVersion, String coid, String channelSource) {
        this.cv = channelVersion;
        this.coid = coid;
        this.rwy = channelSource;
    }

    public void openFentuiBook(String bid) {
        openBook(bid, cv, 0);
    }

    /**
     * 打开书 bid 的第 oid 章（从 0 起）。
     */
    public void openBook(final String bid, String channelVersion, final int oid) {
        if (channelVersion != null && cv == null) {
            cv = channelVersion;
        }
        final WaitDialog wait = new WaitDialog(mContext, true);
        ApplicationInfo.nbsApi.getBookDetails(mContext, bid, new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (!(obj instanceof NBSBookInfo)) {
                    ToastHelper.show(mContext, R.string.json_error_txt);
                    return;
                }
                final NBSBookInfo info = (NBSBookInfo) obj;
                info.cv = cv;
                info.coid = coid;
                info.rwy = rwy;
                ApplicationInfo.nbsApi.getBookVolumeList(mContext, bid, Integer.toString(oid + 1), "1", "1", null,
                        null, "true", new NBSApiCallback() {
                            @Override
                            public void onFinished(Object result) {
                                if (!(result instanceof NBSBookVolumeSet) || ((NBSBookVolumeSet) result).size() == 0) {
                                    ToastHelper.show(mContext, R.string.json_error_txt);
                                    return;
                                }
                                info.vols = new NBSBookVolumeSet();
                                info.vols.add(((NBSBookVolumeSet) result).get(0));
                                if (tool == null) {
                                    tool = new ChargeCenter(mContext);
                                }
                                tool.OnlineRead(info);
                            }

                            @Override
                            public void onFailed(NBSError err) {
                                showErr(mContext, err);
                            }
                        }, wait);
            }

            @Override
            public void onFailed(NBSError err) {
                showErr(mContext, err);
            }
        }, wait);
    }
}
