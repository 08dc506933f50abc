package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;

import com.google.gson.Gson;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.MemberConfigModel;
import com.torsaza.framework.os.android.model.data.SendSMSData;
import com.torsaza.framework.os.android.model.data.SignInfo;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.domain.SendSMS;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.PhoneUtility;
import com.torsaza.framework.os.android.util.ReferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NBSApi {
    private NBSLoginInfo loginInfo; // 登录数据所需信息

    public int getMSCDisplayWidth(Context context) {
        int height = AndroidUtil.getDisplayHeight(context);
        if (height <= 800)
            return 480;
        else if (height <= 960)
            return 640;
        else if (height <= 1280 && height > 960)
            return 768;
        else if (height > 1280 && height <= 1920)
            return 1080;
        else
            return 640;
    }

    public String getBookStoreBaseUrl(Context context, String page, String arg, String argMore) {
        if (StringUtil.isEmpty(page))
            return null;
        return String.format(NBSConstant.URL_BOOK_STORE + "%s/?cv=%s%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", page, arg, argMore == null ? "" : argMore, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
    }

    private String getActionPageStr(String type) {
        if (type == null)
            return null;
        else if (type.equalsIgnoreCase("hot"))
            return "Hot";
        else if (type.equalsIgnoreCase("free"))
            return "LimitFree";
        else if (type.equalsIgnoreCase("sale"))
            return "SalePrice";
        else if (type.equalsIgnoreCase("bl"))
            return "List";
        else if (type.equalsIgnoreCase("blr"))
            return "List1";
        return null;
    }

    public String getClassifiedUrl(Context context, NBSAdInfo ad) {
        String page = getActionPageStr(ad.type);
        if (page == null)
            return null;
        String arg = ad.goUrl;
        String argMore = null;
        if (ad.type.equalsIgnoreCase("bl") || ad.type.equalsIgnoreCase("blr"))
            argMore = "&ishide=1&target=_blank";
        return getBookStoreBaseUrl(context, "Classified/" + page, arg, argMore);
    }

    public String getChannelUrl(Context context, NBSAdInfo ad) {
        String page = "Channel/Index";
        String arg = ad.goUrl;
        String argMore = null;
        return getBookStoreBaseUrl(context, page, arg, argMore);
    }

    public String getCooperationUrl(Context context, NBSAdInfo ad) {
        String page = "Cooperation/Index";
        String arg = ad.goUrl;
        String argMore = "&target=_blank";
        return getBookStoreBaseUrl(context, page, arg, argMore);
    }

    private String getPromotionUrl(Context context, NBSAdInfo ad) {
        String url = ad.goUrl;
        String page = "Activity/BookActivityDetail";
        if (StringUtil.isEmpty(page))
            return null;
        String argMore = "&bn=1";
        return String.format(NBSConstant.URL_BOOK_STORE + "%s/?atid=%s%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", page, url, argMore, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
    }

    private String getSubjectUrl(Context context, NBSAdInfo ad) {
        String url = ad.goUrl;
        if (StringUtil.isEmpty(url))
            return null;
        if (url.toLowerCase().startsWith(NBSConstant.URL_BOOK_STORE.toLowerCase()))
            // 检查是否为书城地址前缀
            return String.format("%s%stk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", url, url.contains("?") ? "&" : "?", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return getBookStoreBaseUrl(context, "Class/Subject/" + "rmzt.chtml", url, "");
    }

    private String getWebADUrl(Context context, String url) {
        if (StringUtil.isEmpty(url))
            return null;
        if (url.toLowerCase().startsWith(NBSConstant.URL_BOOK_STORE.toLowerCase()))
            // 检查是否为书城地址前缀
            return String.format("%s%stk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", url, url.contains("?") ? "&" : "?", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public String getUrl(Context context, NBSAdInfo ad) {
        if (ad.isBookDetail()) {
            String url = ad.goUrl;
            return getBookDetailUrl(context, url, "usertip");
        } else if (ad.isActivity()) {
            return getActivityUrl(context);
        } else if (getActionPageStr(ad.type) != null) {
            return getClassifiedUrl(context, ad);
        } else if (ad.isSpecSub())
            return getChannelUrl(context, ad);
        else if (ad.isWebAD())
            return getWebADUrl(context, ad.goUrl);
        else if (ad.isCooperation()) {
            return getCooperationUrl(context, ad);
        } else if (ad.isPromotion()) {
            return getPromotionUrl(context, ad);
        } else if (ad.isSubject()) {
            return getSubjectUrl(context, ad);
        }
        return null;
    }

    public String getGuideUrl(Context context, AdvertInfo mAdInfo) {
        String goUrl = mAdInfo.getVcGoUrl();

        if (mAdInfo.getiAdvType().equals("11"))
            return getBookDetailUrl(context, goUrl, "usertip");

        if (mAdInfo.getiAdvType().equals("12"))
            return getRecommandUrl(context, goUrl);

        if (mAdInfo.getiAdvType().equals("13"))
            return getWebADUrl(context, goUrl);

        return null;
    }


    public String goDetailWelfareUrl(Context context, AdvertInfo info) {
        String url = info.getVcGoUrl();
        // 专门处理 我的福利部分跳转
        if (url != null && StringUtil.isNumeric(url)) {
            // 作品详情
            return getBookDetailUrl(context, url, "usertip");
        }

        return url;
    }


    private String getRecommandUrl(Context context, String url) {
        if (StringUtil.isEmpty(url))
            return null;
        if (url.toLowerCase().startsWith(NBSConstant.URL_BOOK_STORE.toLowerCase()))
            // 检查是否为书城地址前缀
            return String.format("%s%stk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", url, url.contains("?") ? "&" : "?", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public void getAdvertInfo(final Context context, String type, INBSApiCallback callback) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "adv");
        query.put("adtd", type);

        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                List<AdvertInfo> adverts = new ArrayList<AdvertInfo>();
                try {
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        // 解析公告数据
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            AdvertInfo advert = gson.fromJson(json.toString(), AdvertInfo.class);
                            if (ValueUtil.isStrNotEmpty(advert.getId())) {
                                adverts.add(advert);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // 执行回调方法
                super.onFinished(adverts);
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        };
        executer.execute("adv", query, conn, proxy, null);
    }

    public void downloadAdvertImage(final Context ctx, AdvertInfo advert) {
        if (AndroidHardware.getExternalStoragePath() == null)
            return;

        if (ValueUtil.isEmpty(advert)) {
            return;
        }

        final String imgUrl = advert.getVcImgUrl();
        final String fstTitle = advert.getVcFstTitle();
        try {
            int location = imgUrl.lastIndexOf('.');

            if (location < 7) {
                return;
            }

            String suffix = imgUrl.substring(location);
            String coverDir = StorageService.getCoverfDir() + "/";
            String imgPath = coverDir + fstTitle + suffix;

            if (!isInsideDir(new File(coverDir), new File(imgPath))) {
                return;
            }

            if (new File(imgPath).exists()) {
                // 图片已经存在
                return;
            }

            HttpUtils http = new HttpUtils();
            http.download(imgUrl, imgPath, true, new RequestCallBack<File>() {
                @Override
                // 完成
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // 缓存到本地环境
                    String localPath = responseInfo.result.getPath();
                    ReferenceUtils.setString(ctx, "hasAdvertImage", localPath);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void loginAgainByCode(Context context, int code) {
        if (-1 == code) {
            // 令牌错误
            if (ValueUtil.isEmpty(this.loginInfo))
                return;

            this.loginInfo.token = null;

            System.out.println("重新登录...");
        }
    }

    protected void updateBookInfo(NBSBookInfo book) {
        if (ValueUtil.isEmpty(book))
            return;

        if (ValueUtil.isStrEmpty(loginInfo.userName))
            return; // 不存在云图书

        try {
            long bookId = Long.parseLong(book.id);
            List<BookNetMark> bookList = AppManager.instance.getCloudBookList();
            // 更新书籍信息
            if (ValueUtil.isListNotEmpty(bookList)) {
                for (BookNetMark bookInfo : bookList) {
                    BookUrl tmpUrl = bookInfo.Url;

                    if (ValueUtil.isNotEmpty(tmpUrl) && ValueUtil.isNotEmpty(tmpUrl.netBookId)) {
                        if (bookId == tmpUrl.netBookId) {
                            // 找到对应的云图书
                            bookInfo.vct = book.volumeCount + ""; // 囊括卷册数
                            bookInfo.es = book.es; // 囊括结束标志
                        }
                    }
                }
            }

            AppManager.instance.setCloudBookList(bookList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 提交回调链接信息
    public void doSubmitTradeback(final Context context, final NBSApiCallback callback) {
        String pcsid = "";
        int mncCode = -1; // mnc值
        mncCode = SMSChargingActivity.getMNC(context); // 获取mnc值
        switch (mncCode) {
            case 9:
                pcsid = "yd";
                break;
            case 10:
                pcsid = "lt";
                break;
            case 11:
                pcsid = "dx";
                break;
            default:
                break;
        }
        if (mncCode == -1)
            return;
        String phoneNum = PhoneUtility.getPhoneNumber(context);
        if (ValueUtil.isStrEmpty(phoneNum))
            return;
        phoneNum = PhoneUtility.getPhoneNum(phoneNum);
        if (!PhoneUtility.isMobileNO(phoneNum))
            return;
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("pcsid", pcsid);
        query.put("mob", phoneNum);
        query.put("op", "SubmitTradeback");
        query.put("vw", "nml");
        query.put("pcid", Integer.toString(mncCode));

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        if (obj.has("st")) {
                            Gson gson = new Gson();
                            SendSMS send = gson.fromJson(obj.toString(), SendSMS.class);
                            if (ValueUtil.isNotEmpty(send)) {
                                SendSMSData.setSendSms(send);
                            }
                        }
                    }

                    // 执行回调方法
                    super.onFinished("");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isEmpty(error))
                    return;
            }
        };
        String scurl = "http://api.bookstore.example/Api/trade.ashx";
        NBSApiExecuter executer = new NBSApiExecuter(context);
        executer.excuteURL(scurl, query, conn, proxy, null);
    }

    // 提交订购成功，回调链
    public void doTradebackTotel(Context context, final NBSApiCallback callback, String short_num, String order_num) {
        String pcsid = "";
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);

        int mncCode = -1; // mnc值
        mncCode = SMSChargingActivity.getMNC(context); // 获取mnc值
        switch (mncCode) {
            case 9:
                pcsid = "yd";
                break;
            case 10:
                pcsid = "lt";
                break;
            case 11:
                pcsid = "dx";
                break;
            default:
                break;
        }
        if (mncCode == -1)
            return;
        String phoneNum = PhoneUtility.getPhoneNumber(context);
        if (ValueUtil.isStrEmpty(phoneNum))
            return;
        System.out.println("mob=" + phoneNum);
        phoneNum = PhoneUtility.getPhoneNum(phoneNum);
        if (!PhoneUtility.isMobileNO(phoneNum))
            return;
        query.put("pcsid", pcsid);
        query.put("mob", phoneNum);
        query.put("op", "Trade");
        query.put("vw", "nml");
        query.put("pcid", Integer.toString(mncCode));
        query.put("step", short_num);
        query.put("remark", order_num);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    array.length();
                    // 执行回调方法
                    super.onFinished("");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isEmpty(error))
                    return;
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(context);
        executer.excuteURL("TradebackTotel", query, conn, proxy, null);
    }

    // 获取分享地址
    public String getOneShareUrl(Context context) {
        UmengEventService.OneShareBrowseSite(); // 记录友盟事件:一键分享
        String url = String.format(NBSConstant.URL_BOOK_STORE + "Share/Index?target=_blank&target=_blank&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public void getMemberConfig(Context context, INBSApiCallback callback, IFeedbackUI notify) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "MemberConfig");
        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        Gson gson = new Gson();
                        List<MemberConfigModel> items = new ArrayList<MemberConfigModel>();
                        for (int i = 0; i < array.length(); i++) {
                            MemberConfigModel item = gson.fromJson(array.getJSONObject(i).toString(), MemberConfigModel.class);
                            items.add(item);
                        }
                        super.onFinished(items);
                    } else {
                        super.onFinished(null);
                    }
                } catch (Exception ex) {
                    super.onFailed(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String scurl = NBSConstant.URL_WEBSITE_V3 + "Config/Default.ashx";
        executer.excuteURL(scurl, query, conn, proxy, notify);
    }

    public void getHWMemberConfig(Context context, INBSApiCallback callback, IFeedbackUI notify) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "HWPayConfigpmid");
        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        Gson gson = new Gson();
                        List<MemberConfigModel> items = new ArrayList<MemberConfigModel>();
                        for (int i = 0; i < array.length(); i++) {
                            MemberConfigModel item = gson.fromJson(array.getJSONObject(i).toString(), MemberConfigModel.class);
                            items.add(item);
                        }
                        super.onFinished(items);
                    } else {
                        super.onFinished(null);
                    }
                } catch (Exception ex) {
                    super.onFailed(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String scurl = NBSConstant.URL_WEBSITE_V3 + "Config/Default.ashx";
        executer.excuteURL(scurl, query, conn, proxy, notify);
    }

    public String getScoreMarketUrl(Context context) {
        String url = String.format(NBSConstant.URL_BOOK_STORE + "Share/ScoreMarket?target=_blank&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public String getScoreAddInfoUrl(Context context) {
        String url = String.format(NBSConstant.URL_BOOK_STORE + "Share/ScoreAddInfo?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public String getScoreReduceInfoUrl(Context context) {
        String url = String.format(NBSConstant.URL_BOOK_STORE + "Share/ScoreReduceInfo?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public String getSignUrl(Context context) {
        String url = String.format(NBSConstant.URL_BOOK_STORE + "User/Task?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public boolean getUserSign(Context context, INBSApiCallback callback, IFeedbackUI notify) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "GetUserSign");
        query.put("ak", "tkr_android");
        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    SignInfo items = null;
                    if (array != null) {
                        JSONObject obj = array.getJSONObject(0);
                        Gson gson = new Gson();
                        items = gson.fromJson(obj.toString(), SignInfo.class);
                    }
                    super.onFinished(items);
                } catch (Exception ex) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String scurl = NBSConstant.URL_WEBSITE_V3 + "promotion/";
        return executer.excuteURL(scurl, query, conn, proxy, notify);
    }


}
