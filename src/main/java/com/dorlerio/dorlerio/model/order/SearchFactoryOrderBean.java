/*
 * Holds one factory order as thirteen string fields set one by one through setters. Three of them,
 * bidWinnerId, uid and subRole, have setters but no getters, so they can be stored but not read
 * from outside. Nothing is validated, and statuses and dates stay as the strings given.
 */
package com.dorlerio.dorlerio.model.order;

/**
 * One factory order of a search, filled from its reply. owner is "user" or "other";
 * factoryOrderType is Normal, Limit or Other; searchShowStatus is "1" once the order has a winner.
 */
public class SearchFactoryOrderBean {
    /**
     * A single photo path, not a list, unlike the design order's photo list.
     */
    private String photo;
    private String status;
    /**
     * Kept as a string; nothing here parses it as a count.
     */
    private String amount;
    /**
     * Write-only here; screens that need to know whether there is a winner read searchShowStatus
     * instead.
     */
    private String bidWinnerId;
    private String createAt;
    /**
     * Kept as given; the class neither parses nor compares dates, so deciding whether the deadline
     * has passed is up to the caller.
     */
    private String deadline;
    private String oid;
    private String type;
    /**
     * uid and subRole are also write-only: only setters exist for them.
     */
    private String uid;
    private String subRole;
    private String owner;
    /**
     * No check that the value is one of the three named types; any string is stored.
     */
    private String factoryOrderType;
    private String searchShowStatus;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBidWinnerId(String bidWinnerId) {
        this.bidWinnerId = bidWinnerId;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSubRole(String subRole) {
        this.subRole = subRole;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getFactoryOrderType() {
        return factoryOrderType;
    }

    public void setFactoryOrderType(String factoryOrderType) {
        this.factoryOrderType = factoryOrderType;
    }

    public String getSearchShowStatus() {
        return searchShowStatus;
    }

    public void setSearchShowStatus(String searchShowStatus) {
        this.searchShowStatus = searchShowStatus;
    }
}
