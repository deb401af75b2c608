/*
 * Holds five string values (uid, factoruName, commit, photo, factoryType) as a plain mutable bean
 * with one getter and one setter per field and no validation. Every field starts as null until it
 * is set. The fields are package-private, so classes in the same package can also read and write
 * them directly.
 */
package com.dorlerio.dorlerio.order.bean;

public class BidManageBean {

    String uid;
    String factoruName;
    String commit;
    String photo;
    String factoryType;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFactoryType() {
        return factoryType;
    }

    public void setFactoryType(String factoryType) {
        this.factoryType = factoryType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFactoruName() {
        return factoruName;
    }

    public void setFactoruName(String factoruName) {
        this.factoruName = factoruName;
    }

    public String getCommit() {
        return commit;
    }

    public void setCommit(String commit) {
        this.commit = commit;
    }
}
