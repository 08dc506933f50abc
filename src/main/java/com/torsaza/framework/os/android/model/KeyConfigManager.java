package com.torsaza.framework.os.android.model;

import java.util.List;

/**
 * 在线参数开关（广告、日志上传、DNS/HTTPS、华为支付等），单例；
 * NBSApi.getOnlineConfig 填入，StorageService 存入/读出 KEY_CONFIG_TABLE；启动时（ApplicationInfo.initialize）先读存下的，再取服务器的。
 */
public class KeyConfigManager {
    private static KeyConfigManager instance;

    private String adoArea;
    private String jumpTime;
    private String showBaiduAdvert;
    private String showGdtAdvert;
    private String showBaiduFuli;
    private String uploadLogSwitchOn;
    private String triggerDNSService;
    private String triggerHttpsService;
    private String phoneArea;
    private String triggerHwPay;

    public static synchronized KeyConfigManager getInstance() {
        if (instance == null) {
            instance = new KeyConfigManager();
        }
        return instance;
    }

    /** 启动时换成 StorageService.loadKeyConfig 读出的已存参数 */
    public static synchronized void setInstance(KeyConfigManager manager) {
        instance = manager;
    }

    /** 按列名取出在线参数各项 */
    public void setConfigData(List<KeyConfigHelper> list) {
        if (list == null) {
            return;
        }
        for (KeyConfigHelper item : list) {
            if (item == null || item.key == null) {
                continue;
            }
            String v = item.value;
            if ("SELECT_RDO_AREAVID".equals(item.key)) {
                adoArea = v;
            } else if ("JUMP_ADVERT_TIME".equals(item.key)) {
                jumpTime = v;
            } else if ("SHOW_BAIDU_ADVERT".equals(item.key)) {
                showBaiduAdvert = v;
            } else if ("GDT_ADVERT_DEFINE".equals(item.key)) {
                showGdtAdvert = v;
            } else if ("SHOW_FULI_BAIDU".equals(item.key)) {
                showBaiduFuli = v;
            } else if ("UPLOAD_LOG".equals(item.key)) {
                uploadLogSwitchOn = v;
            } else if ("TRIGGER_DNS_SERVICE".equals(item.key)) {
                triggerDNSService = v;
            } else if ("TRIGGER_HTTPS_SERVICE".equals(item.key)) {
                triggerHttpsService = v;
            } else if ("PHONE_AREA".equals(item.key)) {
                phoneArea = v;
            } else if ("TRIGGER_HWPAY".equals(item.key)) {
                triggerHwPay = v;
            }
        }
    }

    public boolean isShowBaiduFuli() {
        return "true".equalsIgnoreCase(showBaiduFuli) || "1".equals(showBaiduFuli);
    }

    public String getAdoArea() { return adoArea; }
    public void setAdoArea(String v) { adoArea = v; }
    public String getJumpTime() { return jumpTime; }
    public void setJumpTime(String v) { jumpTime = v; }
    public String getShowBaiduAdvert() { return showBaiduAdvert; }
    public void setShowBaiduAdvert(String v) { showBaiduAdvert = v; }
    public String getShowGdtAdvert() { return showGdtAdvert; }
    public void setShowGdtAdvert(String v) { showGdtAdvert = v; }
    public String getShowBaiduFuli() { return showBaiduFuli; }
    public void setShowBaiduFuli(String v) { showBaiduFuli = v; }
    public String getUploadLogSwitchOn() { return uploadLogSwitchOn; }
    public void setUploadLogSwitchOn(String v) { uploadLogSwitchOn = v; }
    public String getDNSState() { return triggerDNSService; }
    public void setTriggerDNSService(String v) { triggerDNSService = v; }
    public String getHttpsState() { return triggerHttpsService; }
    public void setTriggerHttpsService(String v) { triggerHttpsService = v; }
    public String getPhoneArea() { return phoneArea; }
    public void setPhoneArea(String v) { phoneArea = v; }
    public String getHWPayState() { return triggerHwPay; }
    public void setTriggerHwPay(String v) { triggerHwPay = v; }
}
