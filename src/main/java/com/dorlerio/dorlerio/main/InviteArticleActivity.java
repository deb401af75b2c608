/*
 * Shows a call-for-submissions notice: a toolbar whose navigation button closes the screen, and a
 * text view that displays a short HTML-formatted message.
 */
package com.dorlerio.dorlerio.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;

/**
 * Activity-招募文章
 */

public class InviteArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_article);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("征稿启事");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the toolbar's navigation button finishes this activity, so the user
                // returns to the screen that opened it.
                finish();
            }
        });
    }

    private void initView() {
        String doc = "欢迎各位设计师大大：<br>" +
                "　　要发布流行资讯的话，只需把内容发送到我们公司的邮箱<br>" +
                "<font size=\"15sp\" color=\"#5893D9\">design@studio.example</font>" +
                "<br>我们会用最快的速度审核，审核通过就会帮您排版发布了。" +
                "希望各位设计师大大多多投稿哟~";
        TextView docView = (TextView) findViewById(R.id.invite_doc);
        // Html.fromHtml turns each br tag into a line break and the font tag into colored text, so
        // the string has to stay markup that this parser accepts.
        docView.setText(Html.fromHtml(doc));
    }
}
