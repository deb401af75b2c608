/*
 * Models one cart entry (a category, a goods profile and an amount) and keeps each user's cart on
 * the device. The cart is stored as a JSON array under the key USER_CART in a SharedPreferences
 * file named by the user ID. Each static helper reads the whole list, changes it in memory and
 * writes the whole list back.
 */
package com.dorlerio.dorlerio.model.market;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CartItem {
	private String category;
	private GoodsProfile goodsItem;
	private int amount = 0;

	/**
	 * A user with no stored cart gets the default "[]", which parses to an empty list rather than
	 * null.
	 */
	public static ArrayList<CartItem> getLocalCart(Context context, int userID) {
		SharedPreferences preferences = context.getSharedPreferences(String.valueOf(userID), Context.MODE_PRIVATE);
		String strCart = preferences.getString("USER_CART", "[]");
		// A TypeToken is needed because ArrayList<CartItem>.class cannot carry the element type
		// through erasure.
		Type type = new TypeToken<ArrayList<CartItem>>() {}.getType();
		ArrayList<CartItem> data = new Gson().fromJson(strCart, type);
		return data;
	}

	/**
	 * Appends to the stored list instead of replacing it, and duplicates are kept: saving two
	 * items onto a three-item cart leaves five.
	 */
	public static void saveLocalCart(Context context, int userID, ArrayList<CartItem> newData) {
		ArrayList<CartItem> data = getLocalCart(context, userID);

		data.addAll(newData);

		Gson gson = new Gson();
		String strData = gson.toJson(data);

		SharedPreferences preferences = context.getSharedPreferences(String.valueOf(userID), Context.MODE_PRIVATE);
		// commit() writes synchronously before returning, so a getLocalCart call made right after
		// sees the new list.
		preferences.edit().putString("USER_CART", strData).commit();
	}

	public static void saveLocalCart(Context context, int userID, CartItem newData) {
		ArrayList<CartItem> data = getLocalCart(context, userID);

		data.add(newData);

		Gson gson = new Gson();
		String strData = gson.toJson(data);

		SharedPreferences preferences = context.getSharedPreferences(String.valueOf(userID), Context.MODE_PRIVATE);
		preferences.edit().putString("USER_CART", strData).commit();
	}

	/**
	 * index is a position in the stored list and must be in range, or ArrayList.remove throws
	 * IndexOutOfBoundsException.
	 */
	public static void deleteLocalCart(Context context, int userID, int index) {
		ArrayList<CartItem> data = getLocalCart(context, userID);

		data.remove(index);

		Gson gson = new Gson();
		String strData = gson.toJson(data);

		SharedPreferences preferences = context.getSharedPreferences(String.valueOf(userID), Context.MODE_PRIVATE);
		preferences.edit().putString("USER_CART", strData).commit();
	}

	/**
	 * Writes an empty JSON array instead of removing the key, so later reads still parse to an
	 * empty list.
	 */
	public static void clearLocalCart(Context context, int userID) {
		ArrayList<CartItem> data = new ArrayList<>();

		Gson gson = new Gson();
		String strData = gson.toJson(data);

		SharedPreferences preferences = context.getSharedPreferences(String.valueOf(userID), Context.MODE_PRIVATE);
		preferences.edit().putString("USER_CART", strData).commit();
	}

	/**
	 * goodsItem must be non-null here, because its toString is called directly.
	 */
	@Override
	public String toString(){
		String s = "[\n" + this.goodsItem.toString()
			+ "\ncategory:" + this.category
			+ "\namount:" + this.amount + "\n]\n";
		return s;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public GoodsProfile getGoodsItem() {
		return goodsItem;
	}

	public void setGoodsItem(GoodsProfile goodsItem) {
		this.goodsItem = goodsItem;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
