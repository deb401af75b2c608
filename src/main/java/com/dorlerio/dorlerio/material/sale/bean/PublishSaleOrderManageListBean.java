/*
 * Holds one material published for sale as eight plain string fields, each with a getter and a
 * setter. No setter checks or converts its value, so price and createAt stay exactly as they were
 * set, and any formatting happens where the bean is filled or shown.
 */
package com.dorlerio.dorlerio.material.sale.bean;

/**
 * One of my published materials for sale ("/material/history"), filled by PublishSaleOrderManageListActivity.
 */
public class PublishSaleOrderManageListBean {
    /**
     * Every field, this key included, is a String; the bean does no number parsing, so a missing
     * value stays null.
     */
    private String oid;
    private String factoryUid;
    private String type;
    private String name;
    private String price;
    private String remarks;
    private String photo;
    private String createAt;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }
}
