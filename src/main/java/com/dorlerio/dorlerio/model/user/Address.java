/*
 * Holds one delivery address as seven strings with getters and setters, and keeps the saved
 * address book in the app cache. getLocal reads the whole list from one cache key, and
 * saveToLocalAddress reads that list, appends and writes all of it back, so the cached entry
 * always holds every saved address. Keeping the field names unchanged keeps the keys in the cached
 * JSON the same.
 */
package com.dorlerio.dorlerio.model.user;

import android.content.Context;

import com.dorlerio.custom.cache.Cache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A delivery address. The same keys come inside a TradeRecord and go out in a purchase.
 */
public class Address {
	private String name;
	private String phone;
	private String province;
	private String city;
	private String district;
	private String address;
	private String post;

	/**
	 * The saved addresses, kept as a JSON list under "address"; null when none was saved.
	 */
	public static ArrayList<Address> getLocal(Context context) {
		// The whole address book is one JSON string under a single key; there is no per-address
		// entry.
		String strAddress = Cache.get(context).getAsString("address");
		// The TypeToken gives Gson the generic list type, so each element comes back as an Address
		// and not as a map.
		return new Gson().fromJson(strAddress, new TypeToken<ArrayList<Address>>() {}.getType());
	}

	/**
	 * Appends one address to the cached list and rewrites the list; duplicates are not checked, so
	 * saving the same address twice stores it twice.
	 */
	public static void saveToLocalAddress(Context context, Address address) {
		ArrayList<Address> data = getLocal(context);
		// A first save finds no cached list and starts a new one; for example, with two addresses
		// already saved the list becomes three, and with none it becomes one.
		if (data == null) {
			data = new ArrayList<>();
		}
		// The new address goes at the end, so the cached order is the order of saving.
		data.add(address);
		// Writes the complete list back under the same key, replacing the earlier JSON string.
		Cache.get(context).put("address", new Gson().toJson(data));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}
}
