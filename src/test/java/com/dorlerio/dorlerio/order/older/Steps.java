package com.dorlerio.dorlerio.order.older;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.model.user.Token;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Shared;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the older order screens' tests. */
final class Steps {
    private Steps() { }

    /** Publishes an older order as the logged-in user, through the app's OrderApi; returns its id. */
    static String publish(String type, String amount, String serviceRange, String workingTime) throws Exception {
        Session.Reply reply = new Session.Reply();
        OrderApi.createOrder(RuntimeEnvironment.getApplication(), Token.getLocalAccessToken(RuntimeEnvironment.getApplication()),
                type, amount, serviceRange, workingTime, "备注", reply);
        return new JSONObject(reply.await()).getJSONObject("data").getString("oid");
    }

    /**
     * What the server holds, through its accessors by reflection: the server's Gson types come from
     * another class loader than the test's.
     */
    private static String server(String accessor, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        return String.valueOf(StubServer.class.getMethod(accessor, types).invoke(Shared.server(), args));
    }

    static String uid(String phone) throws Exception {
        return new JSONObject(server("userByPhone", phone)).getString("uid");
    }

    /** The older orders the user with this phone published, newest first, as the server holds them. */
    static List<JSONObject> ordersOf(String phone) throws Exception {
        String uid = uid(phone);
        List<JSONObject> list = new ArrayList<>();
        JSONArray orders = new JSONArray(server("orders"));
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if ("legacy".equals(o.getString("$kind")) && uid.equals(o.getString("userUid"))) {
                list.add(0, o);
            }
        }
        return list;
    }

    /** A picture file such as the picture picker returns. */
    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Clicks the screen's add-picture cell and answers the picker it opens with these files. */
    static void pick(Activity activity, View addCell, String... paths) {
        addCell.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    /** Picks an entry of the chooser popup the screen opened last. */
    static void choose(int position) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_chooser_list);
        list.performItemClick(null, position, position);
    }

    /** The shown view (a list row, a Snackbar) holding exactly this text, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }
}
