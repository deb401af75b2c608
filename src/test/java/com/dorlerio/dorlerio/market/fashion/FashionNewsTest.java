/*
 * Robolectric tests of the fashion-news screens: the home screen with its banner loop, two top
 * stories and latest list; the category tiles and the per-category list; a list the server
 * refuses; the latest list's single page; and keyword search. Each test logs in a fresh account
 * through Session, builds the activity, and waits with Await.until for its asynchronously filled
 * adapters. It then reads bound rows through the static row and text helpers and checks the
 * intents that clicks start. The home test also checks the reply cache, which is keyed by request
 * path, and that an entry put before a second visit is what that visit shows.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.factory.Factories;
import com.dorlerio.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DorlerioTestRunner.class)
public class FashionNewsTest {
    /**
     * Application context, used both to reach the shared Cache and to address intents to the news
     * screens.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Row i of a GeneralListView, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static View row(GeneralListView list, int i) {
        // Builds a fresh holder and binds it through the wrapper adapter instead of reading a
        // laid-out child, so any position can be read whether or not it would be on screen.
        RecyclerView.Adapter adapter = list.getWrapper();
        // Falls back to the list itself as the holder's parent when the list has no RecyclerView
        // among its direct children; if it has several, the last one found wins.
        ViewGroup recycler = list;
        for (int c = 0; c < list.getChildCount(); c++) {
            if (list.getChildAt(c) instanceof RecyclerView) recycler = (ViewGroup) list.getChildAt(c);
        }
        // The view type comes from getItemViewType, so a footer position yields the footer view
        // rather than an article row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, adapter.getItemViewType(i));
        // Binding runs whatever the adapter does on bind, which is why row(rows, 9) in
        // latestListsItsTenOnce can stand in for scrolling to the end.
        adapter.onBindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        // Casts without a check: an id missing from root throws NullPointerException, and a view
        // that is not a TextView throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String started(android.app.Activity activity) {
        // Pops the next started intent, so each call consumes one; with none pending,
        // getNextStartedActivity returns null and this throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsBannersTopTwoAndLatestFiveAndLeadsOn() throws Exception {
        Session.login("13600000021", "pw0021", "designer");
        FashionNewsActivity news = Robolectric.buildActivity(FashionNewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.fashion_news_list);
        // Position 0 of the list adapter is the header holding the banner loop and both top
        // stories, and article rows start at 1, so a count of 6 means header plus five.
        View header = list.getAdapter().getView(0, null, list);
        // The three loads can land in any order, so the wait checks each one: five latest rows,
        // the second top title replaced, and four banners in the loop.
        Await.until(() -> list.getAdapter().getCount() == 6 && !text(header, R.id.tex_fashion_news_top2).equals("头条")  // the layout's own text
                && ((LoopView) header.findViewById(R.id.fashion_news_loop)).getAdapter().getCount() == 4);
        assertEquals("今夏流行色：薄荷绿与珊瑚橘", text(header, R.id.tex_fashion_news_top1));
        assertEquals("机场街拍里的针织单品", text(header, R.id.tex_fashion_news_top2));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("针织与梭织的区别", text(first, R.id.tex_news_item_title));
        assertEquals("面料君", text(first, R.id.tex_news_item_author));
        // Each reply is stored under its request path with query, here the top stories with limit
        // 2, the news ad config and the latest category with limit 5.
        assertTrue(Cache.get(context).getAsString("/api/top?page=1&limit=2").contains("今夏流行色"));
        assertTrue(Cache.get(context).getAsString("/config/ad/news").contains("/news/details/1"));
        assertTrue(Cache.get(context).getAsString("/api/category?page=1&limit=5").contains("针织与梭织的区别"));

        // Clicking the row root starts the article screen, passing the article's id, title and
        // content as string extras.
        first.findViewById(R.id.feshion_news_item_root).performClick();
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(ArticleProfileActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("12", article.getStringExtra("id_flag"));
        assertEquals("针织与梭织的区别", article.getStringExtra("title_flag"));
        assertEquals("一文看懂两大面料工艺。", article.getStringExtra("content_flag"));
        // Each started() call pops one intent, so these clicks and checks must stay in this order.
        header.findViewById(R.id.iv_fashion_news_menu).performClick();
        assertEquals(NewsTypesActivity.class.getName(), started(news));
        header.findViewById(R.id.fashion_info_more).performClick();
        // The "more" link opens the news list with the latest category as its category_flag.
        assertEquals("最新", shadowOf(news).getNextStartedActivity().getStringExtra("category_flag"));
        shadowOf(news).clickMenuItem(R.id.fashion_news_search);
        assertEquals(NewsSearchActivity.class.getName(), started(news));

        // Within its 30 minutes the next visit shows what is cached, not what the server has.
        Cache.get(context).put("/api/top?page=1&limit=2", "[{\"title\":\"缓存一\"},{\"title\":\"缓存二\"}]", 1800);
        // A fresh activity, built with no wait, finds the top stories in the cache entry put just
        // above with an 1800-second lifetime.
        FashionNewsActivity again = Robolectric.buildActivity(FashionNewsActivity.class).setup().get();
        ListView againList = again.findViewById(R.id.fashion_news_list);
        assertEquals("缓存一", text(againList.getAdapter().getView(0, null, againList), R.id.tex_fashion_news_top1));
    }

    @Test
    public void aCategoryTileListsThatCategorysNews() throws Exception {
        Session.login("13600000022", "pw0022", "designer");
        NewsTypesActivity types = Robolectric.buildActivity(NewsTypesActivity.class).setup().get();
        GeneralListView tiles = types.findViewById(R.id.recycler_news_types_list);
        // The type screen shows eight tiles in all; index 3 is the fabric tile.
        assertEquals(8, tiles.getWrapper().getItemCount());
        View fabric = row(tiles, 3);
        assertEquals("面料", text(fabric, R.id.tex_news_types_item_category));
        fabric.findViewById(R.id.feshion_news_types_root).performClick();
        Intent intent = shadowOf(types).getNextStartedActivity();
        // The tile's intent is handed unchanged to NewsListActivity below, so the category reaches
        // the list through CATEGORY_FLAG.
        assertEquals("面料", intent.getStringExtra(NewsListActivity.CATEGORY_FLAG));

        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        GeneralListView rows = list.findViewById(R.id.recycler_news_list);
        Await.until(() -> rows.getWrapper().getItemCount() == 3);  // two articles and the footer
        assertEquals("针织与梭织的区别", text(row(rows, 0), R.id.tex_news_item_title));
        assertEquals("上海面料展会实况", text(row(rows, 1), R.id.tex_news_item_title));
    }

    /** A category list whose load the server refuses (the login expired) says so in its footer. */
    @Test
    public void aRefusedCategoryListSaysItFailed() throws Exception {
        Session.login("13600000025", "pw0025", "designer");
        // With the token expired, the server refuses the list request.
        Factories.expireToken();
        Intent intent = new Intent(context, NewsListActivity.class).putExtra(NewsListActivity.CATEGORY_FLAG, "面料");
        GeneralListView rows = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get().findViewById(R.id.recycler_news_list);
        // With no articles loaded, position 0 is the footer, and the footer view is itself the
        // TextView carrying the failure text.
        Await.until(() -> "加载失败，点击重试".equals(((TextView) row(rows, 0)).getText().toString()));
    }

    @Test
    public void latestListsItsTenOnce() throws Exception {
        Session.login("13600000024", "pw0024", "designer");
        // The same extra the home screen's "more" link sends.
        Intent more = new Intent(context, NewsListActivity.class).putExtra(NewsListActivity.CATEGORY_FLAG, "最新");
        GeneralListView rows = Robolectric.buildActivity(NewsListActivity.class, more).setup().get().findViewById(R.id.recycler_news_list);
        Await.until(() -> rows.getWrapper().getItemCount() >= 10);
        assertEquals(10, rows.getWrapper().getItemCount());  // no footer: it asks for no next page
        // Binding the last position is what could trigger a next-page load.
        row(rows, 9);  // scrolled to the end
        Await.until(() -> true);
        // The recount after the wait above is what shows that binding position 9 added no page.
        assertEquals(10, rows.getWrapper().getItemCount());
        assertEquals("针织与梭织的区别", text(row(rows, 0), R.id.tex_news_item_title));
    }

    @Test
    public void searchListsWhatMatchesAndSaysSoWhenNothingDoes() throws Exception {
        Session.login("13600000023", "pw0023", "designer");
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        SearchView field = search.findViewById(R.id.fashionnews_searchview);
        GeneralListView rows = search.findViewById(R.id.fashion_news_search_list);
        // Submitting the query (second argument true) starts the search.
        field.setQuery("尺码", true);
        Await.until(() -> rows.getWrapper().getItemCount() == 1);
        assertEquals("尺码表为什么总是不准", text(row(rows, 0), R.id.tex_news_item_title));

        // A query with no matches shows a toast and leaves the previous single result in the list.
        field.setQuery("没有这样的文章", true);
        Await.until(() -> "抱歉，没有找到您想要的信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows.getWrapper().getItemCount());
    }
}
