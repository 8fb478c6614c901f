/*
 * JSON model wrapping one InAppProduct under the key inappproduct, with a getter and a setter that
 * returns this.
 */
package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class InappproductsInsertRequest extends GenericJson {

  @Key
  private InAppProduct inappproduct;

  public InAppProduct getInappproduct() {
    return inappproduct;
  }

  public InappproductsInsertRequest setInappproduct(InAppProduct inappproduct) {
    this.inappproduct = inappproduct;
    return this;
  }

  /**
   * Narrows set and clone to this type so chained calls need no cast.
   */
  public InappproductsInsertRequest set(String fieldName, Object value) {
    return (InappproductsInsertRequest) super.set(fieldName, value);
  }
  public InappproductsInsertRequest clone() {
    return (InappproductsInsertRequest) super.clone();
  }
}
