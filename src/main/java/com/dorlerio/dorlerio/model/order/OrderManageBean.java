/*
 * Row model for an order list, with public fields and matching accessors. Two getters,
 * getDisplay_order_type and getDisplay_belong, derive Chinese display labels from order_type and
 * store them in their own public fields. Those display fields are only current after their getter
 * has run.
 */
package com.dorlerio.dorlerio.model.order;

public class OrderManageBean {
    /**
     * Fields are public, so callers can bypass the accessors. Reading a display_ field directly
     * skips the label mapping.
     */
    public String bidWinnerId;
    public String owner;
    public String display_belong;

    /**
     * Each supported type gets a label. The factory variants (factory, bidFactory, limFactory,
     * bidLimFactory) get the processing-order label. The design types get the designer label, and
     * the supply types get the supplier label. A null order_type makes the string switch throw
     * NullPointerException.
     */
    public String getDisplay_order_type() {
        switch (order_type){
            case "factory":
                display_order_type = "加工订单";
                break;
            case "design":
                display_order_type = "设计师订单";
                break;
            case "supply":
                display_order_type = "供应商订单";
                break;
            case "bidDesign":
                display_order_type = "设计师订单";
                break;
            case "bidSupply":
                display_order_type = "供应商订单";
                break;
            case "bidFactory":
                display_order_type = "加工订单";
                break;
            case "limFactory":
                display_order_type = "加工订单";
                break;
            case "bidLimFactory":
                display_order_type = "加工订单";
                break;
        }
        // For a type outside the eight cases, the field keeps whatever it held before, which is
        // null on a fresh object.
        return display_order_type;
    }

    /**
     * Any value assigned here is overwritten by getDisplay_order_type whenever order_type matches
     * a case.
     */
    public String display_order_type;
    public String date;
    public String oid;
    public String order_type;
    public String belong;
    public String avator_photo;

    public int subStatus;
    public String uid;

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }
    public String contract;

    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBidWinnerId() {
        return bidWinnerId;
    }

    public void setBidWinnerId(String bidWinnerId) {
        this.bidWinnerId = bidWinnerId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Types starting with "bid" map to the bidding-participation label, and the rest to the
     * self-published label. For example, "bidSupply" gives 参与投标 and "limFactory" gives 本人发布.
     * Unmatched types leave the field unchanged, and a null order_type throws.
     */
    public String getDisplay_belong() {
        switch (order_type){
            case "factory":
                display_belong = "本人发布";
                break;
            case "design":
                display_belong = "本人发布";
                break;
            case "supply":
                display_belong = "本人发布";
                break;
            case "bidDesign":
                display_belong = "参与投标";
                break;
            case "bidSupply":
                display_belong = "参与投标";
                break;
            case "bidFactory":
                display_belong = "参与投标";
                break;
            case "limFactory":
                display_belong = "本人发布";
                break;
            case "bidLimFactory":
                display_belong = "参与投标";
                break;
        }
        return display_belong;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getAvator_photo() {
        return avator_photo;
    }

    public void setAvator_photo(String avator_photo) {
        this.avator_photo = avator_photo;
    }
}
