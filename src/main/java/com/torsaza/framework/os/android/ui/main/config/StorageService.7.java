package com.torsaza.framework.os.android.ui.main.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.viewer.config.GlobSetting;
import com.torsaza.framework.model.viewer.config.HtmlSetting;
import com.torsaza.framework.model.viewer.config.HyperLinkTheme;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.model.viewer.config.InfoArea;
import com.torsaza.framework.model.viewer.config.MultimediaSetting;
import com.torsaza.framework.model.viewer.config.PicNormalSetting;
import com.torsaza.framework.model.viewer.config.PluginSetting;
import com.torsaza.framework.model.viewer.config.ScrollMode;
import com.torsaza.framework.model.viewer.config.SelectionTheme;
import com.torsaza.framework.model.viewer.config.TextBackground;
import com.torsaza.framework.model.viewer.config.TextFont;
import com.torsaza.framework.model.viewer.config.TextGestureSetting;
import com.torsaza.framework.model.viewer.config.TextNormalSetting;
import com.torsaza.framework.model.viewer.config.TextTypeset;
import com.torsaza.framework.model.viewer.config.Toolbar;
import com.torsaza.framework.model.viewer.config.UpdateSetting;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.model.viewer.config.WorkArea;
import com.torsaza.framework.os.android.ui.page.ThemePage;

/**
 * Persists a ViewerSetting to SharedPreferences and reads it back, one key per field. Nothing is
 * written while sp is null.
 */
public final class StorageService implements IViewerSettingDao {
	private SharedPreferences sp;
	private SharedPreferences.Editor spe;

	private Context context;

	@Override
	public boolean saveSetting(ViewerSetting profile) {
		if (sp == null) {
			return false;
		}

		// Every save helper writes through the spe field, so they only work between this edit()
		// and the commit below. Called on its own, a helper hits a null editor. Two saves must not
		// overlap, because they share the field.
		spe = sp.edit();
		saveGlobSetting(profile);
		saveTextSetting(profile);
		saveDayTimeModeTextSetting(profile);
		saveNeightModeTextSetting(profile);
		savePicSetting(profile);
		saveHtmlSetting(profile);
		saveNetSetting(profile);
		// commit writes synchronously, but its result is not checked here, so this method returns
		// true whenever sp exists.
		spe.commit();
		// Drops the editor so the field holds one only during a save.
		spe = null;
		return true;
	}

	/**
	 * 注释：仅保存更新的配置。
	 */
	public boolean saveOnlyNetSetting(ViewerSetting set) {
		// Writes only when instance() exists and reports a stored setting; otherwise returns false
		// without touching the preferences.
		if (instance() != null && instance().settingExist()) {
			if (sp == null) {
				return false;
			}
			spe = sp.edit();
			saveNetSetting(set);
			// Unlike saveSetting, the commit result is passed back to the caller.
			boolean isEnable = spe.commit();
			spe = null;
			return isEnable;
		}
		return false;
	}

	private void saveGlobSetting(ViewerSetting set) {
		GlobSetting data = set.globSetting;
		// Key strings, including the _v2 suffixes and spellings such as "bettery" and "neight",
		// identify data already on the device. Changing one leaves the stored value unread, and
		// the loader falls back to its default.
		putInt("sys_set_common_screen_mode", data.screenMode);
		putInt("sys_set_common_keep_screen_on", data.screenCanSuspend);
		putInt("sys_set_common_screen_light1", data.screenLight);
		putInt("sys_set_common_auto_save_secs", data.autoSaveSeconds);
		spe.putBoolean("sys_set_common_show_last_read", data.startupShowBookShelf);
		spe.putBoolean("sys_set_show_sys_caption", data.showSysCaptionBar);
		spe.putBoolean("sys_set_show_quit_dlg1", data.showQuitConfirmDlg);
		spe.putString("sys_txt_def_tool", data.txtDefaultToolName);
		spe.putString("sys_pic_def_tool", data.picDefaultToolName);
		putInt("sys_set_screen_reading_mode", data.readingFontMode);

		WorkArea workArea = set.workArea;
		spe.putInt("sys_set_workarea_margin_top_v2", workArea.pageVGap0);
		spe.putInt("sys_set_workarea_margin_bottom_v2", workArea.pageVGap1);
		spe.putInt("sys_set_workarea_margin_left_v2", workArea.pageHGap0);
		spe.putInt("sys_set_workarea_margin_right_v2", workArea.pageHGap1);

		MultimediaSetting multimediaSetting = set.mediaSetting;
		spe.putBoolean("sys_set_enable_sound_fx", multimediaSetting.enableSoundFX);
		putInt("sys_set_txt_page_fx_type", multimediaSetting.aniFXTxtNextPage.fxType);
		putInt("sys_set_pic_page_fx_type", multimediaSetting.aniFXPicNextPage.fxType);
		putInt("sys_set_file_change_fx_type", multimediaSetting.aniFXFileChanged.fxType);
		putInt("sys_set_navigate_fx_type", multimediaSetting.aniFXNavigateFront.fxType);
		// Only the text page-turn duration is stored, under one shared key. On load it feeds
		// setDuration, with 400 when the key is absent.
		putInt("sys_set_fx_duration", multimediaSetting.aniFXTxtNextPage.fxDuration);

		InfoArea infoArea = set.infoArea;
		spe.putInt("sys_set_infoarea_font_size", infoArea.infoFontSize);
		spe.putBoolean("sys_set_infoarea_show_bettery_icon", infoArea.showBatteryIcon);

		Toolbar toolBar = set.toolbar;
		// Each toolbar array must hold at least five entries, or this throws
		// ArrayIndexOutOfBoundsException. Entries past the fifth are not stored.
		putInt("sys_set_txt_tb_1", toolBar.txtCmds[0]);
		putInt("sys_set_txt_tb_2", toolBar.txtCmds[1]);
		putInt("sys_set_txt_tb_3", toolBar.txtCmds[2]);
		putInt("sys_set_txt_tb_4", toolBar.txtCmds[3]);
		putInt("sys_set_txt_tb_5", toolBar.txtCmds[4]);

		putInt("sys_set_pic_tb_1", toolBar.picCmds[0]);
		putInt("sys_set_pic_tb_2", toolBar.picCmds[1]);
		putInt("sys_set_pic_tb_3", toolBar.picCmds[2]);
		putInt("sys_set_pic_tb_4", toolBar.picCmds[3]);
		putInt("sys_set_pic_tb_5", toolBar.picCmds[4]);

		putInt("sys_set_html_tb_1", toolBar.htmlCmds[0]);
		putInt("sys_set_html_tb_2", toolBar.htmlCmds[1]);
		putInt("sys_set_html_tb_3", toolBar.htmlCmds[2]);
		putInt("sys_set_html_tb_4", toolBar.htmlCmds[3]);
		putInt("sys_set_html_tb_5", toolBar.htmlCmds[4]);

		PluginSetting plugin = set.pluginSetting;
		spe.putBoolean("sys_set_plugin_pdf", plugin.pdfIsEnable);
		spe.putBoolean("sys_set_plugin_comic", plugin.comicIsEnable);
		spe.putBoolean("sys_set_plugin_mx", plugin.mxIsEnable);
		spe.putBoolean("sys_set_plugin_voice", plugin.voiceIsEnable);
	}

	private void saveTextSetting(ViewerSetting set) {
		ScrollMode data = set.txtSetting.settingScrollMode;
		putInt("txt_set_scroll_mode", data.scrollMode);
		spe.putInt("txt_set_scroll_timing", data.waitTime);
		spe.putInt("txt_set_scroll_speed", data.scrollPixels);
		TextNormalSetting textdata = set.txtSetting;
		spe.putBoolean("txt_set_common_show_summary", textdata.showInfoInFullScreen);
		spe.putBoolean("txt_set_common_search_from_begin", textdata.isSearchFromBegin);

		spe.putBoolean("txt_set_common_auto_next_file", textdata.autoNextFile);
		spe.putBoolean("txt_set_common_keep_last_line", textdata.saveLastLine);

		// 设置默认编码
		spe.putString("txt_set_common_def_charset_name", TextEncoding.DefaultAnsiCharsetName);

		// 设置内存拉升大小
		putInt("sys_set_common_reading_cache", (int) set.globSetting.vmMinHeapSize);

		TextTypeset typeset = set.txtTypeset;
		spe.putBoolean("txt_set_typeset_indent", typeset.isFirstLineIndent);
		putInt("txt_set_typeset_zip_blank", typeset.zipBlankCount);
		spe.putBoolean("txt_set_typeset_work_break", typeset.isWordBreak);
		spe.putBoolean("txt_set_typeset_combine_break_line", typeset.isSmartEnter);
		spe.putBoolean("txt_set_typeset_vertical_mode", typeset.isVertical);
		putInt("txt_set_typeset_chinese_covert_mode", typeset.chineseCovertMode);

		TextGestureSetting gesture = set.txtGesture;
		putBoolean("txt_set_gesture_l2r_v2", gesture.gtl2rIsTurnPage);
		putBoolean("txt_set_gesture_t2b", gesture.gtt2bIsAniScroll);
		putBoolean("txt_set_gesture_show_menu", gesture.gtShowMenu);
		putInt("txt_set_gesture_clk", gesture.gtclkMode);
		putInt("txt_set_gesture_clk_interval", gesture.gtClickInterval);
		putBoolean("txt_set_gesture_lt2lb", gesture.gtlt2lbIsAdjustBrightness);
		putBoolean("txt_set_gesture_rt2rb", gesture.gtrt2tbIsDynaimcZoom);
		spe.putBoolean("txt_set_gesture_mulpt_zoom", gesture.gtMultiPtsZoom);

		TextBackground background = set.txtTheme.bkg;
		spe.putInt("txt_set_theme_bkg_color_v2", background.bkColor);
		putInt("txt_set_theme_bkg_color_fill_mode_v2", background.bkcFillMode);
		spe.putBoolean("txt_set_theme_bkg_use_img_v2", background.useImage);
		// When useImage is false a null name is put, which SharedPreferences treats as removing
		// the key, so a previously stored image name is dropped rather than kept.
		spe.putString("txt_set_theme_bkg_img_v2", background.useImage ? background.imgName : null);

		TextFont font = set.txtTheme.font;
		spe.putBoolean("txt_set_theme_font_bold", font.isBold);
		spe.putBoolean("txt_set_theme_font_anti_flicker", font.isAntiFlicker);
		spe.putBoolean("txt_set_theme_font_shadow", font.withShadow);
		spe.putString("txt_set_theme_font_name", font.name);
		putInt("txt_set_theme_font_render_quality", font.renderQuality);
		spe.putInt("txt_set_theme_font_size_v2", font.size);
		spe.putInt("txt_set_theme_font_row_gap", font.rowGap);
		spe.putInt("txt_set_theme_font_color_v2", font.color);

		HyperLinkTheme linkTheme = set.txtTheme.linkTheme;
		spe.putInt("txt_set_theme_link_tc", linkTheme.txtLinkColor);
		spe.putInt("txt_set_theme_link_ic", linkTheme.imgLinkColor);
		spe.putInt("txt_set_theme_link_cc", linkTheme.clickedLinkColor);

		SelectionTheme selTheme = set.txtTheme.selTheme;
		spe.putInt("txt_set_theme_sel_bkc", selTheme.bkgColor);
		spe.putInt("txt_set_theme_sel_tc", selTheme.txtColor);
		spe.putInt("txt_set_theme_anno_bkc", selTheme.annoBkgColor);

		// Stores the static ThemePage.CUR_SEL_ID rather than a field of the profile.
		spe.putLong("txt_set_theme_cur_sel", ThemePage.CUR_SEL_ID);

		spe.putInt("txt_set_kb_vol_up", set.txtKeyboard.keyVolUp);
		spe.putInt("txt_set_kb_vol_down", set.txtKeyboard.keyVolDown);
	}

	/************************************************ 日间模式保存 *******************************************************/
	private void saveDayTimeModeTextSetting(ViewerSetting set) {
		// Mirrors the theme keys of saveTextSetting with a "daytime_" prefix, plus this mode's own
		// screen light. Keep the two key sets in step.
		TextBackground background = set.txtDayTimeTheme.bkg;
		spe.putInt("daytime_txt_set_theme_bkg_color_v2", background.bkColor);
		putInt("daytime_txt_set_theme_bkg_color_fill_mode_v2", background.bkcFillMode);
		spe.putBoolean("daytime_txt_set_theme_bkg_use_img_v2", background.useImage);
		spe.putString("daytime_txt_set_theme_bkg_img_v2", background.useImage ? background.imgName : null);

		TextFont font = set.txtDayTimeTheme.font;
		spe.putBoolean("daytime_txt_set_theme_font_bold", font.isBold);
		spe.putBoolean("daytime_txt_set_theme_font_anti_flicker", font.isAntiFlicker);
		spe.putBoolean("daytime_txt_set_theme_font_shadow", font.withShadow);
		spe.putString("daytime_txt_set_theme_font_name", font.name);
		putInt("daytime_txt_set_theme_font_render_quality", font.renderQuality);
		spe.putInt("daytime_txt_set_theme_font_size_v2", font.size);
		spe.putInt("daytime_txt_set_theme_font_row_gap", font.rowGap);
		spe.putInt("daytime_txt_set_theme_font_color_v2", font.color);

		HyperLinkTheme linkTheme = set.txtDayTimeTheme.linkTheme;
		spe.putInt("daytime_txt_set_theme_link_tc", linkTheme.txtLinkColor);
		spe.putInt("daytime_txt_set_theme_link_ic", linkTheme.imgLinkColor);
		spe.putInt("daytime_txt_set_theme_link_cc", linkTheme.clickedLinkColor);

		SelectionTheme selTheme = set.txtDayTimeTheme.selTheme;
		spe.putInt("daytime_txt_set_theme_sel_bkc", selTheme.bkgColor);
		spe.putInt("daytime_txt_set_theme_sel_tc", selTheme.txtColor);
		spe.putInt("daytime_txt_set_theme_anno_bkc", selTheme.annoBkgColor);
		/******************************** 日间模式屏幕亮度保存 *********************************/
		spe.putInt("daytime_screenlight", set.txtDayTimeTheme.screenLight);
	}

	/************************************************ 夜间模式保存 *******************************************************/
	private void saveNeightModeTextSetting(ViewerSetting set) {
		// Same layout again under the "neight_" prefix for the night theme.
		TextBackground background = set.txtNeightTheme.bkg;
		spe.putInt("neight_txt_set_theme_bkg_color_v2", background.bkColor);
		putInt("neight_txt_set_theme_bkg_color_fill_mode_v2", background.bkcFillMode);
		spe.putBoolean("neight_txt_set_theme_bkg_use_img_v2", background.useImage);
		spe.putString("neight_txt_set_theme_bkg_img_v2", background.useImage ? background.imgName : null);

		TextFont font = set.txtNeightTheme.font;
		spe.putBoolean("neight_txt_set_theme_font_bold", font.isBold);
		spe.putBoolean("neight_txt_set_theme_font_anti_flicker", font.isAntiFlicker);
		spe.putBoolean("neight_txt_set_theme_font_shadow", font.withShadow);
		spe.putString("neight_txt_set_theme_font_name", font.name);
		putInt("neight_txt_set_theme_font_render_quality", font.renderQuality);
		spe.putInt("neight_txt_set_theme_font_size_v2", font.size);
		spe.putInt("neight_txt_set_theme_font_row_gap", font.rowGap);
		spe.putInt("neight_txt_set_theme_font_color_v2", font.color);

		HyperLinkTheme linkTheme = set.txtNeightTheme.linkTheme;
		spe.putInt("neight_txt_set_theme_link_tc", linkTheme.txtLinkColor);
		spe.putInt("neight_txt_set_theme_link_ic", linkTheme.imgLinkColor);
		spe.putInt("neight_txt_set_theme_link_cc", linkTheme.clickedLinkColor);

		SelectionTheme selTheme = set.txtNeightTheme.selTheme;
		spe.putInt("neight_txt_set_theme_sel_bkc", selTheme.bkgColor);
		spe.putInt("neight_txt_set_theme_sel_tc", selTheme.txtColor);
		spe.putInt("neight_txt_set_theme_anno_bkc", selTheme.annoBkgColor);

		spe.putInt("neight_screenlight", set.txtNeightTheme.screenLight);
	}

	private void savePicSetting(ViewerSetting set) {
		PicNormalSetting data = set.picSetting;
		putInt("pic_set_open_mode", data.picOpenMode);
		putInt("pic_set_align_mode", data.picAlignMode);
		// This key holds keepLastZoomScale. Stored data is found by the key string, so it must
		// stay as it is.
		spe.putBoolean("pic_set_comic_mode", data.keepLastZoomScale);
	}

	private void saveHtmlSetting(ViewerSetting set) {
		HtmlSetting data = set.htmlSetting;
		// 是否自动调整图片适应屏幕宽度
		spe.putBoolean("html_set_auto_fit_screen_width", data.autoFitScreenWidth);
		// 是否禁止下载网络图片
		spe.putBoolean("html_set_block_network_image", data.blockNetworkImage);
		// 页面的渲染方式
		spe.putBoolean("html_set_is_text_mode", data.isTextMode);
		// 是否允许显示缩放按钮
		spe.putBoolean("html_set_show_zoom_controls", data.showZoomInControls);
		// 当前缩放比例
		spe.putInt("html_set_scale", data.scale);
	}

	/**
	 * 保存阅读更新设置。
	 */
	private void saveNetSetting(ViewerSetting set) {
		UpdateSetting data = set.updateSetting;
		// These values go in as longs, so they must be read back with getLong. SharedPreferences
		// throws ClassCastException when an entry is read as a different type.
		spe.putLong("update_time", data.lastUpdateTime);
		spe.putLong("shelf_show_mode", data.shelfShowMode);
		spe.putLong("check_notification_time", data.lastCheckNotificationTime);
		spe.putLong("enter_bookstore_time", data.lastEnterBookStoreTime);
		spe.putLong("check_upload_book_time", data.lastUploadBookTime);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// 载入设置

	private void loadGlobSetting(ViewerSetting set) {
		float lum = -1;
		// The context is cast to Activity. If it is not one, or the hardware call fails in any way
		// (Errors included), lum stays -1 and loading goes on.
		try {
			lum = AndroidHardware.getActivityBrightness((Activity) context);
		} catch (Exception e) {
		} catch (Error e) {
		}

		// Window brightness arrives as a fraction and is scaled to a percentage: 0.5 becomes 50.
		// The -1 sentinel, left when the read fails, passes through unscaled.
		int intLum = (int) (lum == -1 ? -1 : 100 * lum);

		GlobSetting data = set.globSetting;
		// Each read uses the profile's current value as its default, so a missing key leaves that
		// field unchanged.
		data.screenMode = getInt("sys_set_common_screen_mode", data.screenMode);
		data.screenCanSuspend = getInt("sys_set_common_keep_screen_on", data.screenCanSuspend);
		// The stored light wins; the current window brightness is only the fallback when the key
		// is absent.
		data.screenLight = getInt("sys_set_common_screen_light1", intLum);
		data.autoSaveSeconds = getInt("sys_set_common_auto_save_secs", data.autoSaveSeconds);
		data.startupShowBookShelf = sp.getBoolean("sys_set_common_show_last_read", data.startupShowBookShelf);
		data.showSysCaptionBar = sp.getBoolean("sys_set_show_sys_caption", data.showSysCaptionBar);
		data.showQuitConfirmDlg = sp.getBoolean("sys_set_show_quit_dlg1", data.showQuitConfirmDlg);
		data.txtDefaultToolName = sp.getString("sys_txt_def_tool", data.txtDefaultToolName);
		data.picDefaultToolName = sp.getString("sys_pic_def_tool", data.picDefaultToolName);
		// Here a missing key gives 0 instead of the current field value.
		data.readingFontMode = getInt("sys_set_screen_reading_mode", 0);

		set.txtGesture.setDefault();

		WorkArea workData = set.workArea;
		workData.pageVGap0 = sp.getInt("sys_set_workarea_margin_top_v2", workData.pageVGap0);
		workData.pageVGap1 = sp.getInt("sys_set_workarea_margin_bottom_v2", workData.pageVGap1);
		workData.pageHGap0 = sp.getInt("sys_set_workarea_margin_left_v2", workData.pageHGap0);
		workData.pageHGap1 = sp.getInt("sys_set_workarea_margin_right_v2", workData.pageHGap1);

		MultimediaSetting multimediaSetting = set.mediaSetting;
		multimediaSetting.enableSoundFX = sp.getBoolean("sys_set_enable_sound_fx", multimediaSetting.enableSoundFX);

		multimediaSetting.aniFXTxtNextPage.fxType = getInt("sys_set_txt_page_fx_type",
				multimediaSetting.aniFXTxtNextPage.fxType);

		multimediaSetting.aniFXPicNextPage.fxType = getInt("sys_set_pic_page_fx_type",
				multimediaSetting.aniFXPicNextPage.fxType);

		multimediaSetting.aniFXNavigateFront.fxType = getInt("sys_set_navigate_fx_type",
				multimediaSetting.aniFXNavigateFront.fxType);

		multimediaSetting.aniFXFileChanged.fxType = getInt("sys_set_file_change_fx_type",
				multimediaSetting.aniFXFileChanged.fxType);

		// Passes each loaded effect type through its setter; the file-change type is only assigned
		// directly above.
		multimediaSetting.setTxtTurnPageAni(multimediaSetting.aniFXTxtNextPage.fxType);
		multimediaSetting.setPicTurnPageAni(multimediaSetting.aniFXPicNextPage.fxType);
		multimediaSetting.setNavigationAni(multimediaSetting.aniFXNavigateFront.fxType);
		multimediaSetting.setDuration(getInt("sys_set_fx_duration", 400));

		InfoArea infoArea = set.infoArea;
		infoArea.showBatteryIcon = sp.getBoolean("sys_set_infoarea_show_bettery_icon", infoArea.showBatteryIcon);

		Toolbar toolBar = set.toolbar;
		toolBar.txtCmds[0] = getInt("sys_set_txt_tb_1", toolBar.txtCmds[0]);
		toolBar.txtCmds[1] = getInt("sys_set_txt_tb_2", toolBar.txtCmds[1]);
		toolBar.txtCmds[2] = getInt("sys_set_txt_tb_3", toolBar.txtCmds[2]);
		toolBar.txtCmds[3] = getInt("sys_set_txt_tb_4", toolBar.txtCmds[3]);
		toolBar.txtCmds[4] = getInt("sys_set_txt_tb_5", toolBar.txtCmds[4]);

		toolBar.picCmds[0] = getInt("sys_set_pic_tb_1", toolBar.picCmds[0]);
		toolBar.picCmds[1] = getInt("sys_set_pic_tb_2", toolBar.picCmds[1]);
		toolBar.picCmds[2] = getInt("sys_set_pic_tb_3", toolBar.picCmds[2]);
		toolBar.picCmds[3] = getInt("sys_set_pic_tb_4", toolBar.picCmds[3]);
		toolBar.picCmds[4] = getInt("sys_set_pic_tb_5", toolBar.picCmds[4]);

		toolBar.htmlCmds[0] = getInt("sys_set_html_tb_1", toolBar.htmlCmds[0]);
		toolBar.htmlCmds[1] = getInt("sys_set_html_tb_2", toolBar.htmlCmds[1]);
		toolBar.htmlCmds[2] = getInt("sys_set_html_tb_3", toolBar.htmlCmds[2]);
		toolBar.htmlCmds[3] = getInt("sys_set_html_tb_4", toolBar.htmlCmds[3]);
		toolBar.htmlCmds[4] = getInt("sys_set_html_tb_5", toolBar.htmlCmds[4]);

		PluginSetting plugin = set.pluginSetting;
		plugin.pdfIsEnable = sp.getBoolean("sys_set_plugin_pdf", plugin.pdfIsEnable);
		plugin.comicIsEnable = sp.getBoolean("sys_set_plugin_comic", plugin.comicIsEnable);
		plugin.mxIsEnable = sp.getBoolean("sys_set_plugin_mx", plugin.mxIsEnable);
		plugin.voiceIsEnable = sp.getBoolean("sys_set_plugin_voice", plugin.voiceIsEnable);
	}
}
