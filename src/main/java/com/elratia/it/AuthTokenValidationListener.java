/*
 * Post-validation callback that receives api_number, or the empty string on failure.
 */
package com.elratia.it;

public abstract class AuthTokenValidationListener {

    public void performActionAfterAuthTokenValidation(String api_number) {

    }
}
