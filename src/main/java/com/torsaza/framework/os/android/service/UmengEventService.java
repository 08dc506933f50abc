package com.torsaza.framework.os.android.service;

import android.util.Log;

// 统计事件的记录点（原先报给友盟统计，统计服务不再重建）：事件只写到日志。
public class UmengEventService {

    private static final String TAG = "UmengEvent";

    public static void UserContactUS() {
        Log.i(TAG, "UserContactUS");
    }

    public static void UserDownload() {
        Log.i(TAG, "UserDownload");
    }

    public static void UserCenter() {
        Log.i(TAG, "UserCenter");
    }

    public static void UserQuickRecharge() {
        Log.i(TAG, "UserQuickRecharge");
    }

    public static void OneShareFromUserCenter() {
        Log.i(TAG, "OneShareFromUserCenter");
    }

    public static void OneShareBrowseSite() {
        Log.i(TAG, "OneShareBrowseSite");
    }

    public static void resetpwdPageSubmitSuccess() {
        Log.i(TAG, "resetpwdPageSubmitSuccess");
    }

    public static void registerPageSubmitSuccess() {
        Log.i(TAG, "registerPageSubmitSuccess");
    }

    public static void regQQFirstTimePageSuccess() {
        Log.i(TAG, "regQQFirstTimePageSuccess");
    }

    public static void regQQSuccess() {
        Log.i(TAG, "regQQSuccess");
    }

    public static void regWeChatFirstTimePageSuccess() {
        Log.i(TAG, "regWeChatFirstTimePageSuccess");
    }

    public static void regWeChatSuccess() {
        Log.i(TAG, "regWeChatSuccess");
    }

    public static void regSinaFirstTimePageSuccess() {
        Log.i(TAG, "regSinaFirstTimePageSuccess");
    }

    public static void regSinaSuccess() {
        Log.i(TAG, "regSinaSuccess");
    }

    public static void bindMobilePageEnter() {
        Log.i(TAG, "bindMobilePageEnter");
    }

    public static void OneShareFromBookReader() {
        Log.i(TAG, "OneShareFromBookReader");
    }

    public static void OpenFileException() {
        Log.i(TAG, "OpenFileException");
    }

    public static void OpenFileFailedSocketTimeOut() {
        Log.i(TAG, "OpenFileFailedSocketTimeOut");
    }

    public static void ReadingBegin() {
        Log.i(TAG, "ReadingBegin");
    }

    public static void ReadingEnd() {
        Log.i(TAG, "ReadingEnd");
    }

    public static void ReadingOpen() {
        Log.i(TAG, "ReadingOpen");
    }

    public static void ReadingSetSpeed() {
        Log.i(TAG, "ReadingSetSpeed");
    }

    public static void ReadingTimer() {
        Log.i(TAG, "ReadingTimer");
    }

    public static void ReadingTimer15() {
        Log.i(TAG, "ReadingTimer15");
    }

    public static void ReadingTimer30() {
        Log.i(TAG, "ReadingTimer30");
    }

    public static void ReadingTimer60() {
        Log.i(TAG, "ReadingTimer60");
    }

    public static void ReadingTimer90() {
        Log.i(TAG, "ReadingTimer90");
    }

    public static void ReadingToPay() {
        Log.i(TAG, "ReadingToPay");
    }

    public static void ReadingUseBoyVoice() {
        Log.i(TAG, "ReadingUseBoyVoice");
    }

    public static void ReadingUseWomanVoice() {
        Log.i(TAG, "ReadingUseWomanVoice");
    }

    public static void adShowBookstar() {
        Log.i(TAG, "adShowBookstar");
    }

    public static void recordAddBookMark() {
        Log.i(TAG, "recordAddBookMark");
    }

    public static void recordAdvanceSetting() {
        Log.i(TAG, "recordAdvanceSetting");
    }

    public static void recordBookDetails() {
        Log.i(TAG, "recordBookDetails");
    }

    public static void recordChangeCharge() {
        Log.i(TAG, "recordChangeCharge");
    }

    public static void recordCommentBook() {
        Log.i(TAG, "recordCommentBook");
    }

    public static void recordDefaultDetting() {
        Log.i(TAG, "recordDefaultDetting");
    }

    public static void recordDocumentEncode() {
        Log.i(TAG, "recordDocumentEncode");
    }

    public static void recordEveryDayWelfare() {
        Log.i(TAG, "recordEveryDayWelfare");
    }

    public static void recordFeedBack() {
        Log.i(TAG, "recordFeedBack");
    }

    public static void recordFontsSetting() {
        Log.i(TAG, "recordFontsSetting");
    }

    public static void recordFreeBook() {
        Log.i(TAG, "recordFreeBook");
    }

    public static void recordGestureKey() {
        Log.i(TAG, "recordGestureKey");
    }

    public static void recordJianTurnFan() {
        Log.i(TAG, "recordJianTurnFan");
    }

    public static void recordLayoutStyle() {
        Log.i(TAG, "recordLayoutStyle");
    }

    public static void recordNightMode() {
        Log.i(TAG, "recordNightMode");
    }

    public static void recordPaperPattern() {
        Log.i(TAG, "recordPaperPattern");
    }

    public static void recordPlugManager() {
        Log.i(TAG, "recordPlugManager");
    }

    public static void recordPutDesktop() {
        Log.i(TAG, "recordPutDesktop");
    }

    public static void recordQuickRecharge() {
        Log.i(TAG, "recordQuickRecharge");
    }

    public static void recordReaderChapterSubscibe() {
        Log.i(TAG, "recordReaderChapterSubscibe");
    }

    public static void recordReaderDirectory() {
        Log.i(TAG, "recordReaderDirectory");
    }

    public static void recordReaderHabit() {
        Log.i(TAG, "recordReaderHabit");
    }

    public static void recordRotateScreen() {
        Log.i(TAG, "recordRotateScreen");
    }

    public static void recordSearchTextAll() {
        Log.i(TAG, "recordSearchTextAll");
    }

    public static void recordShowSetting() {
        Log.i(TAG, "recordShowSetting");
    }

    public static void recordSubscribeBook() {
        Log.i(TAG, "recordSubscribeBook");
    }

    public static void recordTextComposition() {
        Log.i(TAG, "recordTextComposition");
    }

    public static void recordUserCenter() {
        Log.i(TAG, "recordUserCenter");
    }

    public static void CommendClickOpen() {
        Log.i(TAG, "CommendClickOpen");
    }

    public static void CommendDragOpen() {
        Log.i(TAG, "CommendDragOpen");
    }

    public static void SignTitleClick() {
        Log.i(TAG, "SignTitleClick");
    }

    public static void CommendBookRead() {
        Log.i(TAG, "CommendBookRead");
    }

    public static void CommendBookList() {
        Log.i(TAG, "CommendBookList");
    }

    public static void CommendAD() {
        Log.i(TAG, "CommendAD");
    }

    public static void CommendBookAddShelf() {
        Log.i(TAG, "CommendBookAddShelf");
    }

    public static void CommendBookDetail() {
        Log.i(TAG, "CommendBookDetail");
    }

    public static void setQQClickEventSuccessStatistics(int sharePage) {
        Log.i(TAG, "QQShareSuccess page " + sharePage);
    }

    public static void setWechatClickEventSuccessStatistics(int sharePage) {
        Log.i(TAG, "WechatShareSuccess page " + sharePage);
    }

    public static void WXShareSuccess() {
        Log.i(TAG, "WXShareSuccess");
    }

    public static void OneShareToShareBook() {
        Log.i(TAG, "OneShareToShareBook");
    }

    public static void OneShareToShareCrossTalk() {
        Log.i(TAG, "OneShareToShareCrossTalk");
    }

    public static void OneShareToShareInformation() {
        Log.i(TAG, "OneShareToShareInformation");
    }
}
