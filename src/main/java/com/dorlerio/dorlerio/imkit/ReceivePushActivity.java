/*
 * Routes a tap on a push notification and then closes itself on every path. If no token with a
 * refresh token is stored locally, it opens the login screen and ignores the extras. Otherwise it
 * reads the action from the intent extras. A "news" action with an id opens the article screen
 * with its id, title and content. An "activity" action with a URL hands that URL to the service
 * screen.
 */
package com.dorlerio.dorlerio.imkit;

import android.content.Intent;
import android.os.Bundle;

import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.login.LoginActivity;
import com.dorlerio.dorlerio.main.ServiceActivity;
import com.dorlerio.dorlerio.market.fashion.ArticleProfileActivity;
import com.dorlerio.dorlerio.model.user.Token;

/**
 * 解析接收推送，处理intent
 */

public class ReceivePushActivity extends BaseActivity {

    private String action; // 需要在activity中处理的动作
    private String id;
    private String title;
    private String content;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseKeyValue();
    }

    private void parseKeyValue() {
        Token token = Token.getLocal(this);
        // Without a stored token or refresh token, the push extras are dropped entirely and only
        // the login screen is started.
        if (token == null || token.getRefreshToken() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Bundle bun = getIntent().getExtras();
        if (bun != null) {

            action = bun.getString("action_flag");
            // A missing action, or any value other than "news" or "activity", falls through to
            // finish() with nothing started.
            if (action != null && action.equals("news")) {
                id = bun.getString("id_flag");

                // An empty or missing id skips navigation. Title and content are forwarded as
                // read, so they may be null.
                if (id != null && ! id.equals("")) {
                    title = bun.getString("title_flag");
                    content = bun.getString("content_flag");

                    Intent newsIntent = new Intent(this, ArticleProfileActivity.class);
                    Bundle newsBundle = new Bundle();
                    newsBundle.putString("id_flag", id);
                    newsBundle.putString("title_flag", title);
                    newsBundle.putString("content_flag", content);
                    newsIntent.putExtras(newsBundle);

                    startActivity(newsIntent);
                }
            } else if (action != null && action.equals("activity")) {
                url = bun.getString("url_flag");

                if (url != null && ! url.equals("")) {
                    Intent intent = new Intent(this, ServiceActivity.class);
                    intent.putExtra("url_flag", url);
                    startActivity(intent);
                }
            }
        }
        // Reached on every branch after the token check, so this screen does not stay on top once
        // routing is done.
        finish();
    }

}
