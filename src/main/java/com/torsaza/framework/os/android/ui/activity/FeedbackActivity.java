package com.torsaza.framework.os.android.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.os.android.model.data.FeedbackBean;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback screen: send a suggestion (with a contact) to the server and see the earlier suggestions with
 * their replies (NBSApi submitUserFeedback / getUserFeedbackDetails).
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentEdit;
    private EditText contactEdit;
    private ArrayAdapter<String> adapter;
    private final List<String> rows = new ArrayList<String>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        setTitle(getString(R.string.rightpanel_feedback));
        View view = LayoutInflater.from(this).inflate(R.layout.activity_feedback, null);
        setContentView(view);
        contentEdit = (EditText) view.findViewById(R.id.feedback_content);
        contactEdit = (EditText) view.findViewById(R.id.feedback_contact);
        ListView list = (ListView) view.findViewById(R.id.feedback_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        view.findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadFeedback();
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            ToastHelper.show(this, R.string.feedback_empty);
            return;
        }
        ApplicationInfo.nbsApi.submitUserFeedback(this, content, contactEdit.getText().toString().trim(), null,
                ApplicationInfo.nbsApi.getToken(), new NBSApiCallback() {
                    @Override
                    public void onFinished(Object obj) {
                        ToastHelper.show(FeedbackActivity.this, R.string.feedback_sent);
                        contentEdit.setText("");
                        loadFeedback();
                    }

                    @Override
                    public void onFailed(NBSError err) {
                        ToastHelper.show(FeedbackActivity.this, err == null ? null : err.errMsg);
                    }
                }, new WaitDialog(this, true));
    }

    private void loadFeedback() {
        ApplicationInfo.nbsApi.getUserFeedbackDetails(this, ApplicationInfo.nbsApi.getToken(), new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (!(obj instanceof List)) {
                    return;
                }
                rows.clear();
                for (Object o : (List) obj) {
                    FeedbackBean b = (FeedbackBean) o;
                    rows.add(b.time + "\n" + b.suggest + (StringUtil.isEmpty(b.reply) ? "" : "\n回复：" + b.reply));
                }
                adapter.notifyDataSetChanged();
            }
        }, null);
    }
}
