/*
 * Holds one row of data for FactoryListProgressAdapter, with a getter and setter for each field
 * and no validation. All fields start as null. The adapter reads factorySize as two integer
 * strings, parses factoryDistance as a number and divides it by 1000, converts factoryFreeStatus
 * to days, and switches on verifyStatus. The fields therefore have to satisfy those rules for a
 * row to bind without throwing.
 */
package com.dorlerio.dorlerio.factory.bean;

public class FactoryProgressSearch {
    private String factoryName;
    private String factoryType;
    private String factoryAddress;
    private String factoryServiceRange;
    private String factoryFreeStatus;
    /**
     * Read by the adapter only when non-null. Both [0] and [1] must then exist and parse as
     * integers.
     */
    private String[] factorySize;
    /**
     * Null, empty or "null" is shown as unknown. Any other value must parse as a double.
     */
    private String factoryDistance;
    private String factoryTag;
    /**
     * Must not be null when bound, because the adapter switches on it.
     */
    private String verifyStatus;
    /**
     * Used to build the avatar URL and passed on when the row is clicked; a null id makes the
     * avatar URL step throw.
     */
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

    public String getFactoryServiceRange() {
        return factoryServiceRange;
    }

    public void setFactoryServiceRange(String factoryServiceRange) {
        this.factoryServiceRange = factoryServiceRange;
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
