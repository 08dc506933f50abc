package com.torsaza.framework.os.android.ui.main.config;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.model.viewer.config.GlobSetting;
import com.torsaza.framework.model.viewer.config.HtmlSetting;
import com.torsaza.framework.model.viewer.config.HyperLinkTheme;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.model.viewer.config.PicNormalSetting;
import com.torsaza.framework.model.viewer.config.ScrollMode;
import com.torsaza.framework.model.viewer.config.SelectionTheme;
import com.torsaza.framework.model.viewer.config.TextBackground;
import com.torsaza.framework.model.viewer.config.TextFont;
import com.torsaza.framework.model.viewer.config.TextGestureSetting;
import com.torsaza.framework.model.viewer.config.TextNormalSetting;
import com.torsaza.framework.model.viewer.config.TextTypeset;
import com.torsaza.framework.model.viewer.config.UpdateSetting;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.net.charge.ChargeRemember;
import com.torsaza.framework.os.android.ui.page.ThemePage;
import com.torsaza.framework.os.android.util.StringUtil;
import java.util.ArrayList;

/**
 * <p>
 * Description: 客户端设置存储服务
 * </p>
 */
public final class StorageService implements IViewerSettingDao {
    private SharedPreferences sp;
    /**
     * The put helpers stage changes in this editor, so it must be set before they run.
     */
    private SharedPreferences.Editor spe;

    /**
     * The array order fixes the cursor column indices used in readUpload: 0 is id, 1 is name, 2 is
     * progress and 3 is read time.
     */
    private static final String[] TABLE_UPLOAD_FLDS = {
            "book_id", "book_name",
            "book_progress", "book_readtime",
            "book_author", "book_channel",
    };

    /**
     * The array order fixes the cursor indices in findBookBatchDownloadNum: 3 is vcount and 4 is
     * isremember.
     */
    private static final String[] TABLE_BD_FLDS = {
            "_id",
            "user_name",
            "book_id",
            "vcount",
            "isremember"
    };

    /**
     * Only readUpload and findBookBatchDownloadNum tolerate a null db. The other methods that use
     * it need a non-null instance.
     */
    private SQLiteDatabase db;

    private void loadTextSetting(ViewerSetting setting) {
        ScrollMode scrollMode = setting.txtSetting.settingScrollMode;
        scrollMode.scrollMode = getInt("txt_set_scroll_mode", scrollMode.scrollMode);
        scrollMode.waitTime = sp.getInt("txt_set_scroll_timing", scrollMode.waitTime);
        scrollMode.scrollPixels = sp.getInt("txt_set_scroll_speed", scrollMode.scrollPixels);

        TextNormalSetting tns = setting.txtSetting;
        tns.showInfoInFullScreen = sp.getBoolean("txt_set_common_show_summary",
                tns.showInfoInFullScreen);
        tns.isSearchFromBegin = sp.getBoolean("txt_set_common_search_from_begin",
                tns.isSearchFromBegin);

        GlobSetting gs = setting.globSetting;
        // This falls back to 0 rather than to the field's current value, so a missing key
        // overrides any value set earlier.
        gs.vmMinHeapSize = getInt("sys_set_common_reading_cache", 0);

        tns.autoNextFile = sp.getBoolean("txt_set_common_auto_next_file", tns.autoNextFile);
        tns.saveLastLine = sp.getBoolean("txt_set_common_keep_last_line", tns.saveLastLine);

        TextEncoding.DefaultAnsiCharsetName = sp.getString("txt_set_common_def_charset_name",
                TextEncoding.DefaultAnsiCharsetName);

        TextTypeset tt = setting.txtTypeset;
        tt.isFirstLineIndent = sp.getBoolean("txt_set_typeset_indent", tt.isFirstLineIndent);
        tt.zipBlankCount = getInt("txt_set_typeset_zip_blank", tt.zipBlankCount);
        tt.chineseCovertMode = getInt("txt_set_typeset_chinese_covert_mode", tt.chineseCovertMode);

        tt.isWordBreak = sp.getBoolean("txt_set_typeset_work_break", tt.isWordBreak);
        tt.isSmartEnter = sp.getBoolean("txt_set_typeset_combine_break_line", tt.isSmartEnter);
        tt.isVertical = sp.getBoolean("txt_set_typeset_vertical_mode", tt.isVertical);

        TextGestureSetting tgs = setting.txtGesture;
        tgs.gtl2rIsTurnPage = getBoolean("txt_set_gesture_l2r_v2", tgs.gtl2rIsTurnPage);
        tgs.gtt2bIsAniScroll = getBoolean("txt_set_gesture_t2b", tgs.gtt2bIsAniScroll);
        tgs.gtShowMenu = getBoolean("txt_set_gesture_show_menu", tgs.gtShowMenu);
        tgs.gtclkMode = getInt("txt_set_gesture_clk", tgs.gtclkMode);
        tgs.gtClickInterval = getInt("txt_set_gesture_clk_interval", tgs.gtClickInterval);
        tgs.gtlt2lbIsAdjustBrightness = getBoolean("txt_set_gesture_lt2lb", tgs.gtlt2lbIsAdjustBrightness);
        tgs.gtrt2tbIsDynaimcZoom = getBoolean("txt_set_gesture_rt2rb", tgs.gtrt2tbIsDynaimcZoom);
        tgs.gtMultiPtsZoom = sp.getBoolean("txt_set_gesture_mulpt_zoom", tgs.gtMultiPtsZoom);

        boolean needSetDefTheme = false;
        TextBackground tb = setting.txtTheme.bkg;
        tb.bkcFillMode = getInt("txt_set_theme_bkg_color_fill_mode_v2", tb.bkcFillMode);
        tb.bkColor = sp.getInt("txt_set_theme_bkg_color_v2", tb.bkColor);
        tb.useImage = sp.getBoolean("txt_set_theme_bkg_use_img_v2", tb.useImage);
        // The background falls back to the default template in two cases: the image flag is set
        // but no name is stored, or the name is not a built-in resource (getBkImageRes returns -1)
        // and no file exists at that path.
        if (tb.useImage) {
            tb.imgName = sp.getString("txt_set_theme_bkg_img_v2", tb.imgName);

            if (tb.imgName == null) {
                needSetDefTheme = true;
            } else if (tb.getBkImageRes() == -1) {
                if (!FileSystem.fileIsExist(tb.imgName)) {
                    needSetDefTheme = true;
                }
            }
        }

        TextFont tf = setting.txtTheme.font;
        tf.isBold = sp.getBoolean("txt_set_theme_font_bold", tf.isBold);
        tf.renderQuality = getInt("txt_set_theme_font_render_quality", tf.renderQuality);
        tf.name = sp.getString("txt_set_theme_font_name", tf.name);
        tf.fontPaths = getFontPaths();
        tf.isAntiFlicker = sp.getBoolean("txt_set_theme_font_anti_flicker", tf.isAntiFlicker);
        tf.withShadow = sp.getBoolean("txt_set_theme_font_shadow", tf.withShadow);
        tf.size = sp.getInt("txt_set_theme_font_size_v2", tf.size);
        tf.rowGap = sp.getInt("txt_set_theme_font_row_gap", tf.rowGap);
        tf.color = sp.getInt("txt_set_theme_font_color_v2", tf.color);

        // The fallback template is applied after the background and font have been read, so
        // whatever the template sets replaces those stored values. The link and selection colours
        // below are read afterwards and keep their stored values.
        if (needSetDefTheme) {
            setting.txtTheme.setThemeTemplate(9);
        }

        HyperLinkTheme lk = setting.txtTheme.linkTheme;
        lk.txtLinkColor = sp.getInt("txt_set_theme_link_tc", lk.txtLinkColor);
        lk.imgLinkColor = sp.getInt("txt_set_theme_link_ic", lk.imgLinkColor);
        lk.clickedLinkColor = sp.getInt("txt_set_theme_link_cc", lk.clickedLinkColor);

        SelectionTheme selTheme = setting.txtTheme.selTheme;
        selTheme.bkgColor = sp.getInt("txt_set_theme_sel_bkc", selTheme.bkgColor);
        selTheme.txtColor = sp.getInt("txt_set_theme_sel_tc", selTheme.txtColor);
        selTheme.annoBkgColor = sp.getInt("txt_set_theme_anno_bkc", selTheme.annoBkgColor);
        ThemePage.CUR_SEL_ID = sp.getLong("txt_set_theme_cur_sel", ThemePage.CUR_SEL_ID);

        setting.txtKeyboard.keyVolUp = sp.getInt("txt_set_kb_vol_up", setting.txtKeyboard.keyVolUp);
        setting.txtKeyboard.keyVolDown = sp.getInt("txt_set_kb_vol_down", setting.txtKeyboard.keyVolDown);

        // The picture viewer has no volume-key entries of its own, so it always takes the text
        // viewer's keys.
        setting.picKeyboard.keyVolUp = setting.txtKeyboard.keyVolUp;
        setting.picKeyboard.keyVolDown = setting.txtKeyboard.keyVolDown;
    }

    private ArrayList<String> getFontPaths() {
        ArrayList<String> v = new ArrayList<String>();
        return v;
    }

    private void loadDayTimeModeSetting(ViewerSetting setting) {

        boolean needSetDefTheme = false;
        TextBackground tb = setting.txtDayTimeTheme.bkg;
        tb.bkcFillMode = getInt("daytime_txt_set_theme_bkg_color_fill_mode_v2", tb.bkcFillMode);
        tb.bkColor = sp.getInt("daytime_txt_set_theme_bkg_color_v2", tb.bkColor);
        tb.useImage = sp.getBoolean("daytime_txt_set_theme_bkg_use_img_v2", tb.useImage);
        if (tb.useImage) {
            tb.imgName = sp.getString("daytime_txt_set_theme_bkg_img_v2", tb.imgName);

            if (tb.imgName == null) {
                needSetDefTheme = true;
            } else if (tb.getBkImageRes() == -1) {
                if (!FileSystem.fileIsExist(tb.imgName)) {
                    needSetDefTheme = true;
                }
            }
        }

        TextFont tf = setting.txtDayTimeTheme.font;
        tf.isBold = sp.getBoolean("daytime_txt_set_theme_font_bold", tf.isBold);
        tf.renderQuality = getInt("daytime_txt_set_theme_font_render_quality", tf.renderQuality);
        tf.name = sp.getString("daytime_txt_set_theme_font_name", tf.name);
        tf.isAntiFlicker = sp.getBoolean("daytime_txt_set_theme_font_anti_flicker", tf.isAntiFlicker);
        tf.withShadow = sp.getBoolean("daytime_txt_set_theme_font_shadow", tf.withShadow);
        tf.size = sp.getInt("daytime_txt_set_theme_font_size_v2", tf.size);
        tf.rowGap = sp.getInt("daytime_txt_set_theme_font_row_gap", tf.rowGap);
        tf.color = sp.getInt("daytime_txt_set_theme_font_color_v2", tf.color);

        // The fallback template is applied to txtTheme, not to txtDayTimeTheme.
        if (needSetDefTheme) {
            setting.txtTheme.setThemeTemplate(9);
        }

        HyperLinkTheme lk = setting.txtDayTimeTheme.linkTheme;
        lk.txtLinkColor = sp.getInt("daytime_txt_set_theme_link_tc", lk.txtLinkColor);
        lk.imgLinkColor = sp.getInt("daytime_txt_set_theme_link_ic", lk.imgLinkColor);
        lk.clickedLinkColor = sp.getInt("daytime_txt_set_theme_link_cc", lk.clickedLinkColor);

        SelectionTheme selTheme = setting.txtDayTimeTheme.selTheme;
        selTheme.bkgColor = sp.getInt("daytime_txt_set_theme_sel_bkc", selTheme.bkgColor);
        selTheme.txtColor = sp.getInt("daytime_txt_set_theme_sel_tc", selTheme.txtColor);
        selTheme.annoBkgColor = sp.getInt("daytime_txt_set_theme_anno_bkc", selTheme.annoBkgColor);

        // If no day-time brightness is stored, it starts from the global screen light.
        setting.txtDayTimeTheme.screenLight = sp.getInt("daytime_screenlight", setting.globSetting.screenLight);
    }

    private void loadNeightModeSetting(ViewerSetting setting) {

        boolean needSetDefTheme = false;
        TextBackground tb = setting.txtNeightTheme.bkg;
        tb.bkcFillMode = getInt("neight_txt_set_theme_bkg_color_fill_mode_v2", tb.bkcFillMode);
        tb.bkColor = sp.getInt("neight_txt_set_theme_bkg_color_v2", tb.bkColor);
        tb.useImage = sp.getBoolean("neight_txt_set_theme_bkg_use_img_v2", tb.useImage);
        if (tb.useImage) {
            tb.imgName = sp.getString("neight_txt_set_theme_bkg_img_v2", tb.imgName);

            if (tb.imgName == null) {
                needSetDefTheme = true;
            } else if (tb.getBkImageRes() == -1) {
                if (!FileSystem.fileIsExist(tb.imgName)) {
                    needSetDefTheme = true;
                }
            }
        }

        TextFont tf = setting.txtNeightTheme.font;
        tf.isBold = sp.getBoolean("neight_txt_set_theme_font_bold", tf.isBold);
        tf.renderQuality = getInt("neight_txt_set_theme_font_render_quality", tf.renderQuality);
        tf.name = sp.getString("neight_txt_set_theme_font_name", tf.name);
        tf.isAntiFlicker = sp.getBoolean("neight_txt_set_theme_font_anti_flicker", tf.isAntiFlicker);
        tf.withShadow = sp.getBoolean("neight_txt_set_theme_font_shadow", tf.withShadow);
        tf.size = sp.getInt("neight_txt_set_theme_font_size_v2", tf.size);
        tf.rowGap = sp.getInt("neight_txt_set_theme_font_row_gap", tf.rowGap);
        tf.color = sp.getInt("neight_txt_set_theme_font_color_v2", tf.color);

        if (needSetDefTheme) {
            // The fallback here is template 5, while the text and day-time loaders use 9.
            setting.txtTheme.setThemeTemplate(5);
        }

        HyperLinkTheme lk = setting.txtNeightTheme.linkTheme;
        lk.txtLinkColor = sp.getInt("neight_txt_set_theme_link_tc", lk.txtLinkColor);
        lk.imgLinkColor = sp.getInt("neight_txt_set_theme_link_ic", lk.imgLinkColor);
        lk.clickedLinkColor = sp.getInt("neight_txt_set_theme_link_cc", lk.clickedLinkColor);

        SelectionTheme selTheme = setting.txtNeightTheme.selTheme;
        selTheme.bkgColor = sp.getInt("neight_txt_set_theme_sel_bkc", selTheme.bkgColor);
        selTheme.txtColor = sp.getInt("neight_txt_set_theme_sel_tc", selTheme.txtColor);
        selTheme.annoBkgColor = sp.getInt("neight_txt_set_theme_anno_bkc", selTheme.annoBkgColor);

        setting.txtNeightTheme.screenLight = sp.getInt("neight_screenlight", setting.globSetting.screenLight);
    }

    private void loadPicSetting(ViewerSetting setting) {
        PicNormalSetting setting2 = setting.picSetting;

        // The cast to byte keeps only the low 8 bits of the stored value, so a stored 300 becomes
        // 44.
        setting2.picOpenMode = (byte) getInt("pic_set_open_mode", setting2.picOpenMode);
        setting2.picAlignMode = (byte) getInt("pic_set_align_mode", setting2.picAlignMode);
        setting2.keepLastZoomScale = sp.getBoolean("pic_set_comic_mode", setting2.keepLastZoomScale);
    }

    private void loadHtmlSetting(ViewerSetting setting) {
        HtmlSetting setting2 = setting.htmlSetting;

        setting2.autoFitScreenWidth = sp.getBoolean("html_set_auto_fit_screen_width", setting2.autoFitScreenWidth);
        setting2.blockNetworkImage = sp.getBoolean("html_set_block_network_image", setting2.blockNetworkImage);
        setting2.isTextMode = sp.getBoolean("html_set_is_text_mode", setting2.isTextMode);
        setting2.showZoomInControls = sp.getBoolean("html_set_show_zoom_controls", setting2.showZoomInControls);
        setting2.scale = sp.getInt("html_set_scale", setting2.scale);
    }

    private void loadNetSetting(ViewerSetting setting) {
        UpdateSetting setting2 = setting.updateSetting;

        setting2.lastUpdateTime = sp.getLong("update_time", setting2.lastUpdateTime);
        setting2.shelfShowMode = sp.getLong("shelf_show_mode", setting2.shelfShowMode);
        setting2.lastCheckNotificationTime = sp.getLong("check_notification_time",
                setting2.lastCheckNotificationTime);
        // A missing entry counts as "entered just now", not as never entered.
        setting2.lastEnterBookStoreTime = sp.getLong("enter_bookstore_time", System.currentTimeMillis());
        // A missing entry counts as never uploaded: 0, not the field's current value.
        setting2.lastUploadBookTime = sp.getLong("check_upload_book_time", 0);
    }

    /**
     * When either name is empty this returns null, not defaultValue, so callers must handle null
     * as well as the default.
     */
    public static String readPreferences(Context ctx, String simpleName,
                                         String propertyName, String defaultValue) {
        if (StringUtil.isEmpty(simpleName) || StringUtil.isEmpty(propertyName)) {
            return null;
        }
        SharedPreferences sp = ctx.getSharedPreferences(simpleName, Context.MODE_PRIVATE);
        return sp.getString(propertyName, defaultValue);
    }

    /**
     * Returns false without writing when either name is empty. Otherwise it returns the result of
     * commit, which writes synchronously.
     */
    public static boolean writePreferences(Context ctx, String simpleName,
                                           String propertyName, String value) {
        if (StringUtil.isEmpty(simpleName) || StringUtil.isEmpty(propertyName)) {
            return false;
        }
        SharedPreferences sp = ctx.getSharedPreferences(simpleName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(propertyName, value);
        return spe.commit();
    }

    /**
     * The "bookstore_version" file holds both these float entries and the long
     * booklist_click_time. The name passed here must not be "booklist_click_time", or the type
     * mismatch makes one of the reads throw.
     */
    public static float readBookStoreSetting(Context ctx, String name, float defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences("bookstore_version", Context.MODE_PRIVATE);
        return sp.getFloat(name, defaultValue);
    }

    public static boolean writeBookStoreSetting(Context ctx, String name, float value) {
        SharedPreferences sp = ctx.getSharedPreferences("bookstore_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putFloat(name, value);
        return spe.commit();
    }

    public static long readBookListTips(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("bookstore_version", Context.MODE_PRIVATE);
        return sp.getLong("booklist_click_time", 0);
    }

    public static boolean writeBookListTips(Context ctx, long click_time) {
        SharedPreferences sp = ctx.getSharedPreferences("bookstore_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putLong("booklist_click_time", click_time);
        return spe.commit();
    }

    /**
     * Returns an empty string, never null, when no phone is stored.
     */
    public static String readUserPhone(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        return sp.getString("phone", "");
    }

    public static boolean writeUserPhone(Context ctx, String phone) {
        SharedPreferences sp = ctx.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("phone", phone);
        return spe.commit();
    }

    public static int readIPSetting(Context ctx, int defaultV) {
        SharedPreferences sp = ctx.getSharedPreferences("ip_address", Context.MODE_PRIVATE);
        return sp.getInt("test_ip_v6", defaultV);
    }

    public static boolean writeIPSetting(Context ctx, int v) {
        SharedPreferences sp = ctx.getSharedPreferences("ip_address", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("test_ip_v6", v);
        return spe.commit();
    }

    public static boolean readNewIconMenuSeting(Context ctx, boolean defaultV) {
        SharedPreferences sp = ctx.getSharedPreferences("bkshelf_menu", Context.MODE_PRIVATE);
        return sp.getBoolean("isshow", defaultV);
    }

    public static boolean writeNewIconMenuSeting(Context ctx, boolean v) {
        SharedPreferences sp = ctx.getSharedPreferences("bkshelf_menu", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("isshow", v);
        return spe.commit();
    }

    public static boolean readShelfStyle(Context ctx, boolean defaultV) {
        SharedPreferences sp = ctx.getSharedPreferences("shelfstyle", Context.MODE_PRIVATE);
        return sp.getBoolean("islist", defaultV);
    }

    public static boolean writeShelfStyle(Context ctx, boolean v) {
        SharedPreferences sp = ctx.getSharedPreferences("shelfstyle", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("islist", v);
        return spe.commit();
    }

    /**
     * Keys read through getInt and getBoolean hold their values as strings, and those strings are
     * parsed here. A key stored as a native int or boolean makes getString throw
     * ClassCastException. A non-numeric string makes parseInt throw NumberFormatException. Keys
     * read with sp.getInt must stay native ints, so one key must never be read both ways.
     */
    private int getInt(String name, int def) {
        return Integer.parseInt(sp.getString(name, Integer.toString(def)));
    }

    /**
     * This writes the string form that getInt parses back, for example 12 is written as "12". It
     * only stages the value in spe, and nothing is stored until the editor commits.
     */
    private void putInt(String name, int v) {
        spe.putString(name, Integer.toString(v));
    }

    private boolean getBoolean(String name, boolean def) {
        return Boolean.parseBoolean(sp.getString(name, Boolean.toString(def)));
    }

    private void putBoolean(String name, boolean v) {
        spe.putString(name, Boolean.toString(v));
    }

    /**
     * book_id is an autoincrement primary key. Returns false, without rethrowing, if the statement
     * fails. IF NOT EXISTS makes a repeat call a no-op.
     */
    private boolean createUploadBookTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("upload_book")
                .append('(')
                .append("book_id")
                .append(" INTEGER PRIMARY KEY autoincrement, ")
                .append("book_name").append(" TEXT, ")
                .append("book_progress").append(" TEXT, ")
                .append("book_readtime").append(" TEXT, ")
                .append("book_author").append(" TEXT, ")
                .append("book_channel").append(" TEXT");
        sb.append(");");
        try {
            db.execSQL(sb.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An empty history is returned when the database is absent or closed. Progress is stored as
     * text and parsed as a float. If a row fails to parse, the loop stops, and the rows added
     * before it stay in the result. Both Exception and Error are caught, so this method never
     * throws.
     */
    public ReadHistory readUpload() {
        ReadHistory history = new ReadHistory();
        Cursor cursor = null;
        try {
            if (db == null || !db.isOpen()) {
                return history;
            }
            cursor = db.query("upload_book", TABLE_UPLOAD_FLDS, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                BookUrl bu = new BookUrl();
                bu.lastReadBmc = new BookmarkWithContent();
                bu.id = cursor.getInt(0);
                bu.url = cursor.getString(1);
                String re = cursor.getString(2);
                float percent = Float.parseFloat(re);
                bu.lastReadBmc.percent = percent;
                bu.lastReadDate = cursor.getString(3);
                history.add(bu);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
        return history;
    }

    public void addUpload(BookUrl url) {
        if (url != null && db.isOpen()) {
            ContentValues values = new ContentValues();
            // Progress is stored as text, for example 0.25f becomes "0.25", which readUpload
            // parses back with Float.parseFloat. lastReadBmc must be non-null here.
            String percent = Float.toString(url.lastReadBmc.percent);
            values.put("book_name", url.url);
            values.put("book_progress", percent);
            values.put("book_readtime", url.lastReadDate);
            // book_id is left out of the values, so SQLite assigns it from the autoincrement key.
            // "book_id" is passed as the null-column hack so an empty set of values still inserts
            // a row.
            db.insert("upload_book", "book_id", values);
        }
    }

    public void updateUpload(BookUrl url) {
        if (url != null && db.isOpen()) {
            ContentValues values = new ContentValues();
            String percent = Float.toString(url.lastReadBmc.percent);
            values.put("book_name", url.url);
            values.put("book_progress", percent);
            values.put("book_readtime", url.lastReadDate);
            // This matches on url.id, which must be the book_id that SQLite assigned when the row
            // was inserted. If no row has that id, nothing changes.
            db.update("upload_book", values, "book_id" + "=" +
                    Long.toString(url.id), null);
        }
    }

    /**
     * In SQLite, columns declared LONG get NUMERIC affinity, so whole numbers are still stored as
     * integers. Returns false if the statement fails.
     */
    private boolean createBatchDownloadTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("batch_download_count")
                .append('(')
                .append("_id")
                .append(" INTEGER PRIMARY KEY autoincrement, ")
                .append("user_name").append(" TEXT, ")
                .append("book_id").append(" LONG, ")
                .append("vcount").append(" LONG, ")
                .append("isremember").append(" LONG");
        sb.append(");");
        try {
            db.execSQL(sb.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public ChargeRemember findBookBatchDownloadNum(String username, long bookid) {
        ChargeRemember cremeber = new ChargeRemember();
        Cursor cursor = null;
        try {
            if (db == null || !db.isOpen()) {
                return cremeber;
            }
            // username is bound as a parameter, while bookid is written into the clause as a
            // decimal literal.
            String where = "user_name" + "=?" + " and " + "book_id" + "=" + Long.toString(bookid);
            cursor = db.query("batch_download_count", TABLE_BD_FLDS, where, new String[]{username}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // When no row matches, moveToFirst leaves the cursor empty and getLong throws. The
                // empty catch then returns the ChargeRemember with its default values. If several
                // rows match, only the first one is read.
                cremeber.num = cursor.getLong(3);
                cremeber.remember = cursor.getLong(4);
                cursor.close();
            }
        } catch (Exception ex) {

        }
        return cremeber;
    }
}
