/*
 * Calls UserApi's login functions directly against the stub server, without any screens. A
 * registered user gets a code from userLoginAuth and trades it for a token pair. The access token
 * then reads the user's own profile, and the refresh token yields a new access token. Each reply
 * is captured by a Session.Reply and awaited before the next call needs its value. The failure
 * case uses a plain JsonHttpResponseHandler so that the error body can be caught.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.model.Response;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(DorlerioTestRunner.class)
public class UserApiLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logsInWithCodeThenTokenThenProfile() throws Exception {
        Session.register("13800000001", "secret1", "clothing");

        Session.Reply auth = new Session.Reply();
        UserApi.userLoginAuth(context, "13800000001", "secret1", "", auth);
        // The code field of the auth reply is what userLoginByPassword takes in place of the phone
        // and password.
        String code = new JSONObject(auth.await()).getString("code");

        Session.Reply login = new Session.Reply();
        UserApi.userLoginByPassword(context, code, login);
        Token token = new Gson().fromJson(login.await(), Token.class);
        assertNotNull(token.getAccessToken());
        assertNotNull(token.getRefreshToken());

        Session.Reply own = new Session.Reply();
        UserApi.getUserProfile(context, token.getAccessToken(), own);
        Profile profile = new Gson().fromJson(own.await(), Profile.class);
        assertEquals("13800000001", profile.getPhone());
        // The profile keeps the role given at registration.
        assertEquals("clothing", profile.getRole());

        Session.Reply refresh = new Session.Reply();
        UserApi.userLoginByRefreshToken(context, token.getRefreshToken(), refresh);
        assertNotNull(new Gson().fromJson(refresh.await(), Token.class).getAccessToken());
    }

    @Test
    public void wrongPasswordComesBackWithCodeMinus4() throws Exception {
        Session.register("13800000002", "secret2", "clothing");
        // The handler is called back asynchronously, so the error body is handed over through an
        // AtomicReference that Await.until polls.
        final AtomicReference<JSONObject> error = new AtomicReference<>();
        // Only onFailure is overridden. A success reply leaves the reference null, so the wait
        // cannot end through it.
        UserApi.userLoginAuth(context, "13800000002", "wrong", "", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                error.set(errorResponse);
            }
        });
        Await.until(() -> error.get() != null);
        // The error body is parsed as the app's Response model. The test expects code -4 for a
        // wrong password.
        assertEquals(-4, new Gson().fromJson(error.get().toString(), Response.class).getCode());
    }
}
