/*
 * Builds a font settings panel that edits settings.setting.txtTheme.font and pushes changes to the
 * viewer. The size bar works on an offset from MIN_FONT_SIZE, and a user move fires a
 * quick-adjustment preview carrying the real size. The bold and italic toggles write into the font
 * and save. The spacing bar is wired only for document types 1 and 4 and edits rowGap with a
 * theme-change event, while type 2 hides both increment and decrement groups. Tapping the font
 * name opens a ChoiceDialog whose choice goes to ChoiceListener.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.model.viewer.KJViewerQuickAdjustmentEventArgs;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SeekBar2;
import com.torsaza.framework.hd.R;

public class FontSettingPage extends ScrollView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    AndroidKJViewer settings;
    private SeekBar2 fontSizeBar;
    private SeekBar2 spacingBar;
    private ToggleButton boldToggle;
    private ToggleButton italicToggle;
    /**
     * One reusable event object; each size change overwrites its type and value before it is
     * fired.
     */
    private KJViewerQuickAdjustmentEventArgs preview;

    private View fontChooser;

    TextView fontNameText;

    public FontSettingPage(Context context, AndroidKJViewer settings) {
        super(context);
        this.settings = settings;
        preview = new KJViewerQuickAdjustmentEventArgs(settings, 0, null);
        preview.tipGravity = 49;
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View topView = inflater.inflate(R.layout.font_setting_list, this);

        // The context is cast to Activity, so this page must be created with an Activity or the
        // cast throws.
        DisplayMetrics metrics = ActivityUtil.getMetrics((Activity) context);

        fontSizeBar = (SeekBar2) topView.findViewById(R.id.fontSizeBar);
        fontSizeBar.setOnSeekBarChangeListener(this);
        fontSizeBar.setKeyProgressIncrement(1);
        fontSizeBar.setDispBaseValue(ViewerSetting.Constant.MIN_FONT_SIZE);
        // The range is 0..MAX_FONT_SIZE - MIN_FONT_SIZE; a stored size of MIN_FONT_SIZE + 6 sets
        // progress 6.
        fontSizeBar.setMax(ViewerSetting.Constant.MAX_FONT_SIZE - ViewerSetting.Constant.MIN_FONT_SIZE);
        fontSizeBar.setProgress(settings.setting.txtTheme.font.size - ViewerSetting.Constant.MIN_FONT_SIZE);

        View foo = topView.findViewById(R.id.decFontSize);
        foo.setOnClickListener(this);
        foo = topView.findViewById(R.id.incFontSize);
        foo.setOnClickListener(this);

        switch (settings.getDocType()) {
            case 1:
            case 4:
                spacingBar = (SeekBar2) topView.findViewById(R.id.spacingBar);
                spacingBar.setOnSeekBarChangeListener(this);
                spacingBar.setKeyProgressIncrement(1);
                // The maximum is 20 dp in pixels, rounded: density 1.5 gives (int)(30 + 0.5) = 30.
                int value = (int) (20 * metrics.density + 0.5f);
                spacingBar.setMax(value);
                spacingBar.setProgress(settings.setting.txtTheme.font.rowGap);
                break;
            case 2:
                View view1 = topView.findViewById(R.id.inc_dec_group1);
                foo = topView.findViewById(R.id.inc_dec_group2);
                view1.setVisibility(View.GONE);
                foo.setVisibility(View.GONE);
                break;
        }

        // inflate with a root attaches the layout and returns that root, so topView is this page
        // and both lookups find the same views.
        boldToggle = (ToggleButton) findViewById(R.id.boldToggle);
        boldToggle.setChecked(settings.setting.txtTheme.font.isBold);
        boldToggle.setOnCheckedChangeListener(this);

        italicToggle = (ToggleButton) findViewById(R.id.italicToggle);
        italicToggle.setChecked(settings.setting.txtTheme.font.isItalic);
        italicToggle.setOnCheckedChangeListener(this);

        fontNameText = (TextView) findViewById(R.id.fontName);

        fontChooser = findViewById(R.id.fontNameBox);
        fontChooser.setOnClickListener(this);
        // A system font is shown by name; any other name is treated as a file path and only its
        // file name is shown.
        if (settings.setting.txtTheme.font.isSystemFont()) {
            fontNameText.setText(settings.setting.txtTheme.font.name);
        }
        else {
            fontNameText.setText(FileInfo.getFileName(settings.setting.txtTheme.font.name));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles are matched by identity. Bold is saved and, for document type 4 only, also fires
        // a theme change; italic is only saved.
        if (boldToggle == buttonView) {
            settings.setting.txtTheme.font.isBold = isChecked;
            settings.saveSetting();

            if (settings.getDocType() == 4) {
                settings.fireChangeThemeEvent(null);
            }
            return;
        }
        if (italicToggle == buttonView) {
            settings.setting.txtTheme.font.isItalic = isChecked;
            settings.saveSetting();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // decFontSize steps the size bar and incFontSize steps the spacing bar, the latter
            // only when that bar was set up for this document type.
            case R.id.decFontSize:
                fontSizeBar.showNext();
                break;
            case R.id.incFontSize:
                if (spacingBar != null) {
                    spacingBar.showNext();
                }
                break;
            case R.id.fontNameBox: {
                Activity context = (Activity) getContext();
                ChoiceDialog dialog = new ChoiceDialog(context);
                dialog.setTitle(R.string.chooseFontDialogTitle);
                dialog.setItems(R.array.StyleDialogChoices, -1, new ChoiceListener(this, context));
                dialog.setNegativeButton(R.string.styleDialogCancel, null);
                dialog.create();
                dialog.show();
                break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made during initView arrive here with fromUser false and are ignored,
        // so setup fires no events.
        if (!fromUser) {
            return;
        }
        if (seekBar == fontSizeBar.getSeekBar()) {
            preview.type = 2;
            // Progress is turned back into a size, e.g. progress 6 becomes MIN_FONT_SIZE + 6; the
            // size is only previewed here, not written to the font or saved.
            preview.value = seekBar.getProgress() + ViewerSetting.Constant.MIN_FONT_SIZE;
            settings.fireQuickAdjustment(preview);
            return;
        }
        if (spacingBar != null && seekBar == spacingBar.getSeekBar()) {
            // rowGap is written and a theme change fired, but unlike bold and italic nothing is
            // saved here.
            settings.setting.txtTheme.font.rowGap = seekBar.getProgress();
            settings.fireChangeThemeEvent(null);
            return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
