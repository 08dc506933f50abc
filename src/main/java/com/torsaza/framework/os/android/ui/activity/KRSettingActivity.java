/*
 * Shows a reader settings screen and keeps its controls in step with the fields of the static
 * viewer's setting object. initContentView inflates the layout and hands it to init, which looks
 * up the views, registers this activity as click listener and calls initAll. initAll paints the
 * three button groups from the stored values, sets each slip switch, then attaches the switch
 * listeners that write changes back. A click first highlights the chosen button or opens a
 * sub-screen in setSelectBtnStyle, then writes and applies the value in executeClickListener. The
 * viewer must be assigned before the screen opens; while it is null most steps return early and
 * the controls keep their layout state.
 */
package com.torsaza.framework.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.listener.UIListener;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.KRSlipButton;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * Each button group is painted by hand: the chosen button gets the kr_set_select_bk background and
 * white text, the others get kr_set_unselect_bk and defaultColor.
 */
public class KRSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and shared by every instance, so the caller sets it before starting this activity.
     * Handlers read it when an event fires, which is why each one checks it for null first.
     */
    public static AndroidKJViewer viewer;
    /**
     * Charset selection row; its click is handled in setSelectBtnStyle, which calls
     * viewer.onCmd_ChooseCharsetNew.
     */
    LinearLayout mImgCode;
    /**
     * Screen orientation group; executeClickListener writes screenMode 3 for landscape, 2 for
     * vertical and 1 for mBtnSelf.
     */
    Button mBtnLandscape, mBtnVertical, mBtnSelf;
    /**
     * Page turn effect group; its highlight comes from the active tool name and the text page
     * animation type, not from one field.
     */
    Button mBtnSimulat, mBtnSlide, mBtnRoll, mBtnNun;
    /**
     * Screen suspend group; the buttons write screenCanSuspend 1, 2, 3 and 0 in the order declared
     * here.
     */
    Button mBtnSys, mBtnFive, mBtnThirty, mBtnOn;
    Button mBtnRestoreDef;
    /**
     * Slip switches report through their own OnChangedListener set in sbOnChanged, not through
     * onClick.
     */
    KRSlipButton mSbtnState, mSbtnRight, mSbtnCloseBottom, mSbtnVoiceKey;
    KRSlipButton mSbtnFirstLineIndent, mSbtnBottomTurnPage, mSbtnRetainLastLine;
    LinearLayout mPageDistance, mPageFontManage;
    /**
     * Hidden, together with the view field, when the viewer's document type is not 1.
     */
    LinearLayout mTurnPageLayout;
    View view;
    /**
     * Text color of an unselected button, read once in init from the kr_btn_hp_def button so
     * repainted buttons match the layout's own style.
     */
    int defaultColor;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        setTitle(getString(R.string.kr_new_reader_setting));
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters are not applied from a
        // container; init then searches this tree instead of calling findViewById on the activity.
        View view = inflater.inflate(R.layout.kr_setting_more_layout, null);
        setContentView(view);
        init(view);
    }

    private void init(View view) {
        mImgCode = (LinearLayout) view.findViewById(R.id.llyt_charset_select);
        mBtnLandscape = (Button) view.findViewById(R.id.kr_btn_hp_model);
        mBtnVertical = (Button) view.findViewById(R.id.kr_btn_sp_model);
        mBtnSelf = (Button) view.findViewById(R.id.kr_btn_zd_model);
        // Read only for its text color in init; it gets no click listener.
        Button defSreenMode = (Button) view.findViewById(R.id.kr_btn_hp_def);
        mBtnSimulat = (Button) view.findViewById(R.id.kr_btn_fz_model);
        mBtnSlide = (Button) view.findViewById(R.id.kr_btn_hd_model);
        mBtnRoll = (Button) view.findViewById(R.id.kr_btn_gd_model);
        mBtnNun = (Button) view.findViewById(R.id.kr_btn_wu_model);
        mBtnSys = (Button) view.findViewById(R.id.kr_btn_xt_model);
        mBtnFive = (Button) view.findViewById(R.id.kr_btn_wfz_model);
        mBtnThirty = (Button) view.findViewById(R.id.kr_btn_ssfz_model);
        mBtnOn = (Button) view.findViewById(R.id.kr_btn_cl_model);
        mBtnRestoreDef = (Button) view.findViewById(R.id.kr_btn_restore_def);
        mSbtnState = (KRSlipButton) view.findViewById(R.id.kr_sp_show_state);
        mSbtnRight = (KRSlipButton) view.findViewById(R.id.kr_sp_show_right);
        mSbtnCloseBottom = (KRSlipButton) view.findViewById(R.id.kr_sp_show_close_bottom);
        mSbtnVoiceKey = (KRSlipButton) view.findViewById(R.id.kr_sp_show_voice_key);
        mSbtnFirstLineIndent = (KRSlipButton) view.findViewById(R.id.kr_sp_set_firstline_indent);
        mSbtnBottomTurnPage = (KRSlipButton) view.findViewById(R.id.kr_sp_set_bottom_turn_page);
        mSbtnRetainLastLine = (KRSlipButton) view.findViewById(R.id.kr_sp_set_retain_lastline);
        mPageDistance = (LinearLayout) view.findViewById(R.id.llyt_page_distance);
        mPageFontManage = (LinearLayout) view.findViewById(R.id.llyt_font_manage);
        mTurnPageLayout = (LinearLayout) view.findViewById(R.id.llyt_turn_page);
        // Assigns the field; the parameter named view shadows it inside this method.
        this.view = view.findViewById(R.id.view);
        // With no viewer the turn page row stays visible, since the document type cannot be
        // checked.
        if (viewer != null) {
            if (viewer.getDocType() != 1) {
                mTurnPageLayout.setVisibility(View.GONE);
                this.view.setVisibility(View.GONE);
            }
        }
        // Must be read before initAll, because every repaint in the set*Init methods and
        // setSelectBtnStyle uses it for unselected text.
        defaultColor = defSreenMode.getTextColors().getDefaultColor();

        // Only these rows and buttons route through onClick; the charset, page distance and font
        // rows do not change settings directly but open other screens.
        mImgCode.setOnClickListener(this);
        mBtnLandscape.setOnClickListener(this);
        mBtnVertical.setOnClickListener(this);
        mBtnSelf.setOnClickListener(this);
        mBtnSimulat.setOnClickListener(this);
        mBtnSlide.setOnClickListener(this);
        mBtnRoll.setOnClickListener(this);
        mBtnNun.setOnClickListener(this);
        mBtnSys.setOnClickListener(this);
        mBtnFive.setOnClickListener(this);
        mBtnThirty.setOnClickListener(this);
        mBtnOn.setOnClickListener(this);
        mBtnRestoreDef.setOnClickListener(this);
        mPageDistance.setOnClickListener(this);
        mPageFontManage.setOnClickListener(this);
        // Runs last, once every field is bound and defaultColor is known.
        initAll();
    }

    /**
     * Order matters: button groups are painted, switches are given their stored values, and only
     * then are change listeners attached.
     */
    private void initAll() {
        // Any exception ends the remaining steps silently; for example, if getInitSetingData
        // throws, the switches keep their layout state and get no listeners.
        try {
            getInitSetingData();
            initSbtnSelect(false);
            sbOnChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Highlighting runs before the setting is written; if it throws, executeClickListener is
        // skipped and the setting stays as it was.
        try {
            setSelectBtnStyle(v);
            executeClickListener(v);
        } catch (Exception e) {
        }
    }

    /**
     * Registers one listener per switch, each writing a single setting on the viewer; on a null
     * viewer the toggle only changes the switch.
     */
    public void sbOnChanged() {
        mSbtnState.SetOnChangedListener(new KRSlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean isChecked) {
                // Delegates so the flag and the visible status bar change together.
                setStateDef(isChecked);
            }
        });

        mSbtnRight.SetOnChangedListener(new KRSlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean isChecked) {
                if (viewer != null) {
                    // Inverted: switch on means the bookshelf is not shown at startup, the same
                    // mapping initSbtnSelect reads back.
                    viewer.setting.globSetting.startupShowBookShelf = !isChecked;
                }
            }
        });

        mSbtnCloseBottom.SetOnChangedListener(new KRSlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean isChecked) {
                if (viewer != null) {
                    // Inverted as well: on turns off the full-screen info line.
                    viewer.setting.txtSetting.showInfoInFullScreen = !isChecked;
                    // The gap is adjusted relative to its current value, 20 per toggle: a gap of
                    // 10 becomes 30 when switched on and returns to 10 when switched off.
                    if (isChecked) {
                        viewer.setting.workArea.pageVGap1 += 20;
                    } else {
                        viewer.setting.workArea.pageVGap1 -= 20;
                    }
                    // Tells the viewer its work area changed so the new gap takes effect.
                    viewer.fireChangeWorkAreaSizeEvent(null);
                }
            }
        });

        mSbtnVoiceKey.SetOnChangedListener(new KRSlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean isChecked) {
                if (viewer != null) {
                    // Chained assignment stores the same code in both the picture and text
                    // keyboard maps; 117 and 116 are written when on, 0 when off.
                    if (isChecked) {
                        viewer.setting.picKeyboard.keyVolUp =
                                viewer.setting.txtKeyboard.keyVolUp = 117;
                        viewer.setting.picKeyboard.keyVolDown =
                                viewer.setting.txtKeyboard.keyVolDown = 116;
                    } else {
                        viewer.setting.picKeyboard.keyVolUp =
                                viewer.setting.txtKeyboard.keyVolUp = 0;
                        viewer.setting.picKeyboard.keyVolDown =
                                viewer.setting.txtKeyboard.keyVolDown = 0;
                    }
                }
            }
        });

        mSbtnFirstLineIndent.SetOnChangedListener(new KRSlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean isChecked) {
                if (viewer != null) {
                    // Stored as given, and read back directly by initSbtnSelect.
                    viewer.setting.txtTypeset.isFirstLineIndent = isChecked;
                }
            }
        });

        mSbtnBottomTurnPage.SetOnChangedListener(new KRSlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean isChecked) {
                if (viewer != null) {
                    // Stored as mode 1 for on and 0 for off; initSbtnSelect treats only 1 as on,
                    // so any other stored mode shows as off.
                    viewer.setting.txtGesture.gtclkMode = isChecked ? 1 : 0;
                }
            }
        });

        mSbtnRetainLastLine.SetOnChangedListener(new KRSlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean isChecked) {
                if (viewer != null) {
                    viewer.setting.txtSetting.saveLastLine = isChecked;
                }
            }
        });
    }

    /***
     * 设置状态栏是否显示
     */
    private void setStateDef(boolean isStateDef) {
        // Used by the status bar switch and by the reset callback, which passes false.
        if (viewer == null) {
            return;
        }
        // The flag is written before the bar is changed on the viewer's activity, so the two stay
        // in step even though this screen is a separate activity.
        viewer.setting.globSetting.showSysCaptionBar = isStateDef;
        AndroidUtil.setStatusBar(viewer.getActivity(), isStateDef);
    }

    /**
     * 设置按钮的初始化状态 状态栏 右侧分栏 按屏顺序翻页时关闭显示页码等 音量键翻页
     *
     * @param flag 是否需要刷新
     */
    private void initSbtnSelect(boolean flag) {
        // setFrom runs on every switch before the null check, so it still happens with no viewer;
        // initAll passes false and the reset callback passes true.
        mSbtnState.setFrom(flag);
        mSbtnRight.setFrom(flag);
        mSbtnCloseBottom.setFrom(flag);
        mSbtnVoiceKey.setFrom(flag);
        mSbtnFirstLineIndent.setFrom(flag);
        mSbtnBottomTurnPage.setFrom(flag);
        mSbtnRetainLastLine.setFrom(flag);
        if (viewer == null) {
            return;
        }
        // Each switch below mirrors the mapping its listener in sbOnChanged writes, including the
        // two inverted ones.
        boolean viewer_showSysCaptionBar = viewer.setting.globSetting.showSysCaptionBar;
        mSbtnState.setCheck(viewer_showSysCaptionBar);//系统状态栏
        boolean viewer_startupShowBookShelf = viewer.setting.globSetting.startupShowBookShelf;
        mSbtnRight.setCheck(!viewer_startupShowBookShelf);//分栏显示档案列表

        boolean viewer_txtsetting_showInfoInFullScreen =
                viewer.setting.txtSetting.showInfoInFullScreen;
        mSbtnCloseBottom.setCheck(!viewer_txtsetting_showInfoInFullScreen);//全屏模式显示页码给条

        int viewer_txtKeyboard_keyVolUp = viewer.setting.txtKeyboard.keyVolUp;
        // Only the text keyboard's volume up code is checked; the switch shows on exactly when it
        // equals 117, the value its listener writes.
        mSbtnVoiceKey.setCheck(viewer_txtKeyboard_keyVolUp == 117);//翻页控制

        //文本设置首行缩进
        mSbtnFirstLineIndent.setCheck(viewer.setting.txtTypeset.isFirstLineIndent);

        //文本设置底部点击翻页
        boolean isGtclkOn = viewer.setting.txtGesture.gtclkMode == 1;
        mSbtnBottomTurnPage.setCheck(isGtclkOn);

        mSbtnRetainLastLine.setCheck(viewer.setting.txtSetting.saveLastLine);
    }

    /**
     * 获取各个参数的初始设置
     */
    public void getInitSetingData() {
        // Paints orientation, page effect and suspend groups in that order; each reads the viewer
        // on its own, so calling it again after a reset repaints from the new values.
        setScreenInit();//屏幕参数
        setTrunPageInit();//翻页效果
        setScreenSuspentInit();//休眠
    }

    /**
     * 屏幕休眠
     */
    @SuppressLint("NewApi")
    private void setScreenSuspentInit() {
        if (viewer == null) {
            return;
        }
        // Values 0 to 3 select the always-on, system, five-minute and thirty-minute buttons,
        // matching what executeClickListener writes; any other value leaves the group unchanged.
        int keeplight = viewer.setting.globSetting.screenCanSuspend;
        switch (keeplight) {
            case 0:
                mBtnSys.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnFive.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnThirty.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnOn.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnSys.setTextColor(defaultColor);
                mBtnFive.setTextColor(defaultColor);
                mBtnThirty.setTextColor(defaultColor);
                mBtnOn.setTextColor(Color.WHITE);
                break;
            case 1:
                mBtnSys.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnFive.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnThirty.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnOn.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSys.setTextColor(Color.WHITE);
                mBtnFive.setTextColor(defaultColor);
                mBtnThirty.setTextColor(defaultColor);
                mBtnOn.setTextColor(defaultColor);
                break;
            case 2:
                mBtnSys.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnFive.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnThirty.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnOn.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSys.setTextColor(defaultColor);
                mBtnFive.setTextColor(Color.WHITE);
                mBtnThirty.setTextColor(defaultColor);
                mBtnOn.setTextColor(defaultColor);
                break;
            case 3:
                mBtnSys.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnFive.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnThirty.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnOn.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSys.setTextColor(defaultColor);
                mBtnFive.setTextColor(defaultColor);
                mBtnThirty.setTextColor(Color.WHITE);
                mBtnOn.setTextColor(defaultColor);
                break;
        }
    }

    /**
     * 翻页效果
     */
    @SuppressLint("NewApi")
    private void setTrunPageInit() {
        // Unlike the other groups this one still paints with no viewer: fxType falls back to 0 and
        // getPageModel returns false, so the none button is highlighted.
        int pageModel = viewer != null ?
                viewer.setting.mediaSetting.aniFXTxtNextPage.fxType : 0;
        // An active drag tool means the simulated turn is in use, and that overrides whatever
        // fxType holds.
        boolean pageStateIsSimultae = getPageModel();
        if (pageStateIsSimultae) {
            mBtnSimulat.setBackgroundResource(R.drawable.kr_set_select_bk);
            mBtnSlide.setBackgroundResource(R.drawable.kr_set_unselect_bk);
            mBtnRoll.setBackgroundResource(R.drawable.kr_set_unselect_bk);
            mBtnNun.setBackgroundResource(R.drawable.kr_set_unselect_bk);
            mBtnSimulat.setTextColor(Color.WHITE);
            mBtnSlide.setTextColor(defaultColor);
            mBtnRoll.setTextColor(defaultColor);
            mBtnNun.setTextColor(defaultColor);
        } else {
            // Types 0, 1 and 14 are the values executeClickListener writes for the none, roll and
            // slide buttons; any other type also highlights slide.
            switch (pageModel) {
                case 0: // 无
                    mBtnSimulat.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSlide.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnRoll.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnNun.setBackgroundResource(R.drawable.kr_set_select_bk);
                    mBtnSimulat.setTextColor(defaultColor);
                    mBtnSlide.setTextColor(defaultColor);
                    mBtnRoll.setTextColor(defaultColor);
                    mBtnNun.setTextColor(Color.WHITE);
                    break;
                case 1:// 滚动
                    mBtnSimulat.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSlide.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnRoll.setBackgroundResource(R.drawable.kr_set_select_bk);
                    mBtnNun.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSimulat.setTextColor(defaultColor);
                    mBtnSlide.setTextColor(defaultColor);
                    mBtnRoll.setTextColor(Color.WHITE);
                    mBtnNun.setTextColor(defaultColor);
                    break;
                case 14:// 平移
                    mBtnSimulat.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSlide.setBackgroundResource(R.drawable.kr_set_select_bk);
                    mBtnRoll.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnNun.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSimulat.setTextColor(defaultColor);
                    mBtnSlide.setTextColor(Color.WHITE);
                    mBtnRoll.setTextColor(defaultColor);
                    mBtnNun.setTextColor(defaultColor);
                    break;
                default:
                    mBtnSimulat.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSlide.setBackgroundResource(R.drawable.kr_set_select_bk);
                    mBtnRoll.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnNun.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSimulat.setTextColor(defaultColor);
                    mBtnSlide.setTextColor(Color.WHITE);
                    mBtnRoll.setTextColor(defaultColor);
                    mBtnNun.setTextColor(defaultColor);
                    break;
            }
        }
    }

    // 正在获取或设置当前仿真样式
    private boolean getPageModel() {
        // Falls back to an empty string when there is no viewer, no active tool or no tool name,
        // which never matches and so yields false.
        String manualName =
                viewer != null && viewer.getActiveTool() != null
                        && viewer.getActiveTool().getName() != null ?
                        viewer.getActiveTool().getName().toString() : "";
        String na = "Text.DragTool";
        // Case is ignored, so a tool name differing only in letter case still counts as the
        // simulated mode.
        return na.equalsIgnoreCase(manualName);
    }

    /**
     * 屏幕方向
     */
    @SuppressLint("NewApi")
    public void setScreenInit() {
        if (viewer != null) {
            // 1 highlights mBtnSelf, 2 vertical, 3 landscape; any other mode leaves all three
            // buttons as the layout drew them.
            int screen = viewer.setting.globSetting.screenMode;
            switch (screen) {
                case 1:
                    mBtnSelf.setBackgroundResource(R.drawable.kr_set_select_bk);
                    mBtnLandscape.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnVertical.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSelf.setTextColor(Color.WHITE);
                    mBtnVertical.setTextColor(defaultColor);
                    mBtnLandscape.setTextColor(defaultColor);
                    break;
                case 2:
                    mBtnVertical.setBackgroundResource(R.drawable.kr_set_select_bk);
                    mBtnLandscape.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSelf.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnVertical.setTextColor(Color.WHITE);
                    mBtnLandscape.setTextColor(defaultColor);
                    mBtnSelf.setTextColor(defaultColor);
                    break;
                case 3:
                    mBtnLandscape.setBackgroundResource(R.drawable.kr_set_select_bk);
                    mBtnVertical.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnSelf.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                    mBtnLandscape.setTextColor(Color.WHITE);
                    mBtnSelf.setTextColor(defaultColor);
                    mBtnVertical.setTextColor(defaultColor);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 点击事件
     */
    public void executeClickListener(View v) {
        // With no viewer the click changes nothing, and setSelectBtnStyle has already returned
        // without highlighting.
        if (viewer == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.kr_btn_zd_model:// 屏幕--自动
                viewer.setting.globSetting.screenMode = 1;
                AndroidHardware.setActivityOrientation(viewer.getActivity(),
                        ApplicationInfo.setting.globSetting.screenMode);
                break;
            case R.id.kr_btn_sp_model:// 屏幕--竖屏
                viewer.setting.globSetting.screenMode = 2;
                AndroidHardware.setActivityOrientation(viewer.getActivity(),
                        ApplicationInfo.setting.globSetting.screenMode);

                break;
            case R.id.kr_btn_hp_model:// 屏幕--横屏
                viewer.setting.globSetting.screenMode = 3;
                AndroidHardware.setActivityOrientation(viewer.getActivity(),
                        ApplicationInfo.setting.globSetting.screenMode);

                break;
            case R.id.kr_btn_fz_model:// 翻页效果--仿真

                // Simulation only switches the page model to 1 and leaves the animation type
                // alone, since setTrunPageInit checks the active tool before fxType.
                viewer.onCmd_ChoosePageModel(1);
                break;
            case R.id.kr_btn_hd_model:// 翻页效果--滑动
                // The other three effects switch the page model to 0 first, then set the type
                // setTrunPageInit reads: 14 slide, 1 roll, 0 none.
                viewer.onCmd_ChoosePageModel(0);
                viewer.setting.mediaSetting.setTxtTurnPageAni(14);
                break;
            case R.id.kr_btn_gd_model:// 翻页效果--滚动
                viewer.onCmd_ChoosePageModel(0);
                viewer.setting.mediaSetting.setTxtTurnPageAni(1);
                break;
            case R.id.kr_btn_wu_model:// 翻页效果--无
                viewer.onCmd_ChoosePageModel(0);
                viewer.setting.mediaSetting.setTxtTurnPageAni(0);
                break;
            case R.id.kr_btn_xt_model:// 休眠--系统
                viewer.setting.globSetting.screenCanSuspend = 1;

                // Each suspend choice passes its mode code with a timeout in milliseconds: 0 for
                // system and always on, 300000 for five minutes, and 1000 * 60 * 30 = 1800000 for
                // thirty.
                AndroidHardware.setScreenOffTimeOutNew(viewer.getActivity(),
                        viewer.setting.globSetting.screenCanSuspend, 0, false);
                break;
            case R.id.kr_btn_wfz_model:// 休眠--5分钟
                viewer.setting.globSetting.screenCanSuspend = 2;

                AndroidHardware.setScreenOffTimeOutNew(viewer.getActivity(),
                        viewer.setting.globSetting.screenCanSuspend, 300000, false);
                break;
            case R.id.kr_btn_ssfz_model:// 休眠--30分钟
                viewer.setting.globSetting.screenCanSuspend = 3;
                AndroidHardware.setScreenOffTimeOutNew(viewer.getActivity(),
                        viewer.setting.globSetting.screenCanSuspend,
                        1000 * 60 * 30, false);
                break;
            case R.id.kr_btn_cl_model:// 休眠--常亮
                viewer.setting.globSetting.screenCanSuspend = 0;

                AndroidHardware.setScreenOffTimeOutNew(viewer.getActivity(),
                        viewer.setting.globSetting.screenCanSuspend, 0, false);
                break;
            case R.id.kr_btn_restore_def:// 恢复默认设置
                // The reset finishes through the listener; only a non-empty first data item equal
                // to ok, case ignored, refreshes and closes this screen, any other reply leaves it
                // open unchanged.
                viewer.onCmd_ResetSettingNew(this, new UIListener() {
                    @Override
                    public void notifyUI(Object... data) {
                        String message = (String) data[0];
                        if (!StringUtil.isEmpty(message) && message.equalsIgnoreCase("ok")) {
                            // Written before the refresh below, so the status bar switch reads
                            // false and shows off.
                            setStateDef(false);//是否显示系统 顶部状态条 ,默认是不显示
                            getInitSetingData();//获取阅读器的初始选项
                            // true here makes every switch get setFrom(true) before its check
                            // state is set again from the reset values.
                            initSbtnSelect(true);//开关按钮状态初始化
                            // Brightness is applied again only while img_night_model is non-null.
                            if (img_night_model != null) {
                                ApplicationInfo.setBrightness();
                            }
                            // Closes the settings screen once the reset values are shown.
                            finish();//关闭阅读器选项 界面
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 设置选中状态
     */
    @SuppressLint("NewApi")
    private void setSelectBtnStyle(View v) {
        // Returning here also stops the charset, page distance and font rows from opening, since
        // they are handled in this switch.
        if (viewer == null) {
            return;
        }
        // The group highlights repeat those of the set*Init methods, but are keyed on the clicked
        // view instead of the stored value.
        switch (v.getId()) {
            case R.id.kr_btn_hp_model:// 屏幕--横屏
                mBtnLandscape.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnVertical.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSelf.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnLandscape.setTextColor(Color.WHITE);
                mBtnSelf.setTextColor(defaultColor);
                mBtnVertical.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_zd_model:// 屏幕--自动
                mBtnSelf.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnLandscape.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnVertical.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSelf.setTextColor(Color.WHITE);
                mBtnVertical.setTextColor(defaultColor);
                mBtnLandscape.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_sp_model:// 屏幕--竖屏
                mBtnVertical.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnLandscape.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSelf.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnVertical.setTextColor(Color.WHITE);
                mBtnLandscape.setTextColor(defaultColor);
                mBtnSelf.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_fz_model:// 翻页效果--仿真
                mBtnSimulat.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnSlide.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnRoll.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnNun.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSimulat.setTextColor(Color.WHITE);
                mBtnSlide.setTextColor(defaultColor);
                mBtnRoll.setTextColor(defaultColor);
                mBtnNun.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_hd_model:// 翻页效果--滑动
                mBtnSimulat.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSlide.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnRoll.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnNun.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSimulat.setTextColor(defaultColor);
                mBtnSlide.setTextColor(Color.WHITE);
                mBtnRoll.setTextColor(defaultColor);
                mBtnNun.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_gd_model:// 翻页效果--滚动
                mBtnSimulat.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSlide.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnRoll.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnNun.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSimulat.setTextColor(defaultColor);
                mBtnSlide.setTextColor(defaultColor);
                mBtnRoll.setTextColor(Color.WHITE);
                mBtnNun.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_wu_model:// 翻页效果--无
                mBtnSimulat.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSlide.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnRoll.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnNun.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnSimulat.setTextColor(defaultColor);
                mBtnSlide.setTextColor(defaultColor);
                mBtnRoll.setTextColor(defaultColor);
                mBtnNun.setTextColor(Color.WHITE);
                break;
            case R.id.kr_btn_xt_model:// 休眠--系统
                mBtnSys.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnFive.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnThirty.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnOn.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSys.setTextColor(Color.WHITE);
                mBtnFive.setTextColor(defaultColor);
                mBtnThirty.setTextColor(defaultColor);
                mBtnOn.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_wfz_model:// 休眠--5分钟
                mBtnSys.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnFive.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnThirty.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnOn.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSys.setTextColor(defaultColor);
                mBtnFive.setTextColor(Color.WHITE);
                mBtnThirty.setTextColor(defaultColor);
                mBtnOn.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_ssfz_model:// 休眠--30分钟
                mBtnSys.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnFive.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnThirty.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnOn.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnSys.setTextColor(defaultColor);
                mBtnFive.setTextColor(defaultColor);
                mBtnThirty.setTextColor(Color.WHITE);
                mBtnOn.setTextColor(defaultColor);
                break;
            case R.id.kr_btn_cl_model:// 休眠--常亮
                mBtnSys.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnFive.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnThirty.setBackgroundResource(R.drawable.kr_set_unselect_bk);
                mBtnOn.setBackgroundResource(R.drawable.kr_set_select_bk);
                mBtnSys.setTextColor(defaultColor);
                mBtnFive.setTextColor(defaultColor);
                mBtnThirty.setTextColor(defaultColor);
                mBtnOn.setTextColor(Color.WHITE);
                break;
            case R.id.llyt_charset_select:// 编码选择
                // Passes this activity to the viewer, which handles the charset choice.
                viewer.onCmd_ChooseCharsetNew(this);//文字编码
                break;
            case R.id.llyt_page_distance:// 页面设置
                // Opens the page distance screen with no extras.
                Intent intentset = new Intent(KRSettingActivity.this, SetDistanceActivity.class);
                startActivity(intentset);
                break;
            case R.id.llyt_font_manage:// 字体管理
                Intent fontIntent = new Intent(this, FontManageActivity.class);
                // Forwards the in_use_font extra this activity was started with; if the caller
                // gave none, null is forwarded.
                fontIntent.putExtra("in_use_font", getIntent().getStringExtra("in_use_font"));
                startActivity(fontIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Adds nothing beyond the base class's stop handling.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

}
