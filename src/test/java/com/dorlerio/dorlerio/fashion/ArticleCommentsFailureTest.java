/*
 * Opens an article detail screen for an article id the server does not have and checks that the
 * comment load fails visibly: the failure toast appears and the comment list stays empty.
 */
package com.dorlerio.dorlerio.fashion;

import android.content.Intent;
import android.widget.ListView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.fashion.activity.ArticleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** A15: the comments of an article the portal no longer has do not load, and the screen says so. */
@RunWith(DorlerioTestRunner.class)
public class ArticleCommentsFailureTest {

    @Test
    public void commentsOfAnArticleGoneSayTheyFailed() throws Exception {
        Session.login("13650050031", "pw5031", "designer");
        // about:blank keeps the content view from loading a page; the comment-count extra says 3,
        // so the empty list checked below comes from the failed load and not from the extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("content_path", "about:blank")
                .putExtra("article_id", "999999").putExtra("article_comment", "3").putExtra("article_like", "0");
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // The comment request is answered asynchronously, so Await polls until the latest toast
        // carries the failure text.
        Await.until(() -> "评论加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) detail.findViewById(R.id.activity_article_detail_comment_list)).getAdapter().getCount());
    }
}
