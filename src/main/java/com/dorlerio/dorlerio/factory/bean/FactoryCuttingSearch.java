/*
 * Mutable holder for one factory search result, with a getter and setter for each field and no
 * validation. All fields start as null. Unlike FactoryClothSearch it has free status and tag
 * fields, and no service range. setFactorySize stores the array it is given and getFactorySize
 * returns that same array, so a caller's later changes to the array show through the object.
 */
package com.dorlerio.dorlerio.factory.bean;

public class FactoryCuttingSearch {
    private String factoryName;
    private String factoryType;
    private String factoryAddress;
    /**
     * Raw string; no format is checked here.
     */
    private String factoryFreeStatus;
    private String[] factorySize;
    private String factoryDistance;
    /**
     * Any string is accepted, including empty or null.
     */
    private String factoryTag;
    private String verifyStatus;
    private String userId;

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getFactoryType() {
        return factoryType;
    }

    public void setFactoryType(String factoryType) {
        this.factoryType = factoryType;
    }

    public String getFactoryAddress() {
        return factoryAddress;
    }

    public void setFactoryAddress(String factoryAddress) {
        this.factoryAddress = factoryAddress;
    }

    public String[] getFactorySize() {
        return factorySize;
    }

    public void setFactorySize(String[] factorySize) {
        this.factorySize = factorySize;
    }

    public String getFactoryFreeStatus() {
        return factoryFreeStatus;
    }

    public void setFactoryFreeStatus(String factoryFreeStatus) {
        this.factoryFreeStatus = factoryFreeStatus;
    }

    public String getFactoryTag() {
        return factoryTag;
    }

    public void setFactoryTag(String factoryTag) {
        this.factoryTag = factoryTag;
    }

    public String getFactoryDistance() {
        return factoryDistance;
    }

    public void setFactoryDistance(String factoryDistance) {
        this.factoryDistance = factoryDistance;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
