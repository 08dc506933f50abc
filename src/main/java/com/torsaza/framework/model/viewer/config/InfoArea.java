package com.torsaza.framework.model.viewer.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 页面底部的信息栏：阅读进度、电量、时间和书名。
 */
public class InfoArea {
    public int infoFontSize = 15;
    public int infoAreaRowGap = 6;
    public boolean showBatteryIcon = true;

    private byte batteryLifePercent = 100;
    private float readPercent = 0;
    private String timeString = "";
    private String bookTitle = "";

    /** 信息栏的高度 */
    public int height() {
        return infoFontSize + infoAreaRowGap * 2;
    }

    public byte getBatteryLifePercent() {
        return batteryLifePercent;
    }

    public void setBatteryLifePercent(byte percent) {
        batteryLifePercent = percent;
    }

    /** percent：0 到 1 */
    public void setReadPercent(float percent) {
        readPercent = percent;
    }

    public void updateTime() {
        timeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public void setBookTitle(String title) {
        bookTitle = title == null ? "" : title;
    }

    public String getPercentString() {
        return String.format(Locale.US, "%.2f%%", readPercent * 100);
    }

    public String getBetteryLifeString() {
        return batteryLifePercent + "%";
    }

    public String getTimeString() {
        return timeString;
    }

    /** 书名最多 maxChars 个字，超出的以 "..." 结尾 */
    public String getPaintBookTitle(int maxChars) {
        if (maxChars <= 0) {
            return "";
        }
        if (bookTitle.length() <= maxChars) {
            return bookTitle;
        }
        return maxChars > 1 ? bookTitle.substring(0, maxChars - 1) + "..." : bookTitle.substring(0, 1);
    }

    public void assign(InfoArea src) {
        infoFontSize = src.infoFontSize;
        infoAreaRowGap = src.infoAreaRowGap;
        showBatteryIcon = src.showBatteryIcon;
        batteryLifePercent = src.batteryLifePercent;
        readPercent = src.readPercent;
        timeString = src.timeString;
        bookTitle = src.bookTitle;
    }

    /** 显示的内容与 old 相比是否有改变 */
    public boolean isChanged(InfoArea old) {
        return !toString().equals(old.toString()) || showBatteryIcon != old.showBatteryIcon;
    }

    @Override
    public String toString() {
        return getPercentString() + " " + getBetteryLifeString() + " " + timeString + " " + bookTitle;
    }
}
