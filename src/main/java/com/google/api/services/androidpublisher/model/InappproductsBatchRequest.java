/*
 * JSON model for a batch call: a list of entries serialized under the key entrys, read and written
 * by the client library through the @Key field and the chaining setter.
 */
package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class InappproductsBatchRequest extends GenericJson {

  @Key
  private List<InappproductsBatchRequestEntry> entrys;

  public List<InappproductsBatchRequestEntry> getEntrys() {
    return entrys;
  }

  public InappproductsBatchRequest setEntrys(List<InappproductsBatchRequestEntry> entrys) {
    this.entrys = entrys;
    return this;
  }

  /**
   * Narrows GenericJson.set to this type for chaining; a name not declared here is stored as an
   * unknown JSON key.
   */
  public InappproductsBatchRequest set(String fieldName, Object value) {
    return (InappproductsBatchRequest) super.set(fieldName, value);
  }
  public InappproductsBatchRequest clone() {
    return (InappproductsBatchRequest) super.clone();
  }
}
