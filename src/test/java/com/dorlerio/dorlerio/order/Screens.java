package com.dorlerio.dorlerio.order;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.custom.view.GooeyMenu;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.api.WalletApi;
import com.dorlerio.dorlerio.main.GooeyMenuDialog;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.Shared;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the order screens that several tests take: the centre menu, the picture picker, a date, a funded user. */
final class Screens {
    private Screens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the main screen, presses its centre button and touches item 1 (publish), 2 (search) or 3 (manage) of the menu. */
    static Intent fromMenu(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_tab_order).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GooeyMenu menu = ((GooeyMenuDialog) ShadowDialog.getLatestDialog()).menu;
        float dp = menu.getResources().getDisplayMetrics().density;
        double angle = Math.PI * item / 4;
        float x = (float) (menu.getWidth() / 2f - Math.cos(angle) * 110 * dp);
        float y = (float) (menu.getHeight() - 40 * dp - Math.sin(angle) * 110 * dp);
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Builds the screen an intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen the given one started last. */
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return open(intent);
    }

    /** The id of the order a publish reply made. */
    static String id(Session.Reply publish) throws Exception {
        return new org.json.JSONObject(publish.await()).getString("id");
    }

    static String token() {
        return Token.getLocalAccessToken(context());
    }

    /** A date n days from today as the publish screens write it ("Y-M-D"). */
    static String inDays(int n) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, n);
        return day.get(java.util.Calendar.YEAR) + "-" + (day.get(java.util.Calendar.MONTH) + 1) + "-" + day.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Orders published through the app's OrderApi by the logged-in user; each gives the order's id. */
    static String normal(String amount, String deadline, String description) throws Exception {
        Session.Reply reply = new Session.Reply();
        OrderApi.publishComFactoryOrder(context(), token(), "加工厂", "knit", amount, deadline, description, reply);
        return id(reply);
    }

    static String other(String amount, int days, String description) throws Exception {
        Session.Reply reply = new Session.Reply();
        OrderApi.publishOtherOrder(context(), token(), "其他", amount, days, description, reply);
        return id(reply);
    }

    static String guaranteed(int credit, String amount, String description) throws Exception {
        Session.Reply reply = new Session.Reply();
        OrderApi.publishLimFactoryOrder(context(), token(), "加工厂", "woven", credit, amount, inDays(2), description, reply);
        return id(reply);
    }

    static String design(String name, String description) throws Exception {
        Session.Reply reply = new Session.Reply();
        OrderApi.publishDesignOrder(context(), token(), name, description, reply);
        return id(reply);
    }

    static String supply(String type, String name) throws Exception {
        Session.Reply reply = new Session.Reply();
        OrderApi.publishSupplierOrder(context(), token(), type, name, "100", "米", "", reply);
        return id(reply);
    }

    /** A bid of the logged-in user through OrderApi: kind supply (with a price), design or factory. */
    static void bid(String kind, String oid, String description) throws Exception {
        Session.Reply reply = new Session.Reply();
        if (kind.equals("supply")) {
            OrderApi.bidSupplyOrder(context(), token(), oid, "10", description, "现货", reply);
        } else if (kind.equals("design")) {
            OrderApi.bidDesignOrder(context(), token(), oid, description, reply);
        } else {
            OrderApi.bidFactoryOrder(context(), token(), oid, description, reply);
        }
        reply.await();
    }

    /** The order with this id as the server holds it. */
    static JsonObject order(String id) throws Exception {
        for (JsonElement o : server("orders").getAsJsonArray()) {
            if (o.getAsJsonObject().get("id").getAsString().equals(id)) {
                return o.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + id);
    }

    static String uid(String phone) throws Exception {
        return server("userByPhone", phone).getAsJsonObject().get("uid").getAsString();
    }

    /** A server accessor's answer (its Gson types are of another class loader) in this loader's Gson. */
    static JsonElement server(String accessor, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Object server = Shared.server();
        return new JsonParser().parse(server.getClass().getMethod(accessor, types).invoke(server, (Object[]) args).toString());
    }

    /** The rows a GeneralListView holds now, its footer left out. */
    static int count(GeneralListView list) {
        RecyclerView.Adapter rows = list.getWrapper();
        int n = rows.getItemCount();
        return n > 0 && rows.getItemViewType(n - 1) == Integer.MIN_VALUE ? n - 1 : n;
    }

    /** Whether a paging list has loaded its last page: its footer says there is no more. */
    static boolean loadedAll(GeneralListView list) {
        View footer = row(list, list.getWrapper().getItemCount() - 1);
        return footer instanceof android.widget.TextView && ((android.widget.TextView) footer).getText().toString().matches("没有更多了|暂无数据");
    }

    /** Scrolls a GeneralListView to its footer, as a person reading to the end does. */
    static void scrollToEnd(GeneralListView list) {
        row(list, list.getWrapper().getItemCount() - 1);
    }

    /** Row i of a list (a GeneralListView or a RecyclerView), scrolled into view. */
    static View row(ViewGroup list, int i) {
        RecyclerView rows = null;
        for (int c = 0; rows == null && c < list.getChildCount(); c++) {
            if (list.getChildAt(c) instanceof RecyclerView) {
                rows = (RecyclerView) list.getChildAt(c);
            }
        }
        rows = list instanceof RecyclerView ? (RecyclerView) list : rows;
        rows.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the add tile of a picture strip, checks n new images in the picker and hands its result back. */
    static void pickPictures(Activity host, RecyclerView strip, int n) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        for (int i = 0; i < n; i++) {
            BufferedImage image = new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, i, 0xFF0000);
            ImageIO.write(image, "png", new File(dir, "picture" + i + ".png"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.publish_order_addpic_item_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).getNextStartedActivity();  // the same start, off the list of started screens
        Activity picker = Robolectric.buildActivity(Class.forName(pick.intent.getComponent().getClassName()).asSubclass(Activity.class), pick.intent).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int i = 0; i < n; i++) {
            list.setItemChecked(i, true);
        }
        root.getChildAt(0).performClick();
        shadowOf(host).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert dialog to show, then presses one of its buttons. */
    static void press(int button) throws Exception {
        com.dorlerio.dorlerio.Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects an item of the screen's toolbar menu, as a tap on it does. */
    static void menu(Activity screen, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order manage screen's list of one tab (0 in progress, 1 history), loaded. */
    static GeneralListView manageTab(Activity manage, int tab) throws Exception {
        manage.findViewById(tab == 0 ? R.id.order_manage_layout_progress : R.id.order_manage_layout_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) manage).getSupportFragmentManager().getFragments()) {
            View list = f.getView() == null ? null : f.getView().findViewById(tab == 0 ? R.id.order_manage_progress_list : R.id.order_manage_history_list);
            if (list != null) {
                return (GeneralListView) list;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Presses OK on the date picker shown under this tag: today is picked. */
    static void pickToday(Activity host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The logged-in user, verified by the back office and with money charged by bank transfer. */
    static void verifiedWithMoney(String phone, String money) throws Exception {
        verified(phone);
        fund(phone, money);
    }

    /** The logged-in user's verification, submitted and approved by the back office. */
    static void verified(String phone) throws Exception {
        Session.Reply verify = new Session.Reply();
        UserApi.uploadVerifyInfo(context(), token(), "", "张三", "110101199001011234", "", verify);
        verify.await();
        Shared.server().approveVerification(phone);
        refreshProfile();
    }

    /** Money charged into the logged-in user's wallet by bank transfer, confirmed by the back office. */
    static void fund(String phone, String money) throws Exception {
        Session.Reply charge = new Session.Reply();
        WalletApi.walletCharge(context(), token(), "enterprise", money, charge);
        charge.await();
        Shared.server().confirmCharges(phone);
    }

    static void refreshProfile() throws Exception {
        Session.Reply profile = new Session.Reply();
        UserApi.getUserProfile(context(), token(), profile);
        Cache.get(context()).put("profile", profile.await());
    }

    /** Uploads n pictures with the credentials of a publish or bid reply, as the screens do; the order's id. */
    static String withPictures(Session.Reply publish, int n) throws Exception {
        org.json.JSONObject reply = new org.json.JSONObject(publish.await());
        for (int i = 0; i < n; i++) {
            File file = new File(context().getCacheDir(), "upload" + i + ".png");
            ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", file);
            Session.Reply upload = new Session.Reply();
            com.dorlerio.dorlerio.api.UploadApi.upLoadPhoto(context(), token(), file, reply.getJSONObject("data").getString("policy"),
                    reply.getJSONObject("data").getString("signature"), upload);
            upload.await();
        }
        return reply.optString("id");
    }

    /** Gives the logged-in user a sub-role (e.g. 加工厂), on the server and in the cached profile. */
    static void subRole(String subRole) throws Exception {
        Session.Reply change = new Session.Reply();
        UserApi.changeUserProfileSubRole(context(), token(), subRole, change);
        change.await();
        refreshProfile();
    }
}
