package com.dorlerio.dorlerio.material.buy.bean;

/**
 * One bid on a material purchase order, as MaterialBidmanagelistAdapter shows it (a Gson bean:
 * getters only);
 * the same fields as order.bean.BidManageBean plus price and status.
 */
public class MaterialBidManageBean {
    private String uid;
    private String factoruName;
    private String factoryType;
    private String photo;
    private String price;
    private String status;
    private String commit;

    public String getUid() {
        return uid;
    }

    public String getFactoruName() {
        return factoruName;
    }

    public String getFactoryType() {
        return factoryType;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getCommit() {
        return commit;
    }
}
