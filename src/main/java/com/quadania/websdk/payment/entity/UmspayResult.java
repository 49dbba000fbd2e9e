/*
 * Plain holder that starts with every field null and fills them one setter at a time. From
 * outside, only the merchant order id, the response code and the description can be read back; the
 * other three fields are only set.
 */
package com.quadania.websdk.payment.entity;

/**
 * The UMS plugin's answer.
 */
public class UmspayResult {

    private String transId;
    private String merchantId;
    private String merchantOrderId;
    private String merchantOrderAmt;
    /**
     * Code and description are stored as given, with no parsing or check here.
     */
    private String respCode;
    private String respDesc;

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public void setMerchantOrderId(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public void setMerchantOrderAmt(String merchantOrderAmt) {
        this.merchantOrderAmt = merchantOrderAmt;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }
}
