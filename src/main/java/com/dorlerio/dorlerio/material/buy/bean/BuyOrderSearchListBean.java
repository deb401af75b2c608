package com.dorlerio.dorlerio.material.buy.bean;

/**
 * One material on sale in the material search, as BuyOrderSearchListAdapter shows it
 * (a Gson bean: getters only).
 * photo is one path relative to Client.CDN_URL.
 */
public class BuyOrderSearchListBean {
    private String oid;
    private String factoryUid;
    private String type;
    private String name;
    private String price;
    private String remarks;
    private String photo;
    private String createTime;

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

    public String getPrice() {
        return price;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCreateTime() {
        return createTime;
    }
}
