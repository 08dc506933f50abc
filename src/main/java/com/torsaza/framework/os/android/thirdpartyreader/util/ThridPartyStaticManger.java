package com.torsaza.framework.os.android.thirdpartyreader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SmsManager;

import com.google.gson.Gson;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.format.online.KOCResourceSerializer;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.model.data.HeBookContent;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.data.WoReaderDBModel;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * State shared by the third-party book sources (China Unicom "Wo" reader, China Mobile "He"
 * reader): which source the open book reads from (readeraccess of its shelf mark: 0 own server,
 * 1 Wo, 2 He) and whether loading from Wo failed.
 */
public class ThridPartyStaticManger {
    private static int readerFlag = 0;
    private static boolean woFailFlag = false;

    public static int getReaderFlag() {
        return readerFlag;
    }

    public static void setReaderFlag(int flag) {
        readerFlag = flag;
    }

    public static boolean isWoFailFlag() {
        return woFailFlag;
    }

    public static void setWoFailFlag(boolean failed) {
        woFailFlag = failed;
    }

    /** 章节页等待第三方登录（短信登录/绑定）时为 true，此时章节页不返回所选章节 */
    public static boolean isGoback = false;

    private static final Gson gson = new Gson();
    // 当前打开的沃阅读书目录（各章 cntindex 为书的 woid）和和阅读书目录（各章 bid 为书的 heid）
    private static ThridPartyBookVolumeSet woBookVolums;
    private static ThridPartyBookVolumeSet heBookVolums;
    private static WoReaderDBModel woReaderDBModel;
    private static HeBookContent heReaderConfigInfo;
    private static boolean woWebWapBack = false;
    private static boolean backDismiss = false;
    private static String cmCode;
    private static String woChild;
    private static String woTokenAccess;

    public static Gson getGson() {
        return gson;
    }

    public static ThridPartyBookVolumeSet GetWoBookVolums(String woId) {
        if (woBookVolums != null && woId != null) {
            NBSBookVolumeSet vols = woBookVolums.getBookVolumList();
            if (vols != null && vols.size() > 0 && woId.equals(vols.get(0).cntindex)) {
                return woBookVolums;
            }
        }
        return null;
    }

    public static void SetWoBookVolums(ThridPartyBookVolumeSet set) {
        woBookVolums = set;
    }

    /** 内存里没有这本书的目录时读本地库里存的目录 */
    public static ThridPartyBookVolumeSet getHeBookVolumLists(String heid) {
        if (heid == null) {
            return null;
        }
        if (heBookVolums != null) {
            NBSBookVolumeSet vols = heBookVolums.getBookVolumList();
            if (vols != null && vols.size() > 0 && heid.equals(vols.get(0).bid)) {
                return heBookVolums;
            }
        }
        ThridPartyBookVolumeSet stored = StorageService.instance().GetHeBooklistJson(heid);
        if (stored != null && stored.getBookVolumList() != null) {
            heBookVolums = stored;
        }
        return stored;
    }

    public static void SetHeBookVolums(ThridPartyBookVolumeSet set) {
        heBookVolums = set;
    }

    public static WoReaderDBModel getWoReaderDBModel() {
        return woReaderDBModel;
    }

    public static void setWoReaderDBModel(WoReaderDBModel model) {
        woReaderDBModel = model;
    }

    /** 内存里的沃阅读书记录是不是 cntindex 这本书 */
    public static boolean getWoreaderInfo(String cntindex) {
        return woReaderDBModel != null && cntindex != null && cntindex.equals(woReaderDBModel.cntindex);
    }

    public static boolean is_WoWebWapBack() {
        return woWebWapBack;
    }

    public static void set_WoWebWapBack(boolean back) {
        woWebWapBack = back;
    }

    public static boolean is_backDismiss() {
        return backDismiss;
    }

    public static void set_backDismiss(boolean back) {
        backDismiss = back;
    }

    public static String getCMCode() {
        return cmCode;
    }

    public static void setCMCode(String code) {
        cmCode = code;
    }

    public static String getWoChild() {
        return woChild;
    }

    public static void setWoChild(String child) {
        woChild = child;
    }

    public static String getWo_Token_Acess() {
        return woTokenAccess;
    }

    public static void setWo_Token_Acess(String token) {
        woTokenAccess = token;
    }

    /** 和阅读配置（短信登录的接收号、短信内容、登录校验参数），没有登录时章节接口回的就是它 */
    public static HeBookContent getHeReaerConfigInfo() {
        return heReaderConfigInfo;
    }

    public static void setHeReaerConfigInfo(HeBookContent info) {
        heReaderConfigInfo = info;
    }

    public static void getHeReaderConfigInfoByNet() {
        RuqestUtlisHeReader.getHeReaderConfigInfo(new IHttpCallback() {
            @Override
            public void onFinished(Object result) {
                if (result instanceof HeBookContent) {
                    heReaderConfigInfo = (HeBookContent) result;
                }
            }

            @Override
            public void onError(Object result) {
            }
        });
    }

    /** 手机卡运营商：9 移动、10 联通、11 电信，其他 -1。和阅读短信登录只支持移动 */
    public static int getSmsFlag() {
        return SMSChargingActivity.getMNC(ApplicationInfo.appContext);
    }

    /**
     * 发送和阅读登录短信，然后向和阅读校验登录：成功时（状态 100，记下登录）callback.onFinished(null)，
     * 失败时（状态 101）onFinished 登录失败的原因；短信发不出时 onFailed。
     */
    public static void sendSms(String to, String text, final Context context, final INBSApiCallback callback) {
        try {
            SmsManager.getDefault().sendTextMessage(to, null, text, null, null);
        } catch (Exception e) {
            if (callback != null) {
                NBSError error = new NBSError();
                error.errMsg = "短信发送失败";
                callback.onFailed(error);
            }
            return;
        }
        VerifySuccessBroadcast.setVerifyStatus(context, 102);
        ChareCenterHeReaderManger.getInstance().validateSmsLogin(new IHttpCallback() {
            @Override
            public void onFinished(Object result) {
                context.getSharedPreferences(HE_PREFERENCE, Context.MODE_PRIVATE).edit()
                        .putString("cookies", String.valueOf(result)).commit();
                VerifySuccessBroadcast.setVerifyStatus(context, 100);
                if (callback != null) {
                    callback.onFinished(null);
                }
            }

            @Override
            public void onError(Object result) {
                VerifySuccessBroadcast.setVerifyStatus(context, 101);
                if (callback != null) {
                    callback.onFinished(result != null ? result : "fail");
                }
            }
        });
    }

    private static final String HE_PREFERENCE = "HeReader";

    /** 是否已记下和阅读的登录 */
    public static boolean getPreferenceCookies(Context context) {
        SharedPreferences sp = context.getSharedPreferences(HE_PREFERENCE, Context.MODE_PRIVATE);
        String cookies = sp.getString("cookies", "");
        return cookies != null && cookies.length() > 0;
    }

    /** 把取到正文的一章存为这本书的单章缓存文件 */
    public static void firstItemSave(OnlineResourceItem item, String name, String id) {
        String userName = ApplicationInfo.nbsApi.getUserName();
        StorageService.getOnlineCacheDir();
        String path = StorageService.assureSingleChapterKocPath(userName, name, item.index);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            if (!new KOCResourceSerializer().writeItem(out, item)) {
                new File(path).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
