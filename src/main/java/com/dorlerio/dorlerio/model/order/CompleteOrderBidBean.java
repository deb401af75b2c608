/*
 * Holds one bid as seven fields with a getter and setter each: photo, name, phone, bidder id,
 * price, object_status and description. Nothing is validated or converted.
 */
package com.dorlerio.dorlerio.model.order;

import java.util.ArrayList;

/**
 * One bid on the bidder list of an order. object_status holds a supply bid's source (现货 or 预定).
 */
public class CompleteOrderBidBean {
    /**
     * Unlike the list fields in the market models, this list has no initializer, so getPhoto
     * returns null until setPhoto is called.
     */
    private ArrayList<String> photo;
    private String name;
    private String phone;
    /**
     * The id of the bidder this row belongs to.
     */
    private String biduid;
    /**
     * Kept as the string it was set with, so comparing or sorting bids by price means parsing it
     * first.
     */
    private String price;
    private String object_status;
    private String description;

    public ArrayList<String> getPhoto() {
        return photo;
    }

    public void setPhoto(ArrayList<String> photo) {
        this.photo = photo;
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

    public String getBiduid() {
        return biduid;
    }

    public void setBiduid(String biduid) {
        this.biduid = biduid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getObject_status() {
        return object_status;
    }

    public void setObject_status(String object_status) {
        this.object_status = object_status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
