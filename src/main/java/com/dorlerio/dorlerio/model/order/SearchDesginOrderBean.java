/*
 * Holds one design order as nine fields that code sets one by one through setters. Every field but
 * the photo list is a String, and nothing is checked or converted on the way in.
 */
package com.dorlerio.dorlerio.model.order;

import java.util.List;

/**
 * One design order of a search, filled from its reply. owner is "0" for the local user's own order
 * and "1" for anyone else's.
 */
public class SearchDesginOrderBean {
    /**
     * No initializer, so getPhoto returns null until setPhoto is called; callers must handle null
     * as well as an empty list.
     */
    private List<String> photo;
    private String createAt;
    private String id;
    private String status;
    private String title;
    private String description;
    /**
     * uid has a setter but no getter, so code outside this class can store it but cannot read it
     * back.
     */
    private String uid;
    /**
     * Stays null until setBidWinnerId is called; the bean itself does not decide whether the order
     * has a winner.
     */
    private String bidWinnerId;
    /**
     * A plain string compared by the caller; the class maps no other value.
     */
    private String owner;

    public List<String> getPhoto() {
        return photo;
    }

    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBidWinnerId() {
        return bidWinnerId;
    }

    public void setBidWinnerId(String bidWinnerId) {
        this.bidWinnerId = bidWinnerId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
