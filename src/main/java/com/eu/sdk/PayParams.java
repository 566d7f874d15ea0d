/*
 * Mutable holder of an order's product name, price, notify URL and order ID, which is handed to
 * IPay.pay.
 */
package com.eu.sdk;

/**
 * One order, as the game fills it in.
 */
public class PayParams {
    private String productName;
    /**
     * Stays 0 until setPrice is called, just as the three strings stay null until they are set.
     */
    private int price;
    private String payNotifyUrl;
    private String orderID;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
