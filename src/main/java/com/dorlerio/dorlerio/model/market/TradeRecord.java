/*
 * Holds one purchase read through getters only: its state, payment, fee, the products bought, the
 * delivery address, the rating flag and the two parties. The times and the fee stay strings as
 * they were given, with no parsing in this class.
 */
package com.dorlerio.dorlerio.model.market;

import com.dorlerio.dorlerio.model.user.Address;

import java.util.ArrayList;

/**
 * One purchase, as the buyer and the seller see it.
 */
public class TradeRecord {
	/**
	 * The record's own key, read back through get_id, with the underscore kept in the getter's
	 * name.
	 */
	private String _id;
	/**
	 * wait_buyer_pay, wait_seller_send, wait_buyer_receive, wait_comment or finish.
	 */
	private String status;
	/**
	 * wallet, alipay or enterprise.
	 */
	private String payment;
	private String fee;
	/**
	 * The list and the address start non-null, so getProducts and getAddress return objects even
	 * when those keys were absent.
	 */
	private ArrayList<Product> products = new ArrayList<>();
	private Address address = new Address();
	/**
	 * 0 nobody rated yet, 1 the seller rated, 2 the buyer rated.
	 */
	private int comment = 0;
	/**
	 * seller and buyer are kept as plain strings; the class does not compare either with the local
	 * user.
	 */
	private String seller;
	private String buyer;
	/**
	 * The four time strings are independent; nothing here checks that they appear in order or are
	 * present for a given status.
	 */
	private String createdTime;
	private String payTime;
	private String sendTime;
	private String receiveTime;

	public String get_id() {
		return _id;
	}

	public String getStatus() {
		return status;
	}

	public String getPayment() {
		return payment;
	}

	public String getFee() {
		return fee;
	}

	public ArrayList<Product> getProducts() {
		return products;
	}

	public Address getAddress() {
		return address;
	}

	public int getComment() {
		return comment;
	}

	public String getSeller() {
		return seller;
	}

	public String getBuyer() {
		return buyer;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	/**
	 * One item of the purchase, read through getters only; its photo list starts empty, and price
	 * and amount are strings that are neither multiplied nor summed here.
	 */
	public static class Product {
		private ArrayList<String> photo = new ArrayList<>();
		private String name;
		private String price;
		private String category;
		private String amount;

		public ArrayList<String> getPhoto() {
			return photo;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getCategory() {
			return category;
		}

		public String getAmount() {
			return amount;
		}
	}
}
