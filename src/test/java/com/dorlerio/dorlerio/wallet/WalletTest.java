/*
 * Runs the wallet's screens end to end. Helpers at the bottom set up server state through the
 * app's own API: fund charges by enterprise transfer and has Shared.server() confirm it, freeze
 * publishes an order whose deposit is held, verify sends identity data and approves it. Each test
 * opens screens through open, follows clicks by consuming started intents with next, and waits on
 * server replies with Await.until. open records every controller in opened, and closeScreens tears
 * them down once the request pool is idle. expireLogin swaps the cached token so later screen
 * requests fail, which drives the error branches.
 */
package com.dorlerio.dorlerio.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Served;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.api.WalletApi;
import com.dorlerio.dorlerio.main.HomeFragment;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.user.VerifyActivity;
import com.dorlerio.dorlerio.wallet.activity.AboutWalletActivity;
import com.dorlerio.dorlerio.wallet.activity.ChargeActivity;
import com.dorlerio.dorlerio.wallet.activity.ChargeResultActivity;
import com.dorlerio.dorlerio.wallet.activity.WalletHistoryActivity;
import com.dorlerio.dorlerio.wallet.activity.WalletHistoryProfileActivity;
import com.dorlerio.dorlerio.wallet.activity.WithdrawalsActivity;
import com.dorlerio.solib.DorlerioAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet's jobs (B44-B48), each from the wallet tab of the main screen through its screens, then
 * the checks, branches and error replies they rest on.
 */
@RunWith(DorlerioTestRunner.class)
public class WalletTest {
    static Context context() {
        return RuntimeEnvironment.getApplication();  // a new one for each test
    }

    /**
     * Controllers of every screen built by open, newest at index 0, so the last entry is the
     * test's first screen.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        // Replies still on their way (the tab asks twice) land here, not on the next test with the tab detached.
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) com.dorlerio.dorlerio.api.Client.getAppClient().getThreadPool();
        // A single wait can pass in the gap before the tab's second request starts; the second
        // pass catches it.
        for (int settled = 0; settled < 2; settled++) Await.until(() -> requests.getActiveCount() == 0);
        // The wallet tab is one fragment object for the whole JVM: free it from this test's screens.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    @Test
    public void walletTabShowsBalanceFreezeAndHandsOnWithdrawable() throws Exception {
        String token = Session.login("13590000001", "pw0001", "clothing").getAccessToken();
        // 100 is charged and confirmed, then a deposit of 30 is frozen, so the tab should show
        // 100.0 with 30.0 frozen and 70.0 withdrawable.
        fund("13590000001", token, "100");
        freeze(token, 30);
        verify("13590000001", token, "");

        MainActivity main = walletTab();
        assertEquals("100.0", text(main, R.id.text_wallet_balance));
        assertEquals("冻结金额 30.0 元", text(main, R.id.text_wallet_freeze));
        main.findViewById(R.id.text_wallet_withdrawals).performClick();
        Intent next = next(main);
        assertEquals(WithdrawalsActivity.class.getName(), next.getComponent().getClassName());
        // The withdrawable amount is passed on as the string extra cash: balance minus freeze, 100
        // − 30 = 70.0.
        assertEquals("70.0", next.getStringExtra("cash"));
    }

    @Test
    public void chargeByEnterpriseShowsThePendingChargeUntilConfirmed() throws Exception {
        // Sending a verification needs a token, so a first login is taken just for that.
        verify("13590000002", Session.login("13590000002", "pw0002", "clothing").getAccessToken(), "织造有限公司");
        String token = Session.login("13590000002", "pw0002", "clothing").getAccessToken();  // the profile now names the enterprise
        MainActivity main = walletTab();
        main.findViewById(R.id.text_wallet_charge).performClick();
        ChargeActivity charge = open(next(main));
        ((EditText) charge.findViewById(R.id.edit_wallet_charge)).setText("200.5");
        // The enterprise option is hidden for a user without an enterprise (see the charge check
        // test); here it is used after an enterprise verification.
        charge.findViewById(R.id.charge_layout_enterprise).performClick();
        charge.findViewById(R.id.btn_charge_next).performClick();
        Await.until(() -> shadowOf(charge).peekNextStartedActivity() != null);

        ChargeResultActivity result = open(next(charge));
        assertEquals("200.5 元", text(result, R.id.charge_result_price));
        // Until the back office confirms, the charge adds nothing: money stays 0 and
        // confirmCharges reports the pending 200.5.
        assertEquals(0.0, wallet(token).getDouble("money"), 0);
        assertEquals(200.5, Shared.server().confirmCharges("13590000002"), 0);
        result.findViewById(R.id.btn_charge_result_finish).performClick();
        // Finishing the result screen closes the charge screen too, so the user lands back on the
        // main screen.
        assertTrue(result.isFinishing() && charge.isFinishing());
    }

    @Test
    public void withdrawSendsFeeAndAccountAndTheWalletShowsIt() throws Exception {
        String token = Session.login("13590000003", "pw0003", "clothing").getAccessToken();
        fund("13590000003", token, "100");
        verify("13590000003", token, "");
        MainActivity main = walletTab();
        main.findViewById(R.id.text_wallet_withdrawals).performClick();
        WithdrawalsActivity withdraw = open(next(main));
        assertEquals("可提现金额 100.0 元", text(withdraw, R.id.text_withdrawals_cash));
        ((EditText) withdraw.findViewById(R.id.edit_withdrawals_fee)).setText("40.25");
        ((EditText) withdraw.findViewById(R.id.edit_withdrawals_account)).setText("me@alipay.example");
        withdraw.findViewById(R.id.btn_withdrawals).performClick();
        // The screen finishes itself only after a successful withdrawal, so isFinishing marks
        // success.
        Await.until(withdraw::isFinishing);

        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // The withdrawal comes off money at once: 100 − 40.25 = 59.75.
        assertEquals(59.75, wallet(token).getDouble("money"), 0);
        // Cycling the oldest controller, the main screen, through pause and resume makes the tab
        // show the new balance without reopening it.
        opened.get(opened.size() - 1).pause().resume();  // back on the main screen
        Await.until(() -> text(main, R.id.text_wallet_balance).equals("59.75"));
    }

    @Test
    public void historyPagesThroughEntriesAndOpensOne() throws Exception {
        String token = Session.login("13590000004", "pw0004", "clothing").getAccessToken();
        // Eleven charges of 1 to 11 and one withdrawal make twelve entries, two more than a page
        // of ten.
        for (int i = 1; i <= 11; i++) fund("13590000004", token, String.valueOf(i));
        Session.Reply withdraw = new Session.Reply();
        WalletApi.walletWithDraw(context(), token, "5", "alipay", "me@alipay.example", withdraw);
        withdraw.await();
        MainActivity main = walletTab();
        main.findViewById(R.id.item_wallet_history).performClick();
        WalletHistoryActivity history = open(next(main));
        RecyclerView list = recycler(history);
        Await.until(() -> list.getAdapter().getItemCount() == 11);  // page 1: ten rows and the footer
        // Scrolling to the footer loads page 2, whose two entries bring the count to 13 with the
        // footer.
        list.scrollToPosition(10);
        Await.until(() -> list.getAdapter().getItemCount() == 13);  // page 2: two more rows

        list.scrollToPosition(0);
        // Running the looper lays out the rows after the scroll, so holders exist for positions 0
        // and 1.
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // Newest first: the withdrawal shows as -5.00 before the last charge of 11, shown as
        // +11.00, both signed with two decimals.
        assertEquals("提现", text(first, R.id.item_wallet_history_status));
        assertEquals("-5.00", text(first, R.id.item_wallet_history_price));
        assertEquals("充值", text(second, R.id.item_wallet_history_status));
        assertEquals("+11.00", text(second, R.id.item_wallet_history_price));
        first.performClick();
        WalletHistoryProfileActivity entry = open(next(history));
        assertEquals("-5.00", text(entry, R.id.wallet_history_profile_list_fee));
        assertEquals("提现", text(entry, R.id.wallet_history_profile_list_type));
        assertEquals("等待审核", text(entry, R.id.wallet_history_profile_list_status));
    }

    @Test
    public void aboutOpensTheWalletHelpPage() throws Exception {
        Session.login("13590000005", "pw0005", "clothing");
        MainActivity main = walletTab();
        main.findViewById(R.id.item_wallet_about).performClick();
        AboutWalletActivity about = open(next(main));
        WebView page = about.findViewById(R.id.about_wallet_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The help page comes from the release API address plus /h5/wallet, and Served.fetch
        // confirms that address serves the page's heading.
        assertEquals(DorlerioAPI.RELEASE_API_URL + "/h5/wallet", url);
        assertTrue(Served.fetch(url, StandardCharsets.UTF_8).contains("<h1>关于钱包</h1>"));
        // Robolectric's WebView records the URL without loading it, so the finish callback is
        // called by hand; the page is visible after it.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    // ---- the checks, branches and error replies ----

    @Test
    public void chargeChecksAmountAndMethodBeforeAskingAndOffersNoEnterpriseChargeToOthers() throws Exception {
        String token = Session.login("13590000006", "pw0006", "clothing").getAccessToken();
        ChargeActivity charge = open(new Intent(context(), ChargeActivity.class));
        assertEquals(View.GONE, charge.findViewById(R.id.charge_layout_enterprise).getVisibility());
        EditText fee = charge.findViewById(R.id.edit_wallet_charge);
        // The field filters typing: a third decimal is cut (12.345 to 12.34), a zero followed by a
        // digit is kept as 0 alone, and a bare dot becomes 0.
        fee.setText("12.345");
        assertEquals("12.34", fee.getText().toString());
        fee.setText("07");
        assertEquals("0", fee.getText().toString());
        fee.setText(".");
        assertEquals("0.", fee.getText().toString());

        // Checks run in order: empty amount, zero, no method chosen, and once Alipay is picked,
        // more than 5000; each is refused on the click, and the history stays empty.
        assertEquals("请输入金额后再进行下一步", chargeToast(charge, ""));
        assertEquals("输入的金额不能为0", chargeToast(charge, "0"));
        assertEquals("请选择充值方式", chargeToast(charge, "10"));
        charge.findViewById(R.id.charge_layout_alipay).performClick();
        assertEquals("金额大于5000，请联系我们的客服进行转账", chargeToast(charge, "5000.01"));
        assertEquals("[]", history(token));
    }

    @Test
    public void chargeOfAtMost5000GoesToAlipayWhichLeavesItUnpaid() throws Exception {
        String token = Session.login("13590000007", "pw0007", "clothing").getAccessToken();
        ChargeActivity charge = open(new Intent(context(), ChargeActivity.class));
        ((EditText) charge.findViewById(R.id.edit_wallet_charge)).setText("5000");
        charge.findViewById(R.id.charge_layout_alipay).performClick();
        charge.findViewById(R.id.btn_charge_next).performClick();
        // 5000 is still sent to Alipay; the payment comes back unfinished, so the screen reports
        // failure.
        Await.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject entry = new JSONArray(history(token)).getJSONObject(0);
        // The history entry is written before any payment, signed with two decimals and still
        // WAIT_BUYER_PAY, and money stays 0.
        assertEquals("+5000.00 charge WAIT_BUYER_PAY", entry.getString("amount") + " " + entry.getString("usage") + " " + entry.getString("status"));
        assertEquals(0.0, wallet(token).getDouble("money"), 0);
    }

    @Test
    public void chargeRefusesZeroWithDecimalsAndShowsAnExpiredLogin() throws Exception {
        String token = Session.login("13590000008", "pw0008", "clothing").getAccessToken();
        ChargeActivity charge = open(new Intent(context(), ChargeActivity.class));
        charge.findViewById(R.id.charge_layout_alipay).performClick();
        // 0.00 counts as zero too, and no charge is recorded.
        assertEquals("输入的金额不能为0", chargeToast(charge, "0.00"));
        assertEquals("[]", history(token));
        expireLogin();
        ((EditText) charge.findViewById(R.id.edit_wallet_charge)).setText("10");
        charge.findViewById(R.id.btn_charge_next).performClick();
        // A valid amount now reaches the server, and the rejected token gives the re-login toast
        // for charging.
        Await.until(() -> "请重新登录后进行充值".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withdrawAndVerifiedRowFollowTheVerificationState() throws Exception {
        String token = Session.login("13590000009", "pw0009", "clothing").getAccessToken();
        MainActivity main = walletTab();
        main.findViewById(R.id.text_wallet_withdrawals).performClick();
        // Unverified, both the withdraw button and the verified row start VerifyActivity; the
        // withdraw click also toasts that verification is missing.
        assertEquals(VerifyActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("还未认证，去认证", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.item_wallet_isverified).performClick();
        assertEquals(VerifyActivity.class.getName(), next(main).getComponent().getClassName());

        Session.Reply r = new Session.Reply();
        UserApi.uploadVerifyInfo(context(), token, "", "张三", "110101199001011234", "", r);
        r.await();
        for (int id : new int[]{R.id.text_wallet_withdrawals, R.id.item_wallet_isverified}) {
            ShadowToast.reset();
            main.findViewById(id).performClick();
            // While the verification waits for review, both clicks give the review toast.
            Await.until(() -> "客服正在审核您的信息，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        }
        Shared.server().approveVerification("13590000009");
        main.findViewById(R.id.item_wallet_isverified).performClick();
        Await.until(() -> "您已通过认证".equals(ShadowToast.getTextOfLatestToast()));
        // Once approved, the verified row only toasts and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withdrawChecksTheFormAndShowsShortBalanceAndExpiredLogin() throws Exception {
        String token = Session.login("13590000010", "pw0010", "clothing").getAccessToken();
        fund("13590000010", token, "100");
        WithdrawalsActivity withdraw = open(new Intent(context(), WithdrawalsActivity.class).putExtra("cash", "100.0"));  // shown before a deposit froze half
        // The screen shows 100.0 while the server now holds 50 frozen, so a 60 withdrawal passes
        // the screen's limit but fails on the server.
        freeze(token, 50);
        // These are refused on the click: non-numbers, more than two decimals, more than the cash
        // extra, an empty account.
        assertEquals("请输入正确的提现金额", withdrawToast(withdraw, "abc", "me@alipay.example"));
        assertEquals("请输入正确的提现金额", withdrawToast(withdraw, "1.234", "me@alipay.example"));
        assertEquals("提现金额不能大于可提现金额", withdrawToast(withdraw, "100.01", "me@alipay.example"));
        assertEquals("请输入支付宝账号", withdrawToast(withdraw, "60", ""));
        withdrawToast(withdraw, "60", "me@alipay.example");
        Await.until(() -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100.0, wallet(token).getDouble("money"), 0);
        expireLogin();
        withdrawToast(withdraw, "10", "me@alipay.example");
        Await.until(() -> "登陆信息已过期，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        // An expired login leaves the screen open, unlike a successful withdrawal, which finishes
        // it.
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void walletTabShowsZeroWhenTheWalletCannotBeRead() throws Exception {
        String token = Session.login("13590000011", "pw0011", "clothing").getAccessToken();
        fund("13590000011", token, "20");
        expireLogin();
        MainActivity main = mainScreen();
        // The tab is opened directly, not by walletTab, whose wait needs a freeze line other than
        // the zero one.
        main.findViewById(R.id.tv_tab_wallet).performClick();
        Await.until(() -> ShadowToast.showedToast("获取钱包信息失败"));
        // The failure display differs in format from a loaded one: 0.00 and no spaces in the
        // freeze line, against 100.0 and 冻结金额 30.0 元.
        assertEquals("0.00", text(main, R.id.text_wallet_balance));
        assertEquals("冻结金额0.00元", text(main, R.id.text_wallet_freeze));
    }

    @Test
    public void historyShowsAnEmptyListAndAFailedOne() throws Exception {
        Session.login("13590000012", "pw0012", "clothing");
        RecyclerView list = recycler(open(new Intent(context(), WalletHistoryActivity.class)));
        // An empty history shows 暂无数据 in the footer row.
        Await.until(() -> "暂无数据".equals(footer(list)));
        expireLogin();
        ((GeneralListView) list.getParent()).reloadData();
        // Reloading after the login expired turns the footer into a retry prompt and toasts the
        // failure.
        Await.until(() -> "加载失败，点击重试".equals(footer(list)));
        assertEquals("获取钱包流水失败", ShadowToast.getTextOfLatestToast());
    }

    static String chargeToast(ChargeActivity charge, String fee) {
        // Each check starts with no toast, so a click that shows none returns null rather than an
        // earlier text.
        ShadowToast.reset();
        ((EditText) charge.findViewById(R.id.edit_wallet_charge)).setText(fee);
        charge.findViewById(R.id.btn_charge_next).performClick();
        // Read at once, so only toasts shown on the click itself count; refusals from the server
        // need Await.until in the caller.
        return ShadowToast.getTextOfLatestToast();
    }

    static String withdrawToast(WithdrawalsActivity withdraw, String fee, String account) {
        ShadowToast.reset();
        ((EditText) withdraw.findViewById(R.id.edit_withdrawals_fee)).setText(fee);
        ((EditText) withdraw.findViewById(R.id.edit_withdrawals_account)).setText(account);
        withdraw.findViewById(R.id.btn_withdrawals).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static String footer(RecyclerView list) {
        // Runs the looper so the last adapter position is laid out; it is the footer when it is a
        // TextView, otherwise null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    /** The server no longer knows the cached login. */
    static void expireLogin() {
        // The screens send the cached token, so their next requests fail with this value.
        Cache.get(context()).put("token", "{\"accessToken\":\"expired\"}");
    }

    // ---- the screens ----

    MainActivity walletTab() throws Exception {
        MainActivity main = mainScreen();
        main.findViewById(R.id.tv_tab_wallet).performClick();
        // Waits until the fragment's view exists and the freeze line differs from the zero text
        // shown on failure, so callers see wallet data from the server.
        Await.until(() -> main.findViewById(R.id.text_wallet_freeze) != null && !text(main, R.id.text_wallet_freeze).equals("冻结金额0.00元"));
        return main;
    }

    MainActivity mainScreen() throws Exception {
        // HomeFragment keeps one instance in a nested holder class; reflection replaces it before
        // each main screen is built.
        Field home = Class.forName(HomeFragment.class.getName() + "$HomeFragmentHolder").getDeclaredField("INSTANCE");
        home.setAccessible(true);
        home.set(null, new HomeFragment());  // its view, kept across screens, would hold an earlier test's destroyed screen
        return open(new Intent(context(), MainActivity.class));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through create, start, resume and visible, so it is ready for
        // clicks.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, c);
        return c.get();
    }

    static Intent next(Activity activity) throws Exception {
        // A screen may start the next one only after a reply, so the intent is polled for, then
        // consumed so a later next sees the following one.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }
    /**
     * Gives null when the view has no such id, so a wait can poll before the view is inflated.
     */
    static String text(View v, int id) { TextView t = v.findViewById(id); return t == null ? null : t.getText().toString(); }

    static RecyclerView recycler(Activity a) {
        ViewGroup list = a.findViewById(R.id.wallet_history_list);
        // The RecyclerView is found by type among the GeneralListView's children, not by id.
        for (int i = 0; ; i++) if (list.getChildAt(i) instanceof RecyclerView) return (RecyclerView) list.getChildAt(i);
    }

    // ---- what the user already has on the server, made through the app's API ----

    static JSONObject wallet(String token) throws Exception {
        Session.Reply r = new Session.Reply();
        UserApi.getWallet(context(), token, r);
        return new JSONObject(r.await());
    }

    static String history(String token) throws Exception {
        Session.Reply r = new Session.Reply();
        WalletApi.walletHistory(context(), token, "1", r);
        // Only page 1 is read, as raw JSON array text: "[]" when empty.
        return r.await();
    }

    /** Charges by enterprise transfer and lets the back office confirm it. */
    static void fund(String phone, String token, String fee) throws Exception {
        Session.Reply r = new Session.Reply();
        WalletApi.walletCharge(context(), token, "enterprise", fee, r);
        r.await();
        // Confirming moves the charge into money; unconfirmed, it stays pending with the balance
        // at 0.
        Shared.server().confirmCharges(phone);
    }

    /** Publishes a guaranteed factory order: its deposit is frozen. */
    static void freeze(String token, int deposit) throws Exception {
        Session.Reply r = new Session.Reply();
        OrderApi.publishLimFactoryOrder(context(), token, "加工厂", "针织", deposit, "100", "2030-01-01", "一批T恤", r);
        r.await();
        // Any status other than 200 fails the test with the reply body as its message.
        assertEquals(r.body, 200, (int) r.status);
    }

    /** Sends a verification (an enterprise one when named) and lets the back office approve it. */
    static void verify(String phone, String token, String enterprise) throws Exception {
        Session.Reply r = new Session.Reply();
        UserApi.uploadVerifyInfo(context(), token, enterprise, "张三", "110101199001011234", "", r);
        r.await();
        // Approval lets the wallet's withdraw button go on to the withdrawal screen.
        Shared.server().approveVerification(phone);
    }
}
