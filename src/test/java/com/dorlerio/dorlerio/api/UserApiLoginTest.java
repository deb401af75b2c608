package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.model.Response;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;
import stubserver.Shared;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(DorlerioTestRunner.class)
public class UserApiLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<String> body = new AtomicReference<>();
    private final AtomicReference<Integer> status = new AtomicReference<>();

    private final AsyncHttpResponseHandler raw = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            reply(statusCode, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            reply(statusCode, responseBody);
        }
    };

    private void reply(int statusCode, byte[] responseBody) {
        body.set(responseBody == null ? "" : new String(responseBody));
        status.set(statusCode);
    }

    private String await() throws Exception {
        Await.until(() -> status.get() != null);
        status.set(null);
        return body.get();
    }

    private void register(String phone, String password) throws Exception {
        StubServer server = Shared.server();
        UserApi.getCheckCode(context, phone, raw);
        await();
        UserApi.userRegister(context, phone, password, server.lastCheckCode(phone), "clothing", "测试服装", raw);
        await();
    }

    @Before
    public void startServer() {
        Shared.server();
    }

    @Test
    public void logsInWithCodeThenTokenThenProfile() throws Exception {
        register("13800000001", "secret1");

        UserApi.userLoginAuth(context, "13800000001", "secret1", "", raw);
        String code = new JSONObject(await()).getString("code");

        UserApi.userLoginByPassword(context, code, raw);
        Token token = new Gson().fromJson(await(), Token.class);
        assertNotNull(token.getAccessToken());
        assertNotNull(token.getRefreshToken());

        UserApi.getUserProfile(context, token.getAccessToken(), raw);
        Profile profile = new Gson().fromJson(await(), Profile.class);
        assertEquals("13800000001", profile.getPhone());
        assertEquals("clothing", profile.getRole());

        UserApi.userLoginByRefreshToken(context, token.getRefreshToken(), raw);
        assertNotNull(new Gson().fromJson(await(), Token.class).getAccessToken());
    }

    @Test
    public void wrongPasswordComesBackWithCodeMinus4() throws Exception {
        register("13800000002", "secret2");
        final AtomicReference<JSONObject> error = new AtomicReference<>();
        UserApi.userLoginAuth(context, "13800000002", "wrong", "", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                error.set(errorResponse);
            }
        });
        Await.until(() -> error.get() != null);
        assertEquals(-4, new Gson().fromJson(error.get().toString(), Response.class).getCode());
    }
}
