/*
 * Checks the trimmed text the user typed and, if it is not empty, wraps it in an ACTION_SEND text
 * intent with a fixed subject. It opens the system chooser and closes the form. A single onClick
 * serves both the submit button and the toolbar's back arrow, telling them apart by view id.
 */
package com.dorlerio.dorlerio.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;

/**
 * 意见反馈: the user writes a report and hands it to an app of their choice (mail, chat) through
 * the system's send chooser; the app has no feedback endpoint of its own.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only when submit is pressed; nothing is saved if the screen closes first.
     */
    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("意见反馈");
        setSupportActionBar(toolbar);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
        // The back arrow shares this activity's onClick, which closes the screen for any view
        // other than submit.
        toolbar.setNavigationOnClickListener(this);

        contentView = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The only other view sent here is the toolbar's navigation button, so anything that is
        // not submit just closes the screen.
        if (v.getId() != R.id.feedback_submit) {
            finish();
            return;
        }
        // Trimming makes input of only spaces or newlines count as empty.
        String content = contentView.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // The chooser lets the user pick the sending app. Finishing right after means
            // returning from that app does not show the form again.
            startActivity(Intent.createChooser(intent, "发送反馈"));
            finish();
        }
    }
}
