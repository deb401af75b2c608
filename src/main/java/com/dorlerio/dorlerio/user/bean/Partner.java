/*
 * Holds one partner factory as five String properties with plain getters and setters. There is no
 * validation, and a field never set reads as null.
 */
package com.dorlerio.dorlerio.user.bean;

/**
 * One partner factory of the partner list, filled from the "/partner/list" reply.
 */
public class Partner {
    private String userId;
    private String userName;
    /**
     * Kept as text, so leading zeros or a plus sign survive.
     */
    private String userPhone;
    private String factoryType;
    private String factoryName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getFactoryType() {
        return factoryType;
    }

    public void setFactoryType(String factoryType) {
        this.factoryType = factoryType;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }
}
