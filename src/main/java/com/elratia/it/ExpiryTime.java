/*
 * Abstract base with one empty, overridable callPaymentapi method taking a string.
 */
package com.elratia.it;

public abstract class ExpiryTime {

    public void callPaymentapi(String pref_getorderid){

    }
}
