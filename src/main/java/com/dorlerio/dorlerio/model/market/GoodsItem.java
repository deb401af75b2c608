/*
 * Data object for a listed product: id, photo URLs, categories, type, name, price, sales, the
 * owning profile and a nested design part. All fields start non-null. getPhoto returns URL-encoded
 * copies of the stored photo paths, and the other accessors return the stored values.
 */
package com.dorlerio.dorlerio.model.market;

import com.dorlerio.dorlerio.model.user.Profile;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GoodsItem {
	private int id = -1;
	private ArrayList<String> photo = new ArrayList<>();
	private ArrayList<String> category = new ArrayList<>();
	private String type = "";
	private String name = "";
	/**
	 * new BigDecimal(0.0).toString() yields "0", so price starts as the string "0".
	 */
	private String price = new BigDecimal(0.0).toString();
	private String sales = "";
	private Profile user = new Profile();

	private ProductDesign productDesign = new ProductDesign();

	@Override
	public String toString(){
		String s = "[\nphoto:" + new Gson().toJson(photo)
				+ "\ncategory:" + new Gson().toJson(category)
				+ "\nid:" + this.id
				+ "\nname:" + this.name
				+ "\ntype:" + this.type
				+ "\nprice:" + this.price
				+ "\nsales:" + this.sales
				+ "\nuser:" + this.user
				+ "\nproductDesign:" + this.productDesign + "\n]\n";
		return s;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Builds a new list each call. The stored paths are left unchanged, so setPhoto followed by
	 * getPhoto returns encoded copies, not the originals.
	 */
	public ArrayList<String> getPhoto() {
		ArrayList<String> data = new ArrayList<>();
		for (String value : this.photo) {
			String url = value;

			// URL-encode the file name between the last '/' and the first '('
			if (url.contains("/") && url.contains("(")) {
				// Assumes the first '(' comes after the last '/'. Otherwise the substring bounds
				// invert and substring throws. For example, "img/my shoe(1).jpg" takes "my shoe"
				// between index 3 and 10.
				int indexFirst = url.lastIndexOf("/");
				int indexSecond = url.indexOf("(");

				try {
					// URLEncoder does form encoding, turning spaces into '+'. Replacing them with
					// %20 gives "img/my%20shoe(1).jpg".
					url = url.substring(0, indexFirst + 1)
						+ URLEncoder.encode(url.substring(indexFirst + 1, indexSecond), "utf-8").replaceAll("\\+", "%20")
						+ url.substring(indexSecond, url.length());
				} catch (UnsupportedEncodingException e) {
					// Repeats the same rewrite with the one-argument encode, which uses the
					// platform default charset.
					url = url.substring(0, indexFirst + 1)
						+ URLEncoder.encode(url.substring(indexFirst + 1, indexSecond)).replaceAll("\\+", "%20")
						+ url.substring(indexSecond, url.length());
				}
			}

			data.add(url);
		}

		return data;
	}

	public void setPhoto(ArrayList<String> photo) {
		this.photo = photo;
	}

	public ArrayList<String> getCategory() {
		return category;
	}

	public void setCategory(ArrayList<String> category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public Profile getUser() {
		return user;
	}

	public void setUser(Profile user) {
		this.user = user;
	}

	public ProductDesign getProductDesign() {
		return productDesign;
	}

	public void setProductDesign(ProductDesign productDesign) {
		this.productDesign = productDesign;
	}

	/**
	 * A non-static inner class, so each instance belongs to an enclosing GoodsItem.
	 */
	public class ProductDesign {

		private String part = "";

		@Override
		public String toString(){
			String s = "[\npart:" + this.part + "\n]\n";
			return s;
		}

		public String getPart() {
			return part;
		}

		public void setPart(String part) {
			this.part = part;
		}
	}

}
