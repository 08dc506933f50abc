package com.torsaza.framework.model.viewer.config;

import com.torsaza.framework.model.viewer.Rect;

/**
 * 阅读器的全部设置（StorageService 存入/读出 SharedPreferences "kingreaderv3"）和阅读区的布局计算。
 */
public class ViewerSetting {
    public static class Constant {
        public static final int MIN_FONT_SIZE = 12;
        public static final int MAX_FONT_SIZE = 80;
    }

    public GlobSetting globSetting = new GlobSetting();
    public TextNormalSetting txtSetting = new TextNormalSetting();
    public TextTypeset txtTypeset = new TextTypeset();
    public TextGestureSetting txtGesture = new TextGestureSetting();
    public WorkArea workArea = new WorkArea();
    public InfoArea infoArea = new InfoArea();
    public Toolbar toolbar = new Toolbar();
    public MultimediaSetting mediaSetting = new MultimediaSetting();
    public HtmlSetting htmlSetting = new HtmlSetting();
    public PicNormalSetting picSetting = new PicNormalSetting();
    public PluginSetting pluginSetting = new PluginSetting();
    public UpdateSetting updateSetting = new UpdateSetting();
    public OfflineModeSetting offlineModeSeting = new OfflineModeSetting();
    public Keyboard txtKeyboard = new Keyboard();
    public Keyboard picKeyboard = new Keyboard();
    public Theme txtTheme = new Theme();
    public Theme picTheme = new Theme();
    public Theme txtNeightTheme = new Theme();
    public Theme txtDayTimeTheme = new Theme();

    private boolean fullScreen = false;

    public ViewerSetting() {
        txtTheme.setThemeTemplate(9);
        txtDayTimeTheme.setThemeTemplate(9);
        txtNeightTheme.setThemeTemplate(5);
        picTheme.setThemeTemplate(17);
        fullScreen = globSetting.startupIsFullScreen;
    }

    /** 阅读区为视图的 (left, top, width, height) */
    public void init(int left, int top, int width, int height) {
        workArea.area = new Rect(left, top, left + width, top + height);
    }

    public boolean isFullScreenMode() {
        return fullScreen;
    }

    public void enableFullScreenMode(boolean isFull) {
        fullScreen = isFull;
    }

    /** 底部信息栏是否显示：非全屏时总显示，全屏时按 showInfoInFullScreen */
    public boolean infoAreaIsVisible() {
        return !fullScreen || txtSetting.showInfoInFullScreen;
    }

    /**
     * 正文区：阅读区去掉左右上页边距。withInfoArea 为 true 时下边到阅读区底部（包括下边距和信息栏），
     * 否则再去掉下边距和（显示时的）信息栏高度。
     */
    public Rect getTextArea(boolean withInfoArea) {
        Rect a = workArea.area;
        int bottom = a.bottom;
        if (!withInfoArea) {
            bottom -= workArea.pageVGap1;
            if (infoAreaIsVisible()) {
                bottom -= infoArea.height();
            }
        }
        return new Rect(a.left + workArea.pageHGap0, a.top + workArea.pageVGap0,
                a.right - workArea.pageHGap1, bottom);
    }

    /** 退出自动滚屏 */
    public void setNormalMode() {
        txtSetting.setNormalMode();
    }

    /** 换用 src 的主题和排版（src 是本对象时不变） */
    public void changeLayout(ViewerSetting src) {
        if (src == null || src == this) {
            return;
        }
        txtTheme = (Theme) src.txtTheme.clone();
        txtTypeset = src.txtTypeset;
        workArea.pageHGap0 = src.workArea.pageHGap0;
        workArea.pageHGap1 = src.workArea.pageHGap1;
        workArea.pageVGap0 = src.workArea.pageVGap0;
        workArea.pageVGap1 = src.workArea.pageVGap1;
    }

    /**
     * 使用主题。keepWorkArea 为 false 时主题的页边距成为阅读区的页边距。
     */
    public void applyTheme(Theme theme, boolean keepWorkArea) {
        if (theme == null) {
            return;
        }
        txtTheme = theme;
        if (!keepWorkArea) {
            workArea.pageHGap0 = theme.padding.left;
            workArea.pageHGap1 = theme.padding.right;
            workArea.pageVGap0 = theme.padding.top;
            workArea.pageVGap1 = theme.padding.bottom;
        }
    }

    /** 恢复缺省设置，字号、行距、页边距和信息栏按屏幕密度缩放 */
    public void setDefault(float density) {
        Rect area = workArea.area;
        globSetting = new GlobSetting();
        txtSetting = new TextNormalSetting();
        txtTypeset = new TextTypeset();
        txtGesture = new TextGestureSetting();
        infoArea = new InfoArea();
        toolbar = new Toolbar();
        mediaSetting = new MultimediaSetting();
        htmlSetting = new HtmlSetting();
        picSetting = new PicNormalSetting();
        pluginSetting = new PluginSetting();
        txtKeyboard = new Keyboard();
        picKeyboard = new Keyboard();
        txtTheme = new Theme();
        txtTheme.setThemeTemplate(9);
        txtDayTimeTheme = new Theme();
        txtDayTimeTheme.setThemeTemplate(9);
        txtNeightTheme = new Theme();
        txtNeightTheme.setThemeTemplate(5);
        picTheme = new Theme();
        picTheme.setThemeTemplate(17);

        TextFont font = txtTheme.font;
        font.size = (int) (16 * density + 0.5f);
        font.rowGap = (int) (8 * density + 0.5f);
        infoArea.infoFontSize = (int) (12 * density + 0.5f);
        infoArea.infoAreaRowGap = (int) (4 * density + 0.5f);
        int gap = (int) (16 * density + 0.5f);
        workArea = new WorkArea();
        workArea.area = area;
        workArea.pageHGap0 = gap;
        workArea.pageHGap1 = gap;
        workArea.pageVGap0 = gap;
        workArea.pageVGap1 = gap;
        txtTheme.padding.set(gap, gap, gap, gap);
        txtDayTimeTheme.font = (TextFont) font.clone();
        txtDayTimeTheme.padding.set(gap, gap, gap, gap);
        txtNeightTheme.font.size = font.size;
        txtNeightTheme.font.rowGap = font.rowGap;
        txtNeightTheme.padding.set(gap, gap, gap, gap);
    }
}
