/*
 * Lets the user edit the reader theme kept in the "kingreaderv3" shared preferences: background
 * image or colour, fill mode, font colour and face, and the selection and annotation colours.
 * onCreate points the preference manager at that file and inflates the preference XML, and then
 * initPreferences looks up each preference and attaches this activity as listener.
 * loadThemeSettings reads the stored values into a fresh Theme and pushes them back onto the
 * widgets, and it runs again after each font change. Picking a background image and picking a font
 * file both leave this screen and come back through onActivityResult, under request codes
 * IP_PICK_IMAGE_TAG and 109.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;

import com.torsaza.framework.model.viewer.config.Theme;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.hd.os.android.ui.preference.ColorPickerPreference2;
import com.torsaza.framework.hd.os.android.ui.preference.ListDescPreference;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.R;

// 软件设置
public class AppSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Request code for the image chooser started in onPreferenceClick, which onActivityResult
     * matches on.
     */
    static final int IP_PICK_IMAGE_TAG = 1;
    private CheckBoxPreference bgImageCheckBox;
    private ColorPickerPreference2 bgColorPicker;
    private ColorPickerPreference2 fontColorPicker;
    private ColorPickerPreference2 selBgColorPicker;
    private ColorPickerPreference2 selTextColorPicker;
    private ColorPickerPreference2 annoBgColorPicker;
    private Preference bgImagePreference;
    private Preference bgFillModePreference;
    private ListDescPreference fontNamePreference;

    private String fontPath = "Default";

    /**
     * List-style preferences keep numbers as strings, so the default is turned into a string,
     * looked up and parsed back; for example a stored "2" gives 2, and an absent key with default
     * 0 gives 0. A stored value that is not a decimal integer makes parseInt throw
     * NumberFormatException.
     */
    private int parseIntPreference(SharedPreferences sp, String key, int def) {
        String val = Integer.toString(def);
        val = sp.getString(key, val);
        return Integer.parseInt(val);
    }

    @SuppressWarnings("deprecation")
    private void initPreferences() {
        // The casts rely on these keys being bound to these preference classes in
        // reader_preferences, and findPreference can only find them after
        // addPreferencesFromResource, which onCreate calls first.
        final PreferenceScreen screen = getPreferenceScreen();
        bgColorPicker = (ColorPickerPreference2) screen.findPreference("txt_set_theme_bkg_color_v2");
        bgFillModePreference = screen.findPreference("txt_set_theme_bkg_color_fill_mode_v2");
        fontColorPicker = (ColorPickerPreference2) screen.findPreference("txt_set_theme_font_color_v2");
        selBgColorPicker = (ColorPickerPreference2) screen.findPreference("txt_set_theme_sel_bkc");
        selTextColorPicker = (ColorPickerPreference2) screen.findPreference("txt_set_theme_sel_tc");
        annoBgColorPicker = (ColorPickerPreference2) screen.findPreference("txt_set_theme_anno_bkc");
        bgImageCheckBox = (CheckBoxPreference) screen.findPreference("txt_set_theme_bkg_use_img_v2");
        fontNamePreference = (ListDescPreference) screen.findPreference("txt_set_theme_font_name");
        bgImagePreference = screen.findPreference("txt_set_theme_bkg_img_v2");
        // Only the image entry needs a click listener, because choosing an image goes through an
        // external chooser rather than the preference's own dialog.
        bgImagePreference.setOnPreferenceClickListener(this);

        // The checkbox and the font list get change listeners so that their side effects (enabling
        // the colour widgets, opening the file picker) happen before the new value is stored.
        bgImageCheckBox.setOnPreferenceChangeListener(this);
        fontNamePreference.setOnPreferenceChangeListener(this);
        loadThemeSettings();
    }

    /**
     * Each read falls back to the matching field of a freshly built Theme, so a missing key shows
     * the Theme default; only the font name falls back to fontPath instead.
     */
    private void loadThemeSettings() {
        final SharedPreferences pref = getPreferenceScreen().getSharedPreferences();
        final Theme ct = new Theme();
        ct.bkg.useImage = pref.getBoolean("txt_set_theme_bkg_use_img_v2", ct.bkg.useImage);
        ct.bkg.imgName = pref.getString("txt_set_theme_bkg_img_v2", ct.bkg.imgName);
        ct.bkg.bkColor = pref.getInt("txt_set_theme_bkg_color_v2", ct.bkg.bkColor);
        ct.bkg.bkcFillMode = parseIntPreference(pref, "txt_set_theme_bkg_color_fill_mode_v2", ct.bkg.bkcFillMode);

        ct.font.color = pref.getInt("txt_set_theme_font_color_v2", ct.font.color);
        ct.font.name = pref.getString("txt_set_theme_font_name", fontPath);

        ct.selTheme.bkgColor = pref.getInt("txt_set_theme_sel_bkc", ct.selTheme.bkgColor);
        ct.selTheme.txtColor = pref.getInt("txt_set_theme_sel_tc", ct.selTheme.txtColor);
        ct.selTheme.annoBkgColor = pref.getInt("txt_set_theme_anno_bkc", ct.selTheme.annoBkgColor);
        bgImageCheckBox.setChecked(ct.bkg.useImage);
        // Colour fill and fill mode apply only without a background image, so they are disabled
        // while the image is in use; onPreferenceChange keeps this in step when the checkbox is
        // toggled.
        bgColorPicker.setEnabled(!ct.bkg.useImage);
        bgFillModePreference.setEnabled(!ct.bkg.useImage);
        bgColorPicker.setColor(ct.bkg.bkColor);
        fontColorPicker.setColor(ct.font.color);
        selBgColorPicker.setColor(ct.selTheme.bkgColor);
        selTextColorPicker.setColor(ct.selTheme.txtColor);
        annoBgColorPicker.setColor(ct.selTheme.annoBkgColor);
        String imgPath = ct.bkg.getBkImage();
        // When getBkImage returns null, the placeholder text is shown instead of a path.
        bgImagePreference.setSummary(imgPath == null ? getString(R.string.con_set_theme_bkg_img_v2_desc_2) : imgPath);
        String[] fontNames = this.getResources().getStringArray(R.array.txt_font_array);
        if (fontNames != null) {
            if (!ct.font.isSystemFont()) {
                fontNamePreference.setDescription(fontNames[fontNames.length - 1]);
                // strip the "file://" prefix
                fontNamePreference.setSummary(ct.font.name.substring(7));
            } else {
                // A system font shows its own stored name as the description.
                fontNamePreference.setDescription(ct.font.name);
                fontNamePreference.setSummary(getString(R.string.con_set_txt_font_name_desc));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case IP_PICK_IMAGE_TAG:
                // 0 is Activity.RESULT_CANCELED, so backing out of the chooser leaves the stored
                // image untouched.
                if (resultCode == 0) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    break;
                }
                try {
                    ContentResolver cr = getContentResolver();
                    // The data column of the first row is stored as the image path. Nothing is
                    // committed unless that read succeeds. Any Exception or Error ends the pick
                    // silently.
                    Cursor c = cr.query(uri, null, null, null, null);
                    try {
                        c.moveToFirst();
                        SharedPreferences.Editor editor = getPreferenceScreen().getSharedPreferences().edit();
                        String filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        // Picking an image also switches image use on in the stored settings;
                        // commit writes synchronously, so both values are saved before the summary
                        // changes.
                        editor.putBoolean("txt_set_theme_bkg_use_img_v2", true);
                        editor.putString("txt_set_theme_bkg_img_v2", filePath);
                        editor.commit();
                        bgImagePreference.setSummary(filePath);
                    } finally {
                        c.close();
                    }
                } catch (Error e) {
                } catch (Exception e) {}
                break;
            case 109:
                if (resultCode != 0){
                    fontPath = "file://" + data.getStringExtra("OP_OPEN_FILE_PATH");
                }
                fontNamePreference.setValue(fontPath);
                loadThemeSettings();
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_preference_screen);
        // Must come before addPreferencesFromResource, so that the inflated preferences read and
        // write the "kingreaderv3" file rather than the default shared preferences.
        this.getPreferenceManager().setSharedPreferencesName("kingreaderv3");
        if (StorageService.instance() != null) {
            ApplicationInfo.saveConfig();
        }
        addPreferencesFromResource(R.xml.reader_preferences);
        // initPreferences runs last because it needs the preferences inflated from
        // reader_preferences.
        initPreferences();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        boolean refreshScreen = false;
        // Keys are compared without regard to case.
        if (key.compareToIgnoreCase("txt_set_theme_font_name") == 0) {
            String curName = (String) newValue;
            // Read while the change is still pending, so fontPath keeps the previous choice in
            // case the file picker is cancelled.
            fontPath = fontNamePreference.getValue();
            // The "sdcard" entry means "pick a font file": OpenFileActivity opens on the app font
            // directory, and its result comes back through case 109.
            if(curName.equalsIgnoreCase("sdcard")){
                final Bundle args  = OpenFileActivity.createArguments(StorageService.getAppFontDir(), 1,
                        OpenFileActivity.buildFilter(2), 2);
                final Intent intent = new Intent(this, OpenFileActivity.class);
                intent.putExtras(args);
                startActivityForResult(intent, 109);
            }else {
                // Any other entry is a built-in font; it is applied at once, and the screen is
                // reloaded below so the description and summary follow it.
                fontNamePreference.setValue(curName);
                refreshScreen = true;
            }
        } else if (key.compareToIgnoreCase("txt_set_theme_bkg_use_img_v2") == 0) {
            Boolean use_image = (Boolean) newValue;
            bgColorPicker.setEnabled(!use_image);
            this.bgFillModePreference.setEnabled(!use_image);
        } else if (key.compareToIgnoreCase("txt_set_theme_bkg_img_v2") == 0) {
            String path = (String) newValue;
            if (path != null) {
                bgImagePreference.setSummary(path);
            } else
                bgImagePreference.setSummary(R.string.con_set_theme_bkg_img_v2_desc_2);
        }
        if(refreshScreen) loadThemeSettings();
        // Returning true lets the framework store newValue under the preference's key.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            String key = preference.getKey();
            if (key.compareToIgnoreCase("txt_set_theme_bkg_img_v2") == 0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(intent,null);
                startActivityForResult(wrapperIntent, AppSettingActivity.IP_PICK_IMAGE_TAG);

            }
        } catch (Exception e) {
            // Any exception while starting the chooser is reported as a toast showing its message.
            ToastHelper.show(this, e.getMessage());
        }
        // true marks the click as handled.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
    }

}
