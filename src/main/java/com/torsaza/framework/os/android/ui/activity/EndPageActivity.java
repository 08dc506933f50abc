package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when a book without a copyright licence (cprs 2) has no more chapters to read here: the
 * book's name, a note, and a button back to the reader. Extras: id, coverUrl, name, filepath.
 */
public class EndPageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(name == null ? "" : name);
        title.setTextSize(20);
        root.addView(title);
        TextView note = new TextView(this);
        note.setText("本书可阅读的章节已经读完");
        root.addView(note);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }
}
