package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.os.android.model.nbs.NBSBookPaymentInfo;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.recharge.RechargeInfo;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds requests for the "user", "book", "system" and "trade" endpoints, with a new executer for
 * each call. The pcsid and pmid fields carry values from one call to the next, so a shared
 * instance carries them across callers.
 */
public final class NBSApi {
    private String pcsid;
    private String pmid;

    // 添加云书架
    public boolean addCloudBookShelf(final Context ctx, INBSApiCallback callback, IFeedbackUI ui, BookNetMark mark, String cp, String cv,
                                     String coid, String rwy) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "adduseronlinebookshelf");
        queryParams.put("ak", "tkr_android");
        // 添加参数
        if (!StringUtil.isEmpty(cp)) {
            queryParams.put("cp", cp);
        }
        if (!StringUtil.isEmpty(cv)) {
            queryParams.put("cv", cv);
        }
        if (!StringUtil.isEmpty(coid)) {
            queryParams.put("coid", coid);
        }
        if (!StringUtil.isEmpty(rwy)) {
            queryParams.put("rwy", rwy);
        }

        // book_identity is turned into a string, so a null id is sent as "null".
        queryParams.put("bkid", mark.book_identity + "");
        queryParams.put("bn", mark.book_name);
        queryParams.put("obt", "line");
        queryParams.put("lrt", mark.Url.lastReadDate);
        int pos = 1;
        try {
            // A failed parse leaves lrbk at 1, as with a null or non-numeric bookmark. A stored
            // "4" is sent as "5".
            pos = Integer.parseInt(mark.last_read_bookmark) + 1;
        } catch (Exception e) {
        }
        queryParams.put("lrbk", Integer.toString(pos));
        queryParams.put("lrpt", "" + mark.Url.lastReadBmc.percent);
        queryParams.put("lrp", mark.Url.lastReadBmc.txtPos + "");
        queryParams.put("lvut", mark.volume_update_time);
        // mark.Url, lastReadBmc and its content must be non-null, or building the query throws
        // before any request is made.
        queryParams.put("lrc", mark.Url.lastReadBmc.content.toString());
        if(!StringUtil.isEmpty(mark.front_image_url))
            queryParams.put("fm", mark.front_image_url);
        if(!StringUtil.isEmpty(mark.group_name))
            queryParams.put("gpn", mark.group_name);
        // islk is sent only for a positive lock value, and otherwise omitted.
        if (mark.is_lock > 0) {
            queryParams.put("islk", mark.is_lock + "");
        }

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                // 返回记录ID
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        JSONObject jsonObject = array.getJSONObject(0);
                        // The callback receives the new record's bsid string, or null when it is
                        // missing or parsing throws.
                        if (jsonObject.has("bsid")) {
                            super.onFinished(jsonObject.getString("bsid"));
                        } else {
                            super.onFinished(null);
                        }
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError err) {
                // A null or empty error returns quietly. These overrides do not call
                // super.onFailed.
                if (ValueUtil.isEmpty(err)) {
                    return;
                }
                loginAgainByCode(ctx, err.errCode);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("user", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 更新云书架
    public boolean updateCloudBookShelf(final Context ctx, INBSApiCallback callback, IFeedbackUI ui, BookNetMark mark) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "updateuseronlinebookshelf");
        queryParams.put("ak", "tkr_android");

        // bsid is sent only for a positive record id and is omitted otherwise.
        if (mark.recodId > 0) {
            queryParams.put("bsid", mark.recodId + "");
        }

        queryParams.put("lrt", mark.Url.lastReadDate);
        int pos = 1;
        try{
            pos = Integer.parseInt(mark.last_read_bookmark) + 1;
        } catch (Exception e) {
        }

        queryParams.put("lrbk", Integer.toString(pos));
        queryParams.put("lrpt", "" + mark.Url.lastReadBmc.percent);
        queryParams.put("lrp", mark.Url.lastReadBmc.txtPos + "");
        queryParams.put("lvut", mark.volume_update_time);
        queryParams.put("lrc", mark.Url.lastReadBmc.content.toString());

        if(!StringUtil.isEmpty(mark.group_name))
            queryParams.put("gpn", mark.group_name);
        if (mark.is_lock > 0) {
            queryParams.put("islk", mark.is_lock + "");
        }

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                // Any response is reported as null, so callers get success or failure only.
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isEmpty(err)) {
                    return;
                }
                loginAgainByCode(ctx, err.errCode);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("user", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 删除云阅读书籍
    public boolean deleteCloudBookShelf(final Context ctx, INBSApiCallback callback, IFeedbackUI ui, String bsids) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "deleteuseronlinebookshelf");
        queryParams.put("ak", "tkr_android");
        queryParams.put("bsids", bsids);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isEmpty(err)) {
                    return;
                }
                loginAgainByCode(ctx, err.errCode);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("user", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 在线书架同步功能
    public boolean upLoadCloudBook(final Context ctx, INBSApiCallback callback, IFeedbackUI ui, List<BookNetMark> markers) {
        // markers must not be null. An empty list, a list with no mark flagged isNeedUpload, or a
        // failure while building the JSON all return false without a request.
        int len = markers.size();
        String data = null;
        if(len == 0)
            return false;
        try {
            JSONArray array = new JSONArray();
            for(int i = 0; i < len; i++) {
                BookNetMark mark = markers.get(i);
                if(mark.Url.isNeedUpload) {
                    JSONObject json = new JSONObject();
                    KJFileUrl url = KJFileUrl.parse(mark.Url.url);
                    // An empty inner path becomes "0", so its lrbk is sent as "1", the same value
                    // a parse failure gives.
                    if (StringUtil.isEmpty(url.innerFilePath)) {
                        url.innerFilePath = "0";
                    }
                    // A bsid is sent only for marks that already have a positive server record id.
                    if (mark.Url.netRecodId > 0) {
                        json.put("bsid", mark.Url.netRecodId);
                    }
                    json.put("lrt", mark.Url.lastReadDate);
                    int pos = 1;
                    try {
                        pos = Integer.parseInt(url.innerFilePath) + 1;
                    } catch (Exception e) {
                        pos = 1;
                    }
                    json.put("lrbk", Integer.toString(pos));
                    json.put("lrpt", mark.Url.lastReadBmc.percent);
                    json.put("lrp", mark.Url.lastReadBmc.txtPos);
                    json.put("lvut", mark.volume_update_time);
                    array.put(json);
                }
            }
            if(array.length() > 0)
                data = "uuos=" + array.toString();
        } catch(Exception e) {
            data = null;
        }
        if(StringUtil.isEmpty(data))
            return false;
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);
        queryParams.put("op", "updatebatchuseronlinebookshelf");
        queryParams.put("ak", "tkr_android");
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object obj) {
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if(ValueUtil.isEmpty(err))
                    return;
                else
                    loginAgainByCode(ctx, err.errCode);
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        // The URL is built as URL_WEBSITE + "user/", not through the name-based execute used
        // elsewhere.
        boolean returned = executer.excuteURL(NBSConstant.URL_WEBSITE + "user" + "/", queryParams, connParams, proxy, ui, data);
        return returned;
    }

    // 检测当前书籍的充值属性
    public final boolean checkBookCharge(final Context ctx, String mode, String oid, String bid, String pmid, INBSApiCallback callback,
            IFeedbackUI ui) {
        return checkBookCharge(ctx, mode, oid, bid, pmid, null, null, null, callback, ui);
    }

    public final boolean checkBookCharge(final Context ctx, String mode, String oid, String bid, String pmid, String cv, String coid, String rwy, INBSApiCallback callback,
            IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "downloadbookvalid");
        queryParams.put("vid", mode);
        queryParams.put("ak", "tkr_android");
        // Only null omits pmid, so an empty string is still sent.
        if(pmid != null)
            queryParams.put("pmid", pmid);
        if(!StringUtil.isEmpty(oid))
            queryParams.put("oid", oid);
        if(!StringUtil.isEmpty(bid))
            queryParams.put("bid", bid);
        // svid and soid are sent on every call, so soid goes in even when oid is null or empty and
        // was left out as "oid".
        queryParams.put("svid", mode);
        queryParams.put("soid", oid);
        queryParams.put("rgc", "200");
        queryParams.put("isc", "true");
        queryParams.put("pmd", "amt");
        if(!StringUtil.isEmpty(cv)) {
            queryParams.put("cv", cv);
        }
        if(!StringUtil.isEmpty(coid)) {
            queryParams.put("coid", coid);
        }
        if(!StringUtil.isEmpty(rwy)) {
            queryParams.put("rwy", rwy);
        }

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        JSONObject jsonObject = array.getJSONObject(0);
                        // 需要购买
                        if (jsonObject.has("st")) {
                            super.onFinished(NBSChapterBatchPayInfo.fromJSON(jsonObject));
                            return;
                        } else if(jsonObject.has("ms")) {
                            // 返回结果可以直接读取
                            super.onFinished("ok");
                            return;
                        }
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
                // Reached when the array is empty or has neither key, and the caller then gets
                // null.
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("book", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 检测是否需要密钥
    public boolean checkNeedKey(final Context ctx, String mode, String oid, String bid, String pmid, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "downloadcachekey");
        queryParams.put("vid", mode);
        queryParams.put("ak", "tkr_android");
        if(pmid != null)
            queryParams.put("pmid", pmid);
        if(!StringUtil.isEmpty(oid))
            queryParams.put("oid", oid);
        if(!StringUtil.isEmpty(bid))
            queryParams.put("bid", bid);

        queryParams.put("svid", mode);
        queryParams.put("soid", oid);
        queryParams.put("rgc", "2000");
        queryParams.put("isc", "true");
        queryParams.put("pmd", "amt");

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        JSONObject jsonObject = array.getJSONObject(0);
                        // 需要购买
                        if (jsonObject.has("st")) {
                            super.onFinished(NBSChapterBatchPayInfo.fromJSON(jsonObject));
                            return;
                        } else if(jsonObject.has("vok")) {
                            // 密钥验证
                            super.onFinished(object);
                            return;
                        }
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
                // This is the only proxy here whose onFailed also calls super.onFailed after the
                // relogin check.
                super.onFailed(err);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("book", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 确认是否需要密钥
    public boolean confirmedNeedKey(final Context ctx, String mode, String oid, String bid, String pmid, String pmd, String upmid, String pwy, boolean isrm, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "downloadcachekey");
        queryParams.put("vid", mode);
        if(pmid != null)
            queryParams.put("pmid", pmid);
        queryParams.put("pmd", pmd);
        queryParams.put("ak", "tkr_android");
        queryParams.put("pst", "confirmed");
        // isrm is always sent, as "1" or "0".
        if(isrm)
            queryParams.put("isrm", "1");
        else
            queryParams.put("isrm", "0");
        if(!StringUtil.isEmpty(upmid)) {
            queryParams.put("upmid", upmid);
        }
        if(!StringUtil.isEmpty(pwy)) {
            queryParams.put("pwy", pwy);
        }
        if(!StringUtil.isEmpty(oid))
            queryParams.put("oid", oid);
        if(!StringUtil.isEmpty(bid))
            queryParams.put("bid", bid);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        JSONObject jsonObject = array.getJSONObject(0);
                        // 密钥验证
                        if (jsonObject.has("vok")) {
                            super.onFinished(jsonObject.getString("vok"));
                            return;
                        } else if(jsonObject.has("tid")) {
                            // 需要购买
                            super.onFinished(NBSBookPaymentInfo.fromJSON(jsonObject));
                            return;
                        }
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("book", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 密码找回
    public final boolean forgetPassword(final Context ctx, String un, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        // This is the only call here that builds its query with createQueryParams(false). The
        // caller's callback is used directly, without a proxy.
        HashMap<String, String> queryParams = createQueryParams(false);

        queryParams.put("op", "forgetpassword");
        queryParams.put("un", un);
        queryParams.put("ak", "tkr_android");

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("user", queryParams, connParams, callback, ui);
        return returned;
    }

    // 取消自次收费
    public final boolean changePayMode(final Context ctx, long bid) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "changebookpaymode");
        queryParams.put("bid", Long.toString(bid));
        queryParams.put("ak", "tkr_android");

        // Uses its own callback and wait dialog, so the caller cannot observe the result. Success
        // always shows the charge tip toast.
        NBSApiCallback proxy = new NBSApiCallback() {
            @Override
            public void onFinished(Object object) {
                ToastHelper.show(ctx, R.string.charge_tip_txt8);
            }

            @Override
            public void onFailed(NBSError err) {
                // The error is shown before loginAgainByCode runs.
                showErr(ctx, err);

                if(ValueUtil.isNotEmpty(err))
                    loginAgainByCode(ctx, err.errCode);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        WaitDialog dlg = new WaitDialog(ctx, true);
        dlg.setMessage(R.string.please_wait);
        boolean returned = executer.execute("user", queryParams, connParams, proxy, dlg);
        return returned;
    }

    // 获取私钥
    public boolean Sign(final Context ctx, String rtxt, String pcsid, String pcid, INBSApiCallback callback, IFeedbackUI ui) {
        // Defaults to the plain "getprivatekey" op and to unwrapping the response.
        return Sign(ctx, false, rtxt, pcsid, pcid, callback, ui);
    }

    public boolean Sign(final Context ctx, boolean isdecode, String rtxt, String pcsid, String pcid, INBSApiCallback callback, IFeedbackUI ui) {
        return Sign(ctx, isdecode, rtxt, pcsid, pcid, true, callback, ui);
    }

    public boolean Sign(final Context ctx, boolean isdecode, String rtxt, String pcsid, String pcid, boolean secondProxy, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);
        // 密钥比对
        if(isdecode)
            queryParams.put("op", "getprivatekeydecode");
        else
            queryParams.put("op", "getprivatekey");
        queryParams.put("ak", "tkr_android");
        queryParams.put("ctx", rtxt);
        queryParams.put("pks", pcsid);
        queryParams.put("pkt", pcid);

        // With secondProxy the caller gets only the "tcttr" string, or null when the array is
        // empty, the key is missing or parsing fails. Without it the caller's callback receives
        // the raw response.
        if (secondProxy) {
            NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
                @Override
                public void onFinished(Object object) {
                    String data = null;
                    try {
                        JSONArray array = (JSONArray) object;
                        if (array.length() > 0) {
                            JSONObject jsonObject = array.getJSONObject(0);
                            data = jsonObject.getString("tcttr");
                        }
                    } catch (Exception e) {
                        data = null;
                    }
                    super.onFinished(data);
                }

                @Override
                public void onFailed(NBSError err) {
                    if (ValueUtil.isNotEmpty(err)) {
                        loginAgainByCode(ctx, err.errCode);
                    }
                }
            };
            callback = proxy;
        }
        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("system", queryParams, connParams, callback, ui);
        return returned;
    }

    // 更新快速支付CPI
    public boolean SubmitFastPayInfo(final Context ctx, boolean isfcp, String pcid, String tid, String pscid, String tpcid, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);
        queryParams.put("op", "submituserpaychannel");
        queryParams.put("ak", "tkr_android");
        queryParams.put("drt", "add");
        queryParams.put("pcid", pcid);
        queryParams.put("tid", tid);
        if(!StringUtil.isEmpty(pscid))
            queryParams.put("pscid", pscid);
        if(!StringUtil.isEmpty(tpcid))
            queryParams.put("tpcid", tpcid);
        // The response is passed through unchanged. Only failures are intercepted, for the relogin
        // check.
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                super.onFinished(object);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("trade", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 获取默认配置
    public boolean getDefaultPayConfig(final Context ctx, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        // 按运营商选择支付渠道服务标记
        String pscid = "";
        // getMNC results 9, 10 and 11 map to yd, lt and dx, matching the pcid to pcsid pairs
        // listed above getSMSTorsazaTid. Any other result sends an empty pcsid.
        switch (SMSChargingActivity.getMNC(ctx)) {
            case 9:
                pscid = "yd";
                break;
            case 10:
                pscid = "lt";
                break;
            case 11:
                pscid = "dx";
                break;
        }

        queryParams.put("op", "getpayconfig");
        queryParams.put("ak", "tkr_android");
        queryParams.put("iscq", "true");
        queryParams.put("pcsid", pscid);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                // Starts from an empty RechargeInfo, so an empty or unparsable response still
                // hands the callback a non-null object.
                RechargeInfo info = new RechargeInfo();
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        info = RechargeInfo.fromJSON(array.getJSONObject(0));
                    }
                } catch (Exception e) {
                }

                super.onFinished(info);
            }
            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("trade", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 获取支付Tid
    public boolean getSMSTorsazaTid(final Context ctx, int pcid, String tpcid, String pmid, INBSApiCallback callback, WaitDialog dlg, String signpmid) {
        // Stores signpmid in the pmid field, which the six-argument overload reads. tpcid and pmid
        // are passed on in the amt and my positions.
        this.pmid = signpmid;
        return getSMSTorsazaTid(ctx, pcid, tpcid, pmid, callback, dlg);
    }

    public boolean getSMSTorsazaTid(final Context ctx, int pcid, String tpcid, String pmid, String pcsid, INBSApiCallback callback, WaitDialog dlg) {
        // Stores pcsid in the field. It stays set for later calls on this same instance.
        this.pcsid = pcsid;
        return getSMSTorsazaTid(ctx, pcid, tpcid, pmid, callback, dlg);
    }

    // pcid                  支付渠道标记 9、移动短信，10、联通短信，11、电信短信
    // pcsid                  支付渠道服务标记 lt、联通，yd、移动，dx、电信
    // amt                  付款金额
    // my                    购买的余额
    // pmid                  支付消息ID
    public boolean getSMSTorsazaTid(final Context ctx, int pcid, String amt, String my, INBSApiCallback callback, WaitDialog dlg) {
        // Only pcid 9 sets ydm, so only mobile SMS trades send that parameter.
        String pwy = null, ydm = null;
        String op = "submittrade";
        int payType = pcid;

        // 兼容其它账单接口
        switch (payType) {
            case 14:
                pwy = "微信支付";
                op = "hdwxpay";
                break;
            case 19:
                pwy = "开阅支付";
                op = "submittradekj";
                break;
            case 18:
                pwy = "RDO支付";
                op = "submittradezssq";
                break;
            // Codes 15 and 17 set only the label and keep the default op "submittrade".
            case 15:
                pwy = "微派支付";
                break;
            case 17:
                pwy = "优易付支付";
                break;
            case 9: {
                pwy = "移动短信";
                op = "submittradecmcc";
                ydm = "1";
            }
            break;

            case 10: {
                pwy = "联通短信";
                op = "submittradecucc";
            }
            break;

            case 11: {
                pwy = "电信短信";
                op = "submittradectcc";
            }
            break;

            // Any other pcid leaves op and pwy null, and both are still put into the query as null
            // values.
            default:
                pwy = null;
                op = null;
                break;
        }
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);
        queryParams.put("op", op);
        queryParams.put("vw", "nml");
        queryParams.put("amt", amt);
        queryParams.put("my", my);
        queryParams.put("pwy", pwy);
        queryParams.put("pcid", Integer.toString(payType));
        if(!StringUtil.isEmpty(ydm))
            queryParams.put("ydm", ydm);
        // pmid here is the field, not a parameter. It stays null unless an overload has set it,
        // and once set it is sent on every later call on this instance. An empty string still
        // counts as set.
        if(pmid != null)
            queryParams.put("pmid", pmid);
        // pcsid is likewise the field and is sent only for code 19. Other codes ignore it even
        // when it has been set.
        if(19 == payType) {
            queryParams.put("pcsid", pcsid);
        }

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("trade", queryParams, connParams, callback, dlg);
        return returned;
    }
}
