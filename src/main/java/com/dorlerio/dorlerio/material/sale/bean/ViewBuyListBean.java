/*
 * Holds one material purchase order as ten plain string fields with a getter and setter each. The
 * fields match BuyOrderManageListBean's, except that the key is named id rather than oid, and this
 * class also has setters so code can fill it field by field. No setter validates or converts
 * anything, so empty or null values pass through unchanged.
 */
package com.dorlerio.dorlerio.material.sale.bean;

/**
 * One material purchase order of the buy search ("/search/materialbuy"), filled by ViewBuyActivity.
 */
public class ViewBuyListBean {
    private String id;
    private String factoryUid;
    private String type;
    private String name;
    /**
     * The quantity and its unit are kept apart, so a screen showing them together must join amount
     * and unit itself.
     */
    private String amount;
    private String unit;
    private String description;
    private String photo;
    private String status;
    private String createAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFactoryUid() {
        return factoryUid;
    }

    public void setFactoryUid(String factoryUid) {
        this.factoryUid = factoryUid;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }
}
