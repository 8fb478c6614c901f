/*
 * JSON model for a batch reply: the entry list under the key entrys plus a kind string, exposed
 * through getters and chaining setters.
 */
package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class InappproductsBatchResponse extends GenericJson {

  /**
   * The declared element type InappproductsBatchResponseEntry tells the JSON parser what to build
   * for each array item.
   */
  @Key
  private List<InappproductsBatchResponseEntry> entrys;

  static {
    // references InappproductsBatchResponseEntry so the class is kept
    Data.nullOf(InappproductsBatchResponseEntry.class);
  }

  /**
   * Identifies what kind of resource this is.
   */
  @Key
  private String kind;

  public List<InappproductsBatchResponseEntry> getEntrys() {
    return entrys;
  }

  public InappproductsBatchResponse setEntrys(List<InappproductsBatchResponseEntry> entrys) {
    this.entrys = entrys;
    return this;
  }

  public String getKind() {
    return kind;
  }

  public InappproductsBatchResponse setKind(String kind) {
    this.kind = kind;
    return this;
  }

  /**
   * Narrows set and clone to this type so chained calls need no cast.
   */
  public InappproductsBatchResponse set(String fieldName, Object value) {
    return (InappproductsBatchResponse) super.set(fieldName, value);
  }
  public InappproductsBatchResponse clone() {
    return (InappproductsBatchResponse) super.clone();
  }
}
