/*
 * Holds one purchase request from the game; IZTLibBase.payQuadaNia keeps it for getPayInfo and
 * copies its extra into UserInfo as "payextra".
 */
package com.quadania.mobileappsdk.common;

/**
 * What the game asks to buy.
 */
public class ZTPayInfo {
    /**
     * amount and exchangeRatio are 0 until set.
     */
    private int amount;
    /**
     * String fields start as "", so getters return "" rather than null unless a caller sets null.
     */
    private String productName = "";
    private String productId = "";
    private String orderId = "";
    private String moneyName = "";
    private int exchangeRatio;
    private String extra = "";

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public void setExchangeRatio(int exchangeRatio) {
        this.exchangeRatio = exchangeRatio;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
