/*
 * Carries one offline payment record as fourteen strings: the id and package, amounts, currency,
 * order and purchase data, plan, fees, the paid value and free-form details. Nothing is converted
 * or validated. Amounts, times and the paid value stay text, so any arithmetic, date handling or
 * yes/no test happens in the code that reads them. Every field has a plain getter and setter, and
 * no method touches more than one field.
 */
package com.elratia.it.models;

public class OfflinePaymentModel {

    /**
     * Each "" default is replaced by the constructor, which assigns all fourteen fields, so a null
     * argument leaves the field null rather than empty.
     */
    String offlinepayment_id = "";
    String offlinepayment_package = "";
    String offlinepayment_upgrade_method = "";
    String offlinepayment_payment_type = "";
    /**
     * subscr_amount and amount are kept apart. Both are plain strings, and no code here relates
     * one to the other.
     */
    String offlinepayment_subscr_amount = "";
    String offlinepayment_amount = "";
    String offlinepayment_currency = "";
    /**
     * orderId, purchaseTime and purchaseToken are independent strings. Nothing here ties them to
     * id or checks that they belong together.
     */
    String offlinepayment_orderId = "";
    /**
     * purchaseTime is stored in whatever text form the caller gives, with no parsing and no time
     * zone applied.
     */
    String offlinepayment_purchaseTime = "";
    String offlinepayment_purchaseToken = "";
    String offlinepayment_plan_id = "";
    String offlinepayment_fees = "";
    /**
     * The paid value is text too, so any string, including an empty one, is accepted as given.
     */
    String offlinepayment_paid = "";
    String offlinepayment_details = "";

    /**
     * All fourteen parameters are Strings, so arguments passed in the wrong order still compile
     * and silently land in the wrong fields. Callers must follow this declared order exactly.
     */
    public OfflinePaymentModel(String offlinepayment_id, String offlinepayment_package,
                               String offlinepayment_upgrade_method, String offlinepayment_payment_type,
                               String offlinepayment_subscr_amount, String offlinepayment_amount,
                               String offlinepayment_currency, String offlinepayment_orderId,
                               String offlinepayment_purchaseTime, String offlinepayment_purchaseToken,
                               String offlinepayment_plan_id, String offlinepayment_fees,
                               String offlinepayment_paid, String offlinepayment_details) {
        this.offlinepayment_id = offlinepayment_id;
        this.offlinepayment_package = offlinepayment_package;
        this.offlinepayment_upgrade_method = offlinepayment_upgrade_method;
        this.offlinepayment_payment_type = offlinepayment_payment_type;
        this.offlinepayment_subscr_amount = offlinepayment_subscr_amount;
        this.offlinepayment_amount = offlinepayment_amount;
        this.offlinepayment_currency = offlinepayment_currency;
        this.offlinepayment_orderId = offlinepayment_orderId;
        this.offlinepayment_purchaseTime = offlinepayment_purchaseTime;
        this.offlinepayment_purchaseToken = offlinepayment_purchaseToken;
        this.offlinepayment_plan_id = offlinepayment_plan_id;
        this.offlinepayment_fees = offlinepayment_fees;
        this.offlinepayment_paid = offlinepayment_paid;
        this.offlinepayment_details = offlinepayment_details;
    }

    public String getOfflinepayment_id() {
        return offlinepayment_id;
    }

    /**
     * Setters each replace one field and accept any value, null included.
     */
    public void setOfflinepayment_id(String offlinepayment_id) {
        this.offlinepayment_id = offlinepayment_id;
    }

    public String getOfflinepayment_package() {
        return offlinepayment_package;
    }

    public void setOfflinepayment_package(String offlinepayment_package) {
        this.offlinepayment_package = offlinepayment_package;
    }

    public String getOfflinepayment_upgrade_method() {
        return offlinepayment_upgrade_method;
    }

    public void setOfflinepayment_upgrade_method(String offlinepayment_upgrade_method) {
        this.offlinepayment_upgrade_method = offlinepayment_upgrade_method;
    }

    public String getOfflinepayment_payment_type() {
        return offlinepayment_payment_type;
    }

    public void setOfflinepayment_payment_type(String offlinepayment_payment_type) {
        this.offlinepayment_payment_type = offlinepayment_payment_type;
    }

    public String getOfflinepayment_subscr_amount() {
        return offlinepayment_subscr_amount;
    }

    public void setOfflinepayment_subscr_amount(String offlinepayment_subscr_amount) {
        this.offlinepayment_subscr_amount = offlinepayment_subscr_amount;
    }

    public String getOfflinepayment_amount() {
        return offlinepayment_amount;
    }

    public void setOfflinepayment_amount(String offlinepayment_amount) {
        this.offlinepayment_amount = offlinepayment_amount;
    }

    public String getOfflinepayment_currency() {
        return offlinepayment_currency;
    }

    public void setOfflinepayment_currency(String offlinepayment_currency) {
        this.offlinepayment_currency = offlinepayment_currency;
    }

    public String getOfflinepayment_orderId() {
        return offlinepayment_orderId;
    }

    public void setOfflinepayment_orderId(String offlinepayment_orderId) {
        this.offlinepayment_orderId = offlinepayment_orderId;
    }

    public String getOfflinepayment_purchaseTime() {
        return offlinepayment_purchaseTime;
    }

    public void setOfflinepayment_purchaseTime(String offlinepayment_purchaseTime) {
        this.offlinepayment_purchaseTime = offlinepayment_purchaseTime;
    }

    public String getOfflinepayment_purchaseToken() {
        return offlinepayment_purchaseToken;
    }

    public void setOfflinepayment_purchaseToken(String offlinepayment_purchaseToken) {
        this.offlinepayment_purchaseToken = offlinepayment_purchaseToken;
    }

    public String getOfflinepayment_plan_id() {
        return offlinepayment_plan_id;
    }

    public void setOfflinepayment_plan_id(String offlinepayment_plan_id) {
        this.offlinepayment_plan_id = offlinepayment_plan_id;
    }

    public String getOfflinepayment_fees() {
        return offlinepayment_fees;
    }

    public void setOfflinepayment_fees(String offlinepayment_fees) {
        this.offlinepayment_fees = offlinepayment_fees;
    }

    public String getOfflinepayment_paid() {
        return offlinepayment_paid;
    }

    public void setOfflinepayment_paid(String offlinepayment_paid) {
        this.offlinepayment_paid = offlinepayment_paid;
    }

    public String getOfflinepayment_details() {
        return offlinepayment_details;
    }

    /**
     * details holds whatever text it is given, and no structure is imposed on it here.
     */
    public void setOfflinepayment_details(String offlinepayment_details) {
        this.offlinepayment_details = offlinepayment_details;
    }



}
