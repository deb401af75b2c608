package com.dorlerio.dorlerio.model.order;

/**
 * One supply order of a search, filled from its reply. photo is the first photo only; owner is "0"
 * for the local user's own order and "1" for anyone else's.
 */
public class SearchSupplyOrderBean {
    private String photo;
    private String createAt;
    private String amount;
    private String unit;
    private String id;
    private String name;
    private String type;
    private String status;
    private String bidWinnerId;
    private String uid;
    private String owner;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBidWinnerId() {
        return bidWinnerId;
    }

    public void setBidWinnerId(String bidWinnerId) {
        this.bidWinnerId = bidWinnerId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * The label of type (fabric, accessory or machine); any other type is shown as it is.
     */
    public String getDisplay_type() {
        switch (type) {
            case "fabric":
                return "面料";
            case "accessory":
                return "辅料";
            case "machine":
                return "机械设备";
            default:
                return type;
        }
    }
}
