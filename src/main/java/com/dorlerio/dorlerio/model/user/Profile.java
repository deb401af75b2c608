/*
 * Holds the local user's profile and caches it in the app cache as one JSON string. getLocal turns
 * the cached string back into a Profile and saveLocal replaces it, so a change made through one of
 * the setters is stored only after saveLocal is called. Only subRole, scale, address, description
 * and inviteCode have setters; every other field is read-only.
 */
package com.dorlerio.dorlerio.model.user;

import android.content.Context;

import com.dorlerio.custom.cache.Cache;
import com.google.gson.Gson;

public class Profile {
	/**
	 * The only numeric field here; every other scalar is a string, score included.
	 */
	private int uid;
	private String name;
	private String phone;
	private String role;
	private String subRole;
	private String scale;
	private String score;
	private String city;
	private String district;
	private String address;
	private String description;
	private String inviteCode;
	private String enterprise;
	/**
	 * verified is a separate string from the status held inside verify; the class does not keep
	 * the two in step.
	 */
	private String verified;
	/**
	 * Starts non-null, so getVerify returns an object even when the data had no verify key.
	 */
	private Verify verify = new Verify();

	/**
	 * Reads the JSON cached under "profile" at login; null when nothing is cached.
	 */
	public static Profile getLocal(Context context) {
		// Gson returns null for a null string, so a missing cache entry gives null rather than an
		// empty Profile.
		return new Gson().fromJson(Cache.get(context).getAsString("profile"), Profile.class);
	}

	/**
	 * Serializes the whole object, so every field, the nested verify included, replaces what was
	 * cached before.
	 */
	public static void saveLocal(Context context, Profile profile) {
		Cache.get(context).put("profile", new Gson().toJson(profile));
	}

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getRole() {
		return role;
	}

	public String getSubRole() {
		return subRole;
	}

	public void setSubRole(String subRole) {
		this.subRole = subRole;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getScore() {
		return score;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public String getVerified() {
		return verified;
	}

	public Verify getVerify() {
		return verify;
	}
}
