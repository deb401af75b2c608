/*
 * Builds ReceivePushActivity from push extras and checks where it routes. A news push opens the
 * article screen, whose web view loads the details page with the access token, and an activity
 * push opens the service screen with the token added to the pushed URL. A news push with an empty
 * id starts nothing, and a push with nobody logged in goes to login. The routing screen is checked
 * to finish in the news, activity and no-session cases.
 */
package com.dorlerio.dorlerio.account;

import android.content.Intent;
import android.webkit.WebView;

import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.imkit.ReceivePushActivity;
import com.dorlerio.dorlerio.login.LoginActivity;
import com.dorlerio.dorlerio.main.ServiceActivity;
import com.dorlerio.dorlerio.market.fashion.ArticleProfileActivity;
import com.dorlerio.dorlerio.model.user.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B6: the host starts ReceivePushActivity with a push's action_flag extras. */
@RunWith(DorlerioTestRunner.class)
public class ReceivePushTest {

    /**
     * Extras come as alternating key and value, so push("a", "1", "b", "2") puts a=1 and b=2; an
     * odd count would throw ArrayIndexOutOfBoundsException on the last key.
     */
    private static Intent push(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivePushActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void newsPushOpensArticleAndActivityPushOpensPage() throws Exception {
        // The returned token is kept so that its access token can be looked for in both loaded
        // URLs.
        Token token = Session.login("13560000007", "secret7", "clothing");
        ReceivePushActivity news = Robolectric.buildActivity(ReceivePushActivity.class,
                push("action_flag", "news", "id_flag", "42", "title_flag", "春装发布", "content_flag", "新品")).setup().get();
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(ArticleProfileActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("春装发布", article.getStringExtra("title_flag"));
        assertTrue(news.isFinishing());  // the routing screen closes once it has routed
        // Building the article screen from the captured intent shows that the pushed extras are
        // enough to load the page.
        WebView page = Robolectric.buildActivity(ArticleProfileActivity.class, article).setup().get().findViewById(R.id.article_profile_container);
        // Only the suffix is compared, so the check holds whatever host the details page uses.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/details/42?accessToken=" + token.getAccessToken()));

        ReceivePushActivity activity = Robolectric.buildActivity(ReceivePushActivity.class,
                push("action_flag", "activity", "url_flag", "http://h5.shop.example/sale")).setup().get();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), service.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        page = Robolectric.buildActivity(ServiceActivity.class, service).setup().get().findViewById(R.id.service_web);
        // Here the whole URL is compared: the token is added after the pushed URL as access_token,
        // while the article page used accessToken.
        assertEquals("http://h5.shop.example/sale?access_token=" + token.getAccessToken(), shadowOf(page).getLastLoadedUrl());

        // An empty id_flag must start no screen at all.
        ReceivePushActivity empty = Robolectric.buildActivity(ReceivePushActivity.class, push("action_flag", "news", "id_flag", "")).setup().get();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void pushWithoutSessionGoesToLogin() {
        // Nobody is logged in before this push.
        ReceivePushActivity news = Robolectric.buildActivity(ReceivePushActivity.class,
                push("action_flag", "news", "id_flag", "42")).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertTrue(news.isFinishing());
    }
}
