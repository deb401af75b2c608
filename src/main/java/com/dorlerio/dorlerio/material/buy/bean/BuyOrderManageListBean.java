package com.dorlerio.dorlerio.material.buy.bean;

/**
 * One of my published material purchase orders, as BuyOrderManageListAdapter shows it
 * (a Gson bean: getters only).
 * status is "0" open or "1" done; photo is one path relative to Client.CDN_URL.
 */
public class BuyOrderManageListBean {
    private String oid;
    private String factoryUid;
    private String type;
    private String name;
    private String amount;
    private String unit;
    private String description;
    private String photo;
    private String status;
    private String createAt;

    public String getOid() {
        return oid;
    }

    public String getFactoryUid() {
        return factoryUid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getUnit() {
        return unit;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateAt() {
        return createAt;
    }
}
