/*
 * JSON model wrapping one InAppProduct under the key inappproduct, with a getter and a setter that
 * returns this.
 */
package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class InappproductsInsertResponse extends GenericJson {

  @Key
  private InAppProduct inappproduct;

  public InAppProduct getInappproduct() {
    return inappproduct;
  }

  public InappproductsInsertResponse setInappproduct(InAppProduct inappproduct) {
    this.inappproduct = inappproduct;
    return this;
  }

  /**
   * Narrows set and clone to this type so chained calls need no cast.
   */
  public InappproductsInsertResponse set(String fieldName, Object value) {
    return (InappproductsInsertResponse) super.set(fieldName, value);
  }
  public InappproductsInsertResponse clone() {
    return (InappproductsInsertResponse) super.clone();
  }
}
