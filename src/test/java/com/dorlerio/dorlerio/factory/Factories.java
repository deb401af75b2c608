package com.dorlerio.dorlerio.factory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.model.user.Token;

import com.dorlerio.solib.DorlerioAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.Shared;

import static org.robolectric.Shadows.shadowOf;

/** Factories made through the app's own API calls, and what a screen shows. */
public final class Factories {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers and logs in a factory (it stays the cached login, profile and all), sets its sub-role when given and its factory name; returns its uid. */
    public static String make(String phone, String role, String subRole, String factoryName) throws Exception {
        Token token = Session.login(phone, "secret", role);
        if (subRole != null) {
            call(reply -> UserApi.changeUserProfileSubRole(context(), token.getAccessToken(), subRole, reply));
            Cache.get(context()).put("profile", call(reply -> UserApi.getUserProfile(context(), token.getAccessToken(), reply)));
        }
        call(reply -> FactoryApi.setName(context(), token.getAccessToken(), factoryName, reply));
        return user(phone).getString("uid");
    }

    /**
     * The server's profile of a user. Called by reflection: the server's accessors return Gson types
     * of the JVM's class loader, which code in the Robolectric sandbox cannot link against.
     */
    public static JSONObject user(String phone) throws Exception {
        return new JSONObject(Shared.server().getClass().getMethod("userByPhone", String.class).invoke(Shared.server(), phone).toString());
    }

    /** Makes one call of the app's API and waits for its reply. */
    public static String call(Consumer<Session.Reply> call) throws Exception {
        Session.Reply reply = new Session.Reply();
        call.accept(reply);
        return reply.await();
    }

    /** Puts n pictures into an album (environment, equipment, employee) of the logged-in user, through the app's upload client. */
    public static void upload(Token token, String album, int n) throws Exception {
        File picture = File.createTempFile("album", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        for (int i = 0; i < n; i++) {
            JSONObject grant = new JSONObject(call(reply -> {
                RequestParams params = new RequestParams("access_token", token.getAccessToken());
                params.add("type", album);
                Client.get(Client.getAppClient(), context(), DorlerioAPI.UPLOAD_PHOTO, params, reply);
            }));
            call(reply -> {
                try {
                    UploadApi.upLoadPhoto(context(), token.getAccessToken(), picture, grant.getString("policy"), grant.getString("signature"), reply);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** Replaces the cached access token by one the server does not know, as after it expired. */
    public static void expireToken() {
        Cache.get(context()).put("token", "{\"accessToken\":\"expired\",\"expire\":3600,\"refreshToken\":\"x\"}");
    }

    /** Waits until the list screen's last load has come back (its refresh spinner stops). */
    public static void settle(Activity activity, int refreshId) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(refreshId);
        Await.until(() -> !refresh.isRefreshing());
    }

    /** Waits for the list screen's first load, then submits a name in its search field. */
    public static void search(Activity activity, int searchId, int refreshId, String name) throws Exception {
        settle(activity, refreshId);
        ((SearchView) activity.findViewById(searchId)).setQuery(name, true);
    }

    /** Picks an item in a list of the popup window opened last. */
    public static void pick(int listId, int position) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Lays out a list's rows and returns all their texts. */
    public static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return texts(list);
    }

    /** The texts of all TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The text of the Snackbar the screen shows, or null. */
    public static String snackbar(Activity activity) {
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
