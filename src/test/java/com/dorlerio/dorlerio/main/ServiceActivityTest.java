/*
 * Checks ServiceActivity, which loads the address in url_flag with the current access token
 * appended and hands links in the dorlerio: scheme to app screens through its WebViewClient. The
 * first test publishes goods as a designer, then switches to a clothing user and sends each link
 * form through shouldOverrideUrlLoading, checking the screen and extras each one starts. The
 * second reaches enterprise pages from the user tab and from a seller profile after the account is
 * verified. Served.fetch reads the loaded page's content to check what the server sent.
 */
package com.dorlerio.dorlerio.main;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Served;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.market.fashion.FashionNewsActivity;
import com.dorlerio.dorlerio.market.mall.GoodsListActivity;
import com.dorlerio.dorlerio.market.mall.OtherGoodsProfileActivity;
import com.dorlerio.dorlerio.market.seller.SellerProfileActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.solib.DorlerioAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DorlerioTestRunner.class)
public class ServiceActivityTest {
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void loadsItsPageWithTheTokenAndTurnsEachDorlerioLinkIntoItsScreen() throws Exception {
        String seller = Session.login("13600000011", "pw0011", "designer").getAccessToken();
        Session.Reply goods = new Session.Reply();
        // The designer publishes one design; its id and the designer's uid are captured before the
        // next login.
        MarketApi.publishGoods(RuntimeEnvironment.getApplication(), seller, "design", "韩版衬衫", "99", "129",
                new java.util.ArrayList<>(Arrays.asList("S", "M")), "20", "纯棉", "female", "top", "件", goods);
        int id = new JSONObject(goods.await()).getInt("id");
        // Profile.getLocal reads the logged-in user, so this must run before the switch to the
        // clothing user.
        int sellerUid = Profile.getLocal(RuntimeEnvironment.getApplication()).getUid();
        String token = Session.login("13600000012", "pw0012", "clothing").getAccessToken();

        String url = DorlerioAPI.RELEASE_API_URL + "/h5/new-arrivals";
        ServiceActivity page = Robolectric.buildActivity(ServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class).putExtra("url_flag", url)).setup().get();
        WebView web = page.findViewById(R.id.service_web);
        // The token appended is the one from the latest login, the clothing user's.
        assertEquals(url + "?access_token=" + token, shadowOf(web).getLastLoadedUrl());
        // The served page must contain the shop link that is replayed through the client below.
        assertTrue(Served.fetch(shadowOf(web).getLastLoadedUrl(), StandardCharsets.UTF_8).contains("dorlerio:shop?time=2000-01-01"));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning true means the app handled the link itself: the list starts with the design
        // market, the "kr" country, and the time taken from the query.
        assertTrue(client.shouldOverrideUrlLoading(web, "dorlerio:shop?time=2000-01-01"));
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("design", list.getStringExtra("market_flag"));
        assertEquals("kr", list.getStringExtra("country_flag"));
        assertEquals("2000-01-01", list.getStringExtra("time_flag"));

        // Without a query the country is still "kr", and there is no time extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "dorlerio:shop"));
        list = shadowOf(page).getNextStartedActivity();
        assertEquals("kr", list.getStringExtra("country_flag"));
        assertNull(list.getStringExtra("time_flag"));

        // A link with an id starts its screen asynchronously, so peekNextStartedActivity is polled
        // without consuming the intent, which getNextStartedActivity then takes.
        assertTrue(client.shouldOverrideUrlLoading(web, "dorlerio:shop?id=" + id));
        Await.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent item = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherGoodsProfileActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(id, item.getIntExtra("id_flag", -1));

        // A userInfo link opens the seller's profile with that uid and the seller's own role,
        // "designer".
        assertTrue(client.shouldOverrideUrlLoading(web, "dorlerio:userInfo?uid=" + sellerUid));
        Await.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(SellerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(sellerUid, profile.getIntExtra("id_flag", -1));
        assertEquals("designer", profile.getStringExtra("role_flag"));

        assertTrue(client.shouldOverrideUrlLoading(web, "dorlerio:news?position=index"));
        assertEquals(FashionNewsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // An ordinary page address is not intercepted, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, DorlerioAPI.RELEASE_API_URL + "/h5/about"));
    }

    /**
     * Asserts that the intent targets ServiceActivity, builds it, and returns the address its
     * WebView last loaded.
     */
    private static String loadedPage(Intent intent) {
        assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
        ServiceActivity page = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.service_web)).getLastLoadedUrl();
    }

    @Test
    public void enterprisePagesOpenFromTheUserTabAndTheSellerProfile() throws Exception {
        String token = Session.login("13600000013", "pw0013", "clothing").getAccessToken();
        Session.Reply verify = new Session.Reply();
        UserApi.uploadVerifyInfo(RuntimeEnvironment.getApplication(), token, "织造有限公司", "李四", "110101199001011234", "上海", verify);
        verify.await();
        Shared.server().approveVerification("13600000013");
        // The token is taken again from the login after the approval, since that token is the one
        // the page address must end with.
        token = Session.login("13600000013", "pw0013", "clothing").getAccessToken();
        int uid = Profile.getLocal(RuntimeEnvironment.getApplication()).getUid();

        main = HomeFragmentTest.startMain();
        main.get().findViewById(R.id.tv_tab_user).performClick();
        // The user tab's views inflate after the click, so the enterprise entry is polled for.
        Await.until(() -> main.get().findViewById(R.id.enterprise_account) != null);
        View account = main.get().findViewById(R.id.enterprise_account);
        assertEquals(View.VISIBLE, account.getVisibility());
        account.performClick();
        String loaded = loadedPage(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(loaded.startsWith(DorlerioAPI.RELEASE_API_URL) && loaded.endsWith("?access_token=" + token));
        assertTrue(Served.fetch(loaded, StandardCharsets.UTF_8).contains("企业账户"));

        // The seller profile is opened for the verified user's own uid with the clothing role.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerProfileActivity.class).putExtra("id_flag", uid).putExtra("role_flag", "clothing");
        SellerProfileActivity seller = Robolectric.buildActivity(SellerProfileActivity.class, intent).setup().get();
        View enterprise = seller.findViewById(R.id.seller_profile_enterprise);
        // The enterprise entry becomes visible only after the profile loads, so its visibility is
        // polled before the click.
        Await.until(() -> enterprise.getVisibility() == View.VISIBLE);
        enterprise.performClick();
        loaded = loadedPage(shadowOf(seller).getNextStartedActivity());
        assertTrue(loaded.startsWith(DorlerioAPI.RELEASE_API_URL));
        assertTrue(Served.fetch(loaded, StandardCharsets.UTF_8).contains("织造有限公司"));
    }
}
