/*
 * Shares a book to one of two social platforms and then asks the server to reward the user. The
 * public share first fetches share details from the server into a ShareBean. The bean-based share
 * then picks a platform branch and works out a local cover-image path. It either reuses a cached
 * file or downloads it on a background task before building the platform's share parameter.
 * doShareWithCallback hands that parameter to the social plugin; on completion it deletes the
 * cover file, records statistics and requests the share credit.
 */
package com.torsaza.framework.os.android.net.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.os.android.listener.ImgDownloadListener;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.domain.Response;
import com.torsaza.framework.os.android.model.domain.ShareBean;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.ImageUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.sollalix.zhuishushenqi.plugin.social.SocialApiClient;
import com.sollalix.zhuishushenqi.plugin.social.api.PlatformActionListener;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.ImageShareParam;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.ShareImage;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.ShareParam;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.WXShareParam;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.WebPageShareParam;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Holds no book state: each share carries its data in the ShareBean passed down the chain, and the
 * only instance field is the wait dialog.
 */
public class ShareUtil {

    private static ShareUtil instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards, so every caller
     * shares its waitDialog field.
     */
    public static ShareUtil getInstance() {
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    /**
     * Needs network and a logged-in user: without network it prompts to enable it, and when not
     * logged in it returns without any message. sharePlatform selects the branch (1 or 2), and
     * type is forwarded unchanged to the platform call.
     */
    public void share(final Context ctx, final int sharePage, final String bookId, final String bookName, final int sharePlatform, final int type) {
        boolean available = AndroidHardware.networkIsAvailable(ctx);
        if (available) {
            boolean logined = ApplicationInfo.logined(ctx);
            if (logined) {
                int resultSharePage = sharePage;
                if (sharePage == 4) {
                    resultSharePage = 1;
                }
                ApplicationInfo.nbsApi.getWxShareDetails(ctx, bookId, resultSharePage, new NBSApiCallback() {    // 注意：sharePage为4时需传1
                    @Override
                    public void onFailed(NBSError e) {
                        ToastHelper.show(ctx, R.string.get_share_details_fail);
                    }

                    @Override
                    public void onFinished(Object data) {
                        // A null result ends the flow silently; otherwise the caller's values
                        // overwrite the bean's fields before dispatch.
                        ShareBean bean = (ShareBean) data;
                        if (bean != null) {
                            bean.sharePlat = sharePlatform;
                            bean.bookId = bookId;
                            // The original sharePage is kept, so a 4 still reaches statistics and
                            // the page-5 check even though the request was sent with 1.
                            bean.sharePage = sharePage;
                            bean.bookName = bookName;
                            share(ctx, bean, type);
                        }
                    }
                }, null);
            }
        } else {
            ApplicationInfo.youNeedToOpenNet(ctx);
        }
    }

    /**
     * Maps sharePlat 2 to the plugin name "QQ" and 1 to "WeixinNew"; any other value does nothing.
     * Exceptions thrown before the download task starts are printed and swallowed.
     */
    public void share(Context context, ShareBean bean, int type) {
        try {
            if (bean.sharePlat == 2) {
                bean.platformName = "QQ";
                toShareQZone(context, bean, type);
            } else if (bean.sharePlat == 1) {
                bean.platformName = "WeixinNew";
                toShareWechat(context, bean, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toShareQZone(Context context, ShareBean bean, int type) {
        // shareType 2 is a pure image share of vcbigImg under a fixed title, with a null param so
        // doQzoneShare builds an ImageShareParam. Other types share a web page whose thumbnail
        // comes from imageUrl, cached under the book name.
        if (bean.shareType == 2) {
            String realTitle = "条漫";
            String vcbigImg = bean.vcbigImg;
            // The file name is the fixed title, a dot, then what FileInfo.getFileExeName returns
            // for the URL-decoded image URL. An existing file at that path is reused instead of
            // downloading again.
            String coverfFilePath = StorageService.getCoverfDir() + "/" + realTitle + "." + FileInfo.getFileExeName(URLDecoder.decode(vcbigImg));
            doQzoneShare(context, bean, vcbigImg, coverfFilePath, null, type);
        } else {
            String imageUrl = bean.imageUrl;
            String realTitle = bean.bookName;
            String coverfFilePath = StorageService.getCoverfDir() + "/" + realTitle + "." + FileInfo.getFileExeName(URLDecoder.decode(imageUrl));
            ShareParam shareParam = new WebPageShareParam(bean.Title, bean.Context, bean.vcUrl);
            doQzoneShare(context, bean, imageUrl, coverfFilePath, shareParam, type);
        }
    }

    private void toShareWechat(Context context, ShareBean bean, int type) {
        String realTitle;
        String coverfFilePath;
        String imageUrl = bean.imageUrl;
        if (bean.shareType == 2) {
            realTitle = "条漫";
            String vcbigImg = bean.vcbigImg;
            coverfFilePath = StorageService.getCoverfDir() + "/" + realTitle + "." + FileInfo.getFileExeName(URLDecoder.decode(vcbigImg));
            // The cached image is deleted first, so an image share always downloads a fresh copy.
            new File(coverfFilePath).delete();
            doWechatShare(context, bean, vcbigImg, coverfFilePath, 2, type);
        } else {
            // An empty image URL falls back to logoUrl, and a URL containing Chinese characters
            // has its last path segment percent-encoded by getDecodeUrl.
            if (StringUtil.isEmpty(imageUrl)) {
                imageUrl = ShareUtil.logoUrl;
            } else {
                if (StringUtil.isContainsChinese(imageUrl)) {
                    imageUrl = getDecodeUrl(imageUrl);
                }
            }
            realTitle = bean.bookName;
            coverfFilePath = StorageService.getCoverfDir() + "/" + realTitle + "." + FileInfo.getFileExeName(URLDecoder.decode(imageUrl));
            // 6 selects the web-page form in getWXShareParam; 2 selects the image form.
            doWechatShare(context, bean, imageUrl, coverfFilePath, 6, type);
        }
    }

    /**
     * A cached file is shared at once, and its path is passed on so it is deleted after a
     * completed share. Otherwise the share waits for downloadBitmap's result.
     */
    private void doWechatShare(final Context ctx, final ShareBean shareBean, final String imageUrl, final String filePath, final int shareType, final int type) {
        File fil = new File(filePath);
        if (fil.exists()) {
            WXShareParam wxShareParam = getWXShareParam(filePath, shareBean, shareType, type);
            doShareWithCallback(ctx, shareBean.platformName, shareBean, wxShareParam, filePath, type);
        } else {
            downloadBitmap(ctx, imageUrl, filePath, new ImgDownloadListener() {
                @Override
                public void onSucceed(String filePath2) {
                    // The param is built from the planned path while the callback gets the
                    // returned path, which is null after a failed download; an image share then
                    // stops, otherwise a null path only skips the file deletion on completion.
                    if (filePath2 == null && shareType == 2) {
                        ToastHelper.show(ctx, R.string.share_toast_fail);
                        return;
                    }
                    WXShareParam wxShareParam = getWXShareParam(filePath, shareBean, shareType, type);
                    doShareWithCallback(ctx, shareBean.platformName, shareBean, wxShareParam, filePath2, type);
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Type 2 shares the file path as an image. Any other value decodes the file, requested at 150
     * by 150, into a thumbnail for a web page with the bean's link, title and text. An Exception
     * or Error, such as a failed decode, is printed and leaves null, which makes
     * doShareWithCallback return without sharing.
     */
    private WXShareParam getWXShareParam(String filePath, ShareBean bean, int shareType, int type) {
        WXShareParam param = null;
        try {
            if (shareType == 2) {
                param = new WXShareParam(2, type, filePath, null);
            } else {
                Bitmap bitmap = ImageUtil.decodeBitmapFromFile(filePath, 150, 150); // 图片大小限制
                param = new WXShareParam(6, type, bean.vcUrl, bean.Title, bean.Context, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * A null shareParam means an image share, built from the image URL rather than the local file,
     * with the bean's title. A web-page param instead gets the local file as its thumbnail.
     */
    private void doQzoneShare(final Context ctx, final ShareBean shareBean, final String imgUrl, final String filePath, final ShareParam shareParam, final int type) {
        File fil = new File(filePath);
        if (fil.exists()) {
            if (shareParam == null) {
                ImageShareParam imageShareParam = getImageShareParam(imgUrl, shareBean.Title);
                doShareWithCallback(ctx, shareBean.platformName, shareBean, imageShareParam, filePath, type);
            } else {
                ((WebPageShareParam) shareParam).setThumb(new ShareImage(new File(filePath)));
                doShareWithCallback(ctx, shareBean.platformName, shareBean, shareParam, filePath, type);
            }
        } else {
            downloadBitmap(ctx, imgUrl, filePath, new ImgDownloadListener() {
                @Override
                public void onSucceed(String filePath2) {
                    if (shareParam == null) {
                        String imgUrlNew;
                        // After a failed download filePath2 is null, and logoUrl becomes the
                        // shared image so the share still goes ahead.
                        if (filePath2 != null) {
                            imgUrlNew = imgUrl;
                        } else {
                            imgUrlNew = ShareUtil.logoUrl;
                        }
                        ImageShareParam shareParam = getImageShareParam(imgUrlNew, shareBean.Title);
                        doShareWithCallback(ctx, shareBean.platformName, shareBean, shareParam, filePath2, type);
                    } else {
                        // Without a downloaded file, the thumbnail is taken from logoUrl by URL
                        // instead.
                        if (filePath2 != null) {
                            ((WebPageShareParam) shareParam).setThumb(new ShareImage(new File(filePath2)));
                        } else {
                            ((WebPageShareParam) shareParam).setThumb(new ShareImage(ShareUtil.logoUrl));
                        }
                        doShareWithCallback(ctx, shareBean.platformName, shareBean, shareParam, filePath2, type);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * The same URL serves as both the image and the link target of the share.
     */
    private ImageShareParam getImageShareParam(String imageUrl, String title) {
        ImageShareParam shareParam = new ImageShareParam();
        shareParam.setImage(new ShareImage(imageUrl));
        shareParam.setTargetUrl(imageUrl);
        shareParam.setTitle(title);
        return shareParam;
    }

    /**
     * Downloads url to filePath off the main thread and reports the resulting path, or null,
     * through onSucceed; onFailed is never called here.
     */
    private void downloadBitmap(final Context ctx, final String url, final String filePath, final ImgDownloadListener callBack) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String htmlFilePath = null;
                String url;
                // A null or empty URL skips the download and reports null.
                if (params != null && !StringUtil.isEmpty(params[0])) {
                    url = params[0];
                    // Only the last path segment is checked. One without '%' is treated as
                    // unencoded and passed through getDecodeUrl, so .../a b.png becomes
                    // .../a%20b.png, while .../a%20b.png is left as is to avoid double encoding.
                    if (!url.substring(url.lastIndexOf('/') + 1).contains("%")) {
                        url = getDecodeUrl(url);
                    }
                    // The path returned by Util.getHtmlFilePath is what onPostExecute hands to the
                    // listener.
                    htmlFilePath = Util.getHtmlFilePath(url, filePath);
                }
                return htmlFilePath;
            }

            @Override
            protected void onPostExecute(String filePath) {
                // The listener runs before the dialog is dismissed, so a share started from it
                // still sees the dialog field set.
                if (callBack != null) {
                    callBack.onSucceed(filePath);
                }
                //加载图片完成后，关闭ProgressDialog
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is a single field on the shared instance. An existing one is reused,
                // and onPostExecute dismisses it and clears the field.
                if (waitDialog == null) {
                    waitDialog = new WaitDialog(ctx, true);
                }
                waitDialog.show();
            }
        }.execute(url);
    }


    /**
     * A null param from a failed getWXShareParam ends the flow without any message. coverfFilePath
     * names the local file to remove once the share completes, and it may be null.
     */
    private void doShareWithCallback(final Context ctx, String name, final ShareBean shareBean, final ShareParam shareParam, final String coverfFilePath, final int type) {
        if (shareParam == null) {
            return;
        }
        // 当用户完成分享回调后，将会收到此回调：
        PlatformActionListener platformActionListener = new PlatformActionListener() {
            @Override
            public void onComplete(SocialPlatform socialPlatform, int i, HashMap<String, Object> hashMap) {
                try {
                    // Removing the file makes the next web-page share of the same book download
                    // its image again.
                    if (!StringUtil.isEmpty(coverfFilePath)) {
                        File file = new File(coverfFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    ToastHelper.show(ctx, R.string.share_toast_success);

                    // 友盟统计
                    if (shareBean.sharePlat == 2) {
                        UmengEventService.setQQClickEventSuccessStatistics(shareBean.sharePage);
                    } else if (shareBean.sharePlat == 1) {
                        UmengEventService.setWechatClickEventSuccessStatistics(shareBean.sharePage);
                    }

                    // 增加读币接口
                    sendAddBookMoneyRequest(ctx, shareBean);
                    // ShareGift.canGetGift is read at completion time, and its value then decides
                    // whether the sign page is notified.
                    if (ShareGift.canGetGift) {
                        OnlineBookStoreActivity.onShareNotifySignPage(ctx);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(SocialPlatform socialPlatform, int i, Throwable throwable) {
                ToastHelper.show(ctx, R.string.share_toast_fail);
            }

            @Override
            public void onCancel(SocialPlatform socialPlatform, int i) {
                ToastHelper.show(ctx, R.string.share_cancel);
            }
        };

        if (shareBean.sharePlat == 2) {
            // For platform 2, type 0 shares to friends and any other value shares to the zone.
            // Platform 1 always uses doShare, because its type already sits inside the
            // WXShareParam.
            if (type == 0) {
                SocialApiClient.getPlatform(name).doShare(ctx, shareParam, platformActionListener); // QQ好友
            } else {
                SocialApiClient.getPlatform(name).doZoneShare(ctx, shareParam, platformActionListener); // QQ空间
            }
        } else if (shareBean.sharePlat == 1) {
            SocialApiClient.getPlatform(name).doShare(ctx, shareParam, platformActionListener);
        }
    }

    /**
     * Asks the server to credit the user for the share. rs equal to 1 goes to
     * dealAfterShareSuccess, any other rs shows a fixed thank-you toast, and a null response shows
     * nothing.
     */
    public void sendAddBookMoneyRequest(final Context ctx, final ShareBean shareBean) {
        ApplicationInfo.nbsApi.addBookMoneyByWxShare(ctx, new NBSApiCallback() {
            @Override
            public void onFinished(Object data) {
                super.onFinished(data);
                if (data != null) {
                    Response response = (Response) data;
                    if (1 == response.rs) {
                        dealAfterShareSuccess(ctx, response, shareBean);
                    } else {
                        ToastHelper.show(ctx, "感谢您的分享");
                    }
                }
            }

            @Override
            public void onFailed(NBSError e) {
                super.onFailed(e);
                showErr(ctx, e);
            }
        }, null);
    }

    /**
     * Records a statistics event. For share page 5 it posts an event tagged "refreshActivityPage"
     * carrying int 1 instead of showing a toast; other pages show the server's message, or the
     * fixed thanks when that message is empty.
     */
    private void dealAfterShareSuccess(Context context, Response response, ShareBean shareBean) {
        //增加统计Wechat-WebPageShare
        UmengEventService.WXShareSuccess();
        if (shareBean.sharePage == 5) {
            EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "refreshActivityPage");
        } else {
            String msg = StringUtil.isEmpty(response.ms) ? "感谢您的分享" : response.ms;
            ToastHelper.show(context, msg);
        }
    }

    private String getDecodeUrl(String url) {
        int suffixPosition = url.lastIndexOf('/');
        if (suffixPosition != -1) {
            String prefix = url.substring(0, suffixPosition + 1);
            String suffix = url.substring(suffixPosition + 1);
            try {
                suffix = URLEncoder.encode(suffix, "utf-8");
                url = prefix + suffix.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else {
            url = "";
        }
        return url;
    }

    /**
     * Walks every installed package, fetched with no extra flags, and returns true on the first
     * exact match of one fixed package name. A null list gives false.
     */
    public boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same scan as isWeixinAvilible with a different package name.
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared by every download through the single instance, and null whenever no download is
     * pending.
     */
    private WaitDialog waitDialog;

    /**
     * Fallback image used when a share has no image URL or its download fails.
     */
    public static final String logoUrl = "http://share.example/static/share20160525/72_2.png";

}
