/*
 * Holds one order from the order search as nine String properties, each with a plain getter and
 * setter. Nothing is parsed or checked, so amounts, counts and times keep the exact text the
 * setter received, and a field never set reads as null.
 */
package com.dorlerio.dorlerio.order.bean;

/**
 * One order of the order search ("/search/order"), filled by the OrderListTo* screens.
 */
public class OrderFromClothSearch {
    private String orderId;
    private String userId;
    private String type;
    /**
     * The amount stays text here, so any sum or comparison needs the caller to parse it first.
     */
    private String amount;
    private String status;
    private String serviceRange;
    private String workingTime;
    /**
     * The interest count is a String too, so sorting by it as text would put "10" before "9".
     */
    private String interestCount;
    /**
     * No date format is enforced; the value is whatever text the search reply carried.
     */
    private String createdAt;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServiceRange() {
        return serviceRange;
    }

    public void setServiceRange(String serviceRange) {
        this.serviceRange = serviceRange;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public void setWorkingTime(String workingTime) {
        this.workingTime = workingTime;
    }

    public String getInterestCount() {
        return interestCount;
    }

    public void setInterestCount(String interestCount) {
        this.interestCount = interestCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
