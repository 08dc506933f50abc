package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.RoleActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RoleInfo;

/**
 * Role choice of RoleActivity (first start): boys' or girls' books. The choice is kept in prefs
 * "user_data" (RoleActivity.saveUserData), sent to the server when an account is logged in, and
 * the screen closes.
 */
public class RoleFragment extends Fragment implements View.OnClickListener {

    private Button boyButton;
    private Button girlButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = new TextView(getActivity());
        title.setText(R.string.role_select_title);
        title.setTextSize(20);
        root.addView(title);
        boyButton = new Button(getActivity());
        boyButton.setText(R.string.role_boy);
        boyButton.setOnClickListener(this);
        root.addView(boyButton);
        girlButton = new Button(getActivity());
        girlButton.setText(R.string.role_girl);
        girlButton.setOnClickListener(this);
        root.addView(girlButton);
        return root;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        RoleInfo info = new RoleInfo();
        info.sex = v == boyButton;
        info.channel = info.sex ? "boy" : "girl";
        info.uploaded = false;
        RoleActivity.saveUserData(activity, info);
        if (ApplicationInfo.nbsApi != null && ApplicationInfo.nbsApi.isLogin()) {
            RoleActivity.syncUser(activity.getApplicationContext(), info, null);
        }
        activity.finish();
    }
}
