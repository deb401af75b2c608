package com.dorlerio.dorlerio.model.market;

import java.util.ArrayList;

/**
 * The JSON body of a purchase (MarketApi.buyGoods): the cart items and the delivery address,
 * under the same names as the parameters of getPayment.
 */
public class Payment {
	private ArrayList<CartItem> records;
	private String province;
	private String city;
	private String district;
	private String address;
	private String name;
	private String phone;
	private String post;
	private String payment;

	public static Payment getPayment(ArrayList<CartItem> records, String province, String city, String district,
			String address, String name, String phone, String post, String payment) {
		Payment data = new Payment();
		data.records = records;
		data.province = province;
		data.city = city;
		data.district = district;
		data.address = address;
		data.name = name;
		data.phone = phone;
		data.post = post;
		data.payment = payment;
		return data;
	}
}
