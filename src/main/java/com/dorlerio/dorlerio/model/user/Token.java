/*
 * An access token with its expiry and refresh token, restored from the app cache where it is held
 * as JSON under the key "token". getLocalAccessToken builds on getLocal to return just the access
 * token.
 */
package com.dorlerio.dorlerio.model.user;

import android.content.Context;

import com.dorlerio.custom.cache.Cache;
import com.google.gson.Gson;

public class Token {
	private static final String TAG = Token.class.getSimpleName();

	private String accessToken = null;
	private long expire = 0;
	private String refreshToken = null;

	/**
	 * When nothing is cached, Gson.fromJson receives null and returns null, so callers must check
	 * the result.
	 */
	public static Token getLocal(Context context) {
		String strToken = Cache.get(context).getAsString("token");
		Token token = new Gson().fromJson(strToken, Token.class);
		return token;
	}

	public static String getLocalAccessToken(Context context) {
		Token token = getLocal(context);
		// Turns a missing cached token into a null access token instead of throwing.
		String accessToken = token != null ? token.getAccessToken() : null;
		return accessToken;
	}

	@Override
	public String toString(){
		String s = "Token[\naccessToken:" + this.accessToken
			+ "\nexpire:" + this.expire
			+ "\nrefreshToken:" + this.refreshToken + "\n]\n";
		return s;

	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpire() {
		return expire;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
