/*
 * Callback base whose post-validation hook does nothing unless a subclass overrides it.
 */
package com.elratia.it;

public abstract class TokenValidationListener {
  public void performActionAfterTokenValidation(String api_number){

  }
}
