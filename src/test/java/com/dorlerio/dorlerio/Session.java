/*
 * Test helper that registers and logs in users through the app's own UserApi against the shared
 * test server. register asks for a check code, then registers with the code the server last issued
 * for that phone. login registers first, authenticates to get a code, exchanges it for a token,
 * and then caches the token and the fetched profile under "token" and "profile" the way the app
 * reads them. Each call waits for its reply through Reply.await, which runs the main looper, so
 * the requests run strictly one after another.
 */
package com.dorlerio.dorlerio;

import android.content.Context;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.Header;
import stubserver.Shared;

/** Users made and logged in through the app's UserApi, the way its screens do it. */
public final class Session {
    /** Takes one reply of the server: its status and body. */
    public static class Reply extends AsyncHttpResponseHandler {
        /**
         * Stays null until a reply arrives; await polls it to know the reply is in.
         */
        public Integer status;
        public String body;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A missing body is stored as "", so callers always get a string; body is set before
            // status, so a non-null status always comes with its body.
            body = responseBody == null ? "" : new String(responseBody);
            status = statusCode;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failures are recorded the same way, so await also returns on an error reply and
            // status tells the two apart.
            onSuccess(statusCode, headers, responseBody);
        }

        public String await() throws Exception {
            Await.until(() -> status != null);
            return body;
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void register(String phone, String password, String role) throws Exception {
        // Makes sure the server is running before the first request.
        Shared.server();
        Reply code = new Reply();
        UserApi.getCheckCode(context(), phone, code);
        code.await();
        Reply register = new Reply();
        // The nickname takes the phone from index 7: "13560000012" gives "用户0012".
        UserApi.userRegister(context(), phone, password, Shared.server().lastCheckCode(phone), role, "用户" + phone.substring(7), register);
        register.await();
    }

    /** Registers the user, logs in and caches token and profile as the login screen does. */
    public static Token login(String phone, String password, String role) throws Exception {
        register(phone, password, role);
        Reply auth = new Reply();
        UserApi.userLoginAuth(context(), phone, password, "", auth);
        Reply login = new Reply();
        // Waiting on the auth reply here gives the "code" that the password login exchanges for a
        // token.
        UserApi.userLoginByPassword(context(), new JSONObject(auth.await()).getString("code"), login);
        Token token = new Gson().fromJson(login.await(), Token.class);
        // The token's own expiry is passed as the cache lifetime of the entry.
        Cache.get(context()).put("token", new Gson().toJson(token), token.getExpire());
        Reply profile = new Reply();
        UserApi.getUserProfile(context(), token.getAccessToken(), profile);
        Cache.get(context()).put("profile", profile.await());
        return token;
    }
}
