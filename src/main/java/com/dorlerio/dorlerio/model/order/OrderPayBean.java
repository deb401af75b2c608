/*
 * Payment details for an order. Each getter returns its raw field wrapped in a Chinese label and,
 * for money, a currency suffix, so callers get display text rather than raw values. The setters
 * store values unchanged.
 */
package com.dorlerio.dorlerio.model.order;

public class OrderPayBean {
    private String firstPay;
    private String credit;
    private String description;
    private String createdAt;
    private String type;
    private String amount;
    private String deadline;

    /**
     * An unset field is concatenated as "null". For example, "500" yields 首款金额:500元.
     */
    public String getFirstPay() {
        return "首款金额:"+firstPay+"元";
    }

    public void setFirstPay(String firstPay) {
        this.firstPay = firstPay;
    }

    public String getCredit() {
        return "订单金额:"+credit+"元";
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDescription() {
        return "备注:"+description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedAt() {
        return "下单时间:"+createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Maps "knit" and "woven" to their labels and any other value to a placeholder. A null type
     * throws NullPointerException in the switch.
     */
    public String getType() {
        String typeName;
        switch (type) {
            case "knit":
                typeName = "类型:针织";
                break;
            case "woven":
                typeName = "类型:梭织";
                break;
            default:
                typeName = "类型:**";
        }
        return typeName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return "数量:"+amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDeadline() {
        return "交货日期:"+deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}
