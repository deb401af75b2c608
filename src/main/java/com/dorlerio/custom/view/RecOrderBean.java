package com.dorlerio.custom.view;

/**
 * One of the latest factory orders (/order/factory/latest) that VerticalMarqueeView scrolls
 * through on the home screen. Same keys as a factory order of a search.
 */
public class RecOrderBean {
    private String id;
    /**
     * knit or woven.
     */
    private String type;
    private String amount;
    private String deadline;
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
