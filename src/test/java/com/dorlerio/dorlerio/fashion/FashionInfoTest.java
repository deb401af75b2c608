/*
 * Exercises the fashion portal against the test server's article data. It covers the info screen's
 * top and main lists, filtering by a category button and by a search keyword, the article detail
 * screen's comment and like actions and its refusals, and the banner fragment's automatic paging.
 * Detail screens are built from intents that carry the article id, comment count and like count as
 * string extras, with about:blank as content. The counts and titles asserted here depend on the
 * articles the test server holds.
 */
package com.dorlerio.dorlerio.fashion;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.factory.Factories;
import com.dorlerio.dorlerio.fashion.activity.ArticleDetailActivity;
import com.dorlerio.dorlerio.fashion.fragment.BannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A15: the fashion portal's lists by category and keyword, an article's comments and likes, and its banner. */
@RunWith(DorlerioTestRunner.class)
public class FashionInfoTest {

    /**
     * Builds a new row view from the adapter instead of reading a laid-out child, so it works even
     * if the ListView has drawn no rows yet.
     */
    private static String title(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.layout_fashion_main_article_list_item_title)).getText().toString();
    }

    private static String text(ArticleDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Starts the detail screen for the given article id, with comment and like counts of zero in
     * its extras.
     */
    private static ArticleDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("content_path", "about:blank").putExtra("article_id", id).putExtra("article_comment", "0").putExtra("article_like", "0");
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    @Test
    public void portalListsByCategoryAndKeywordAndAnArticleTakesACommentAndALike() throws Exception {
        Session.login("13630000030", "pw0030", "designer");
        FashionInfoActivity info = Robolectric.buildActivity(FashionInfoActivity.class).setup().get();
        ListView top = info.findViewById(R.id.activity_fashion_info_top_article_list);
        ListView main = info.findViewById(R.id.activity_fashion_info_main_article_list);
        // The top and main lists load separately; waiting for both counts keeps the assertions
        // from reading a half-loaded screen.
        Await.until(() -> top.getAdapter().getCount() == 12 && main.getAdapter().getCount() == 1);
        assertEquals("童装面料安全指南", title(main, 0));
        info.findViewById(R.id.activity_fashion_info_button_man).performClick();
        // The category button reloads the main list, and two rows mark that reload as done.
        Await.until(() -> main.getAdapter().getCount() == 2);
        assertEquals("商务休闲西装的三种穿法", title(main, 0));
        // a keyword with '&' is searched whole (no article has it), not cut to "面料"
        ((SearchView) info.findViewById(R.id.activity_fashion_info_tool_bar_search_view)).setQuery("面料&展会", true);
        // A count other than 2 only shows that the search reply has arrived; the next line then
        // requires the result to be empty.
        Await.until(() -> main.getAdapter().getCount() != 2);
        assertEquals(0, main.getAdapter().getCount());
        ((SearchView) info.findViewById(R.id.activity_fashion_info_tool_bar_search_view)).setQuery("面料展会", true);
        // The same words without the ampersand match exactly one article.
        Await.until(() -> main.getAdapter().getCount() == 1 && title(main, 0).equals("上海面料展会实况"));

        // The comment label is read from a newly built row, and that row's root is then clicked to
        // capture the intent the screen starts.
        View row = main.getAdapter().getView(0, null, main);
        String comments = ((TextView) row.findViewById(R.id.layout_fashion_main_article_list_item_comment)).getText().toString();
        row.findViewById(R.id.layout_fashion_main_article_list_item_root).performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        // The captured intent builds the detail screen, so its extras are the ones the list row
        // supplied, and its count must equal the row's label.
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, opened).setup().get();
        assertEquals(comments, text(detail, R.id.activity_article_detail_comment_count));
        // Labels are a number followed by 评论. Stripping the suffix gives the count; for example, a
        // label of 5评论 gives 5, and the list should then reach 6 rows after sending.
        int before = Integer.parseInt(comments.replace("评论", ""));
        ((TextView) detail.findViewById(R.id.activity_article_detail_comment_input)).setText("展会很精彩");
        detail.findViewById(R.id.activity_article_detail_button_send).performClick();
        ListView list = detail.findViewById(R.id.activity_article_detail_comment_list);
        // The list reaching before + 1 rows shows it was reloaded with the new comment included.
        Await.until(() -> list.getAdapter().getCount() == before + 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals((before + 1) + "评论", text(detail, R.id.activity_article_detail_comment_count));
        // The new comment is expected at row 0, under the name the server holds for this login.
        View comment = list.getAdapter().getView(0, null, list);
        assertEquals("用户0030", ((TextView) comment.findViewById(R.id.layout_fashion_comment_list_item_name)).getText().toString());
        assertEquals("展会很精彩", ((TextView) comment.findViewById(R.id.layout_fashion_comment_list_item_comment)).getText().toString());

        // The like label follows the same number-plus-suffix pattern as the comment label.
        int likes = Integer.parseInt(text(detail, R.id.activity_article_detail_like).replace("喜欢", ""));
        detail.findViewById(R.id.activity_article_detail_like).performClick();
        Await.until(() -> text(detail, R.id.activity_article_detail_like).equals((likes + 1) + "喜欢"));
        // After one like the view is no longer clickable, so a second like cannot be sent from it.
        assertEquals(false, detail.findViewById(R.id.activity_article_detail_like).isClickable());
    }

    @Test
    public void commentWantsTextAndALiveLogin() throws Exception {
        Session.login("13630000031", "pw0031", "designer");
        ArticleDetailActivity detail = detail("8");
        // With the input empty, the send is refused at once without a wait, so the toast can be
        // read immediately.
        detail.findViewById(R.id.activity_article_detail_button_send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        // The token is expired only after the empty-input check, so the second send, which now has
        // text, is refused for the expired login.
        Factories.expireToken();
        ((TextView) detail.findViewById(R.id.activity_article_detail_comment_input)).setText("太对了");
        detail.findViewById(R.id.activity_article_detail_button_send).performClick();
        Await.until(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bannerShowsFourBannersAndMovesOnByItself() throws Exception {
        // nothing in the program hosts this fragment: a bare activity does
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = screen.get();
        // commitNow adds the fragment synchronously, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BannerFragment.getInstance()).commitNow();
        ViewPager pager = host.findViewById(R.id.fragment_banner_pager);
        ViewGroup dots = host.findViewById(R.id.fragment_banner_indicator);
        assertEquals(4, dots.getChildCount());
        // The starting item is a multiple of 4, so item modulo 4 gives the dot index; for example,
        // item 8 maps to dot 0 and item 9 to dot 1.
        int first = pager.getCurrentItem();
        assertEquals(0, first % 4);
        // No call moves the pager here, so reaching the next item shows the fragment advanced by
        // itself, and the next dot becomes the selected one.
        Await.until(() -> pager.getCurrentItem() == first + 1);
        assertEquals(true, dots.getChildAt(1).isSelected());
        assertEquals(false, dots.getChildAt(0).isSelected());
        screen.pause().stop();  // stops its timer
    }
}
