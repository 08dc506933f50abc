package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torsaza.framework.hd.R;

/**
 * First-time choice of the reader's role (boys' / girls' books), kept in prefs "user_data"
 * (keys "channal" and "sex", as RoleActivity reads them), not yet sent ("upload" false).
 */
public class RoleSelectDialog extends AlertDialog {

    public RoleSelectDialog(Context context) {
        super(context);
    }

    private void save(boolean boy) {
        SharedPreferences sp = getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        sp.edit().putString("channal", boy ? "boy" : "girl").putBoolean("sex", boy).putBoolean("upload", false).apply();
    }

    @Override
    public void show() {
        setTitle(R.string.role_select_title);
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.role_boy), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save(true);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.role_girl), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save(false);
            }
        });
        super.show();
    }
}
