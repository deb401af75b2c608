/*
 * Holds one goods record as strings and string lists, read through getters only; price,
 * marketPrice and amount stay strings, so a caller that needs numbers must parse them.
 */
package com.dorlerio.dorlerio.model.market;

import java.util.ArrayList;

public class GoodsProfile {
	/**
	 * Starts at -1, so a record filled without an id reads back as -1 rather than 0.
	 */
	private int id = -1;
	private String name;
	private String price;
	private String marketPrice;
	/**
	 * The stock, as a string of digits.
	 */
	private String amount;
	private String description;
	/**
	 * Both lists start empty, so getCategory and getPhoto give an empty list rather than null when
	 * the data had neither key.
	 */
	private ArrayList<String> category = new ArrayList<>();
	private ArrayList<String> photo = new ArrayList<>();
	/**
	 * design, fabric, accessory or machine.
	 */
	private String market;
	private String unit;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public String getAmount() {
		return amount;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<String> getCategory() {
		return category;
	}

	public ArrayList<String> getPhoto() {
		return photo;
	}

	public String getMarket() {
		return market;
	}

	public String getUnit() {
		return unit;
	}
}
