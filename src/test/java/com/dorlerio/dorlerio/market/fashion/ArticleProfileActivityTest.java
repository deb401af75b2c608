/*
 * Tests the article screen. Given id, title and content extras, it loads the news host's details
 * page with the logged-in user's access token into a WebView. The first test fetches that page
 * from the stub server and ends the page load to install the picture script. It then calls the
 * JavaScript interface as the page would, and shares. Whether sharing proceeds depends on the
 * content extra: with text the attempt reaches the share target and fails, and without text the
 * dialog stays open behind a loading toast.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Served;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.multi_image_preview.ImagePreviewActivity;
import com.melrovia.dorlerio.share.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DorlerioTestRunner.class)
public class ArticleProfileActivityTest {

    private static ArticleProfileActivity open(String id, String title, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleProfileActivity.class)
                .putExtra("id_flag", id).putExtra("title_flag", title).putExtra("content_flag", content);
        return Robolectric.buildActivity(ArticleProfileActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheArticleOpensItsPictureAndShares() throws Exception {
        // The token from login is expected as the accessToken query parameter of the loaded page.
        String token = Session.login("13600000031", "pw0031", "designer").getAccessToken();
        ArticleProfileActivity article = open("3", "童装面料安全指南", "选择童装时要注意哪些面料指标？");
        WebView web = article.findViewById(R.id.article_profile_container);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(Client.getNewsHostName() + "/details/3?accessToken=" + token, page);
        // Decoding as ISO-8859-1 maps each byte to one char, so getBytes recovers the raw bytes,
        // which are then read as UTF-8 to match the Chinese title.
        String html = new String(Served.fetch(page, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        assertTrue(html.contains("童装面料安全指南"));

        // What the script injected when the page has loaded does on a tap on the article's picture.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.imagelistner.openImage"));
        List<String> pictures = new ArrayList<>();
        // Collects the img sources in page order, keeping only blogpicture ones, as the array the
        // script would pass.
        for (Matcher m = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html); m.find(); ) {
            if (m.group(1).contains("blogpicture")) pictures.add(m.group(1));
        }
        Object listener = shadowOf(web).getJavascriptInterface("imagelistner");
        // The interface object's type is only known at runtime, so openImage(String[], int) is
        // looked up and called by reflection.
        Method openImage = listener.getClass().getMethod("openImage", String[].class, int.class);
        openImage.setAccessible(true);
        openImage.invoke(listener, pictures.toArray(new String[0]), 0);  // its index among the pictures
        Intent preview = shadowOf(article).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(pictures.get(0), preview.getStringExtra("extra_url"));
        // The preview URL serves a PNG, whose body starts with the PNG signature.
        assertTrue(Served.fetch(pictures.get(0), StandardCharsets.ISO_8859_1).startsWith("\u0089PNG"));
        // Building the preview with the started intent checks that the screen can start from it.
        Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup();

        shadowOf(article).clickMenuItem(R.id.action_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.findViewById(com.dorlerio.dorlerio.share.R.id.ly_share_weichat).performClick();
        assertEquals(" 分享失败啦", ShadowToast.getTextOfLatestToast());  // no WeChat client here
        assertFalse(share.isShowing());
    }

    @Test
    public void anArticleWithoutTextIsNotShared() throws Exception {
        Session.login("13600000032", "pw0032", "designer");
        // Empty content makes the share below stop before reaching a share target.
        ArticleProfileActivity article = open("5", "加工厂订单数字化趋势", "");
        shadowOf(article).clickMenuItem(R.id.action_share);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(com.dorlerio.dorlerio.share.R.id.ly_share_qq).performClick();
        assertEquals("内容加载中，请稍候...", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, unlike the failed share, which dismisses it.
        assertTrue(share.isShowing());
    }
}
