/*
 * Holds one subscription refund as six strings: id, purchase token, transaction id, refund time,
 * refund amount and currency. Values pass through unchanged, with no parsing of the time or
 * amount. Each field has one getter and one setter, with the getters listed first and the setters
 * after.
 */
package com.elratia.it.models;

public class RefundSubscriptionModel {

    /**
     * The constructor assigns all six fields, so these "" defaults are always replaced, and a null
     * argument leaves null here.
     */
    String refundsubscription_id = "";
    String refundsubscription_purchase_token = "";
    String refundsubscription_transaction_id = "";
    /**
     * The refund time and amount stay as text; converting them to a date or number is left to
     * whoever reads them.
     */
    String refundsubscription_refund_at = "";
    String refundsubscription_refund_amount = "";
    String refundsubscription_currency = "";

    /**
     * All six parameters are Strings, so a swapped pair still compiles and fills the wrong fields.
     * Every caller must keep this order.
     */
    public RefundSubscriptionModel(String refundsubscription_id,
                                   String refundsubscription_purchase_token,
                                   String refundsubscription_transaction_id,
                                   String refundsubscription_refund_at,
                                   String refundsubscription_refund_amount,
                                   String refundsubscription_currency) {
        this.refundsubscription_id = refundsubscription_id;
        this.refundsubscription_purchase_token = refundsubscription_purchase_token;
        this.refundsubscription_transaction_id = refundsubscription_transaction_id;
        this.refundsubscription_refund_at = refundsubscription_refund_at;
        this.refundsubscription_refund_amount = refundsubscription_refund_amount;
        this.refundsubscription_currency = refundsubscription_currency;
    }

    public String getRefundsubscription_id() {
        return refundsubscription_id;
    }

    public String getRefundsubscription_purchase_token() {
        return refundsubscription_purchase_token;
    }

    public String getRefundsubscription_transaction_id() {
        return refundsubscription_transaction_id;
    }

    public String getRefundsubscription_refund_at() {
        return refundsubscription_refund_at;
    }

    public String getRefundsubscription_refund_amount() {
        return refundsubscription_refund_amount;
    }

    public String getRefundsubscription_currency() {
        return refundsubscription_currency;
    }

    /**
     * Setters take any value, null included, and change only their own field.
     */
    public void setRefundsubscription_id(String refundsubscription_id) {
        this.refundsubscription_id = refundsubscription_id;
    }

    public void setRefundsubscription_purchase_token(String refundsubscription_purchase_token) {
        this.refundsubscription_purchase_token = refundsubscription_purchase_token;
    }

    public void setRefundsubscription_transaction_id(String refundsubscription_transaction_id) {
        this.refundsubscription_transaction_id = refundsubscription_transaction_id;
    }

    public void setRefundsubscription_refund_at(String refundsubscription_refund_at) {
        this.refundsubscription_refund_at = refundsubscription_refund_at;
    }

    public void setRefundsubscription_refund_amount(String refundsubscription_refund_amount) {
        this.refundsubscription_refund_amount = refundsubscription_refund_amount;
    }

    public void setRefundsubscription_currency(String refundsubscription_currency) {
        this.refundsubscription_currency = refundsubscription_currency;
    }
}
