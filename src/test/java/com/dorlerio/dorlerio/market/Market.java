package com.dorlerio.dorlerio.market;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.api.WalletApi;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.market.GoodsProfile;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Shared;

import static org.robolectric.Shadows.shadowOf;

/** Market test steps done through the app's Api classes (sellers' goods, money), and picks in the app's choosers. */
final class Market {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the user in (registering on first use) and returns the access token. */
    static String login(String phone, String role) throws Exception {
        return Session.login(phone, "pw" + phone, role).getAccessToken();
    }

    /** A server accessor's answer (its Gson types are of another class loader) as org.json. */
    static Object server(String accessor, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        String json = Shared.server().getClass().getMethod(accessor, types).invoke(Shared.server(), args).toString();
        return json.startsWith("[") ? new org.json.JSONArray(json) : new JSONObject(json);
    }

    static int uid(String phone) throws Exception {
        return ((JSONObject) server("userByPhone", phone)).getInt("uid");
    }

    /** The logged-in seller publishes goods the way the shop screen does; returns its id. */
    static int publish(String market, String name, String price, String amount, String type, String... categories) throws Exception {
        return publish(false, market, name, price, amount, type, categories);
    }

    /** Same, with one picture uploaded under the policy of the reply, as the shop screen uploads it. */
    static int publish(boolean picture, String market, String name, String price, String amount, String type, String... categories) throws Exception {
        Session.Reply reply = new Session.Reply();
        MarketApi.publishGoods(context(), token(), market, name, price, price,
                new ArrayList<>(Arrays.asList(categories)), amount, "", type, market.equals("design") ? "top" : null, "件", reply);
        JSONObject published = new JSONObject(reply.await());
        if (picture) {
            JSONObject grant = published.getJSONObject("data");
            Session.Reply upload = new Session.Reply();
            UploadApi.upLoadPhoto(context(), token(), png(name + ".png"), grant.getString("policy"), grant.getString("signature"), upload);
            upload.await();
        }
        return published.getInt("id");
    }

    /** The goods as the server holds them. */
    static JSONObject goods(int id) throws Exception {
        org.json.JSONArray all = (org.json.JSONArray) server("goods");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        }
        return null;
    }

    /** A cart item as the category dialog makes it: the goods as shown, the chosen category and amount. */
    static CartItem cartItem(int goodsId, String category, int amount) throws Exception {
        Session.Reply profile = new Session.Reply();
        MarketApi.getGoodsProfile(context(), token(), goodsId, profile);
        CartItem item = new CartItem();
        item.setGoodsItem(new Gson().fromJson(profile.await(), GoodsProfile.class));
        item.setCategory(category);
        item.setAmount(amount);
        return item;
    }

    /** The list of the tab at a position of a record screen's pager (each tab is a fragment). */
    static GeneralListView tab(android.support.v4.app.FragmentActivity activity, int pagerId, int position) throws Exception {
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position) != null);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView().findViewById(R.id.fragment_mall_trade_record);
    }

    /** The logged-in buyer buys goods through MARKET_BUY ("wallet" pays at once); returns the purchase id. */
    static String buy(int goodsId, String category, int amount, String payment) throws Exception {
        CartItem item = cartItem(goodsId, category, amount);
        Session.Reply reply = new Session.Reply();
        MarketApi.buyGoods(context(), token(), new ArrayList<>(Arrays.asList(item)), "浙江省", "杭州市", "西湖区",
                "浙江省杭州市西湖区文三路1号", "张三", "13570009999", "310000", payment, reply);
        return new JSONObject(reply.await()).getString("purchaseId");
    }

    /** The logged-in seller ships, the logged-in buyer confirms receipt, either side rates: as the record screens call it. */
    static int send(String id) throws Exception {
        Session.Reply reply = new Session.Reply();
        MarketApi.send(context(), token(), id, reply);
        reply.await();
        return reply.status;
    }

    static int receive(String id) throws Exception {
        Session.Reply reply = new Session.Reply();
        MarketApi.receive(context(), token(), id, reply);
        reply.await();
        return reply.status;
    }

    static int rate(String id, String score, String comment) throws Exception {
        Session.Reply reply = new Session.Reply();
        MarketApi.comment(context(), token(), id, comment, score, reply);
        reply.await();
        return reply.status;
    }

    /** A small picture file, as the image picker would hand one over. */
    static java.io.File png(String name) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        java.io.File file = new java.io.File(context().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static String token() {
        return Token.getLocalAccessToken(context());
    }

    /** Money reaches the logged-in user's wallet by a bank (enterprise) charge the back office confirms. */
    static void charge(String phone, String fee) throws Exception {
        Session.Reply reply = new Session.Reply();
        WalletApi.walletCharge(context(), token(), "enterprise", fee, reply);
        reply.await();
        Shared.server().confirmCharges(phone);
    }

    static void describe(String description) throws Exception {
        Session.Reply reply = new Session.Reply();
        UserApi.changeUserProfileDescription(context(), token(), description, reply);
        reply.await();
    }

    /** The purchase (TradeRecord) the server holds under this id. */
    static JSONObject purchase(String id) throws Exception {
        org.json.JSONArray all = (org.json.JSONArray) server("purchases");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("_id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    /** Opens a NiceSpinner's list and taps a row, as the user does. */
    static void pick(View spinner, int position) throws Exception {
        spinner.performClick();
        ListView list = (ListView) popup().getContentView();
        tap(list, position);
    }

    /** Opens a CompoundNiceSpinner, taps a group and then (if >= 0) one of its children. */
    static void pick(View spinner, int group, int child) throws Exception {
        spinner.performClick();
        ViewGroup content = (ViewGroup) popup().getContentView();
        tap((ListView) content.getChildAt(0), group);
        if (child >= 0) tap((ListView) content.getChildAt(1), child);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(ListView list, int position) throws Exception {
        Await.until(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    static RecyclerView recycler(GeneralListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RecyclerView) return (RecyclerView) list.getChildAt(i);
        }
        return null;
    }

    /** The rows the list shows (the footer row left out), once the list has settled. */
    static int rows(GeneralListView list) throws Exception {
        RecyclerView recycler = recycler(list);
        java.lang.reflect.Field state = GeneralListView.class.getDeclaredField("loadState");
        state.setAccessible(true);
        for (int settled = 0; settled < 2; settled++) {  // a page asked for earlier may still be on its way
            Await.until(() -> state.getInt(list) != 1 && !pending());
        }
        int count = recycler.getAdapter().getItemCount();
        return count > 0 && recycler.getAdapter().getItemViewType(count - 1) == Integer.MIN_VALUE ? count - 1 : count;
    }

    /** Whether a request sent through the app's client is unanswered yet (once answered, its reply waits on the main looper). */
    @SuppressWarnings("unchecked")
    static boolean pending() throws Exception {
        java.lang.reflect.Field field = com.loopj.android.http.AsyncHttpClient.class.getDeclaredField("requestMap");
        field.setAccessible(true);
        java.util.Map<Context, java.util.List<com.loopj.android.http.RequestHandle>> sent = (java.util.Map<Context, java.util.List<com.loopj.android.http.RequestHandle>>) field.get(Client.getAppClient());
        synchronized (sent) {
            for (java.util.List<com.loopj.android.http.RequestHandle> handles : sent.values()) {
                synchronized (handles) {
                    for (com.loopj.android.http.RequestHandle handle : handles) {
                        if (!handle.isFinished()) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The row view at a position, scrolled to the top and bound with the rows of its line only: the
     * footer comes into view (and asks for the next page) only when it is the row asked for.
     */
    static View row(GeneralListView list, int position) throws Exception {
        rows(list);
        RecyclerView recycler = recycler(list);
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Submits a keyword in a list screen's search box once the screen's opening page is in, as a person does: a late opening page would overtake the search. */
    static GeneralListView search(android.app.Activity screen, int searcher, int list, String keyword) throws Exception {
        GeneralListView rows = screen.findViewById(list);
        rows(rows);
        ((android.support.v7.widget.SearchView) screen.findViewById(searcher)).setQuery(keyword, true);
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
