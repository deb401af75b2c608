package com.dorlerio.dorlerio.account;

import org.json.JSONObject;

import stubserver.Shared;

/**
 * What the stand-in server holds for a user, read as org.json: the server's Gson types come from
 * outside the test sandbox, so its accessors are called by reflection and read as text.
 */
final class Held {
    private Held() { }

    static JSONObject user(String phone) throws Exception {
        Object profile = Shared.server().getClass().getMethod("userByPhone", String.class).invoke(Shared.server(), phone);
        return profile == null ? null : new JSONObject(profile.toString());
    }
}
