/*
 * JSON model for one batch result: a batchId plus insert and update response payloads, each mapped
 * by @Key to a JSON key equal to the field name.
 */
package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Represents a single operation in a batch response.
 */
public final class InappproductsBatchResponseEntry extends GenericJson {

  /**
   * Boxed Long, so a reply without this key leaves it null rather than zero.
   */
  @Key
  private Long batchId;

  /**
   * Insert result, read from the JSON key inappproductsinsertresponse.
   */
  @Key
  private InappproductsInsertResponse inappproductsinsertresponse;

  /**
   * Update result, read from the JSON key inappproductsupdateresponse.
   */
  @Key
  private InappproductsUpdateResponse inappproductsupdateresponse;

  public Long getBatchId() {
    return batchId;
  }

  public InappproductsBatchResponseEntry setBatchId(Long batchId) {
    this.batchId = batchId;
    return this;
  }

  public InappproductsInsertResponse getInappproductsinsertresponse() {
    return inappproductsinsertresponse;
  }

  public InappproductsBatchResponseEntry setInappproductsinsertresponse(
      InappproductsInsertResponse inappproductsinsertresponse) {
    this.inappproductsinsertresponse = inappproductsinsertresponse;
    return this;
  }

  public InappproductsUpdateResponse getInappproductsupdateresponse() {
    return inappproductsupdateresponse;
  }

  public InappproductsBatchResponseEntry setInappproductsupdateresponse(
      InappproductsUpdateResponse inappproductsupdateresponse) {
    this.inappproductsupdateresponse = inappproductsupdateresponse;
    return this;
  }

  /**
   * Returns this type so set calls chain with the typed setters without a cast.
   */
  public InappproductsBatchResponseEntry set(String fieldName, Object value) {
    return (InappproductsBatchResponseEntry) super.set(fieldName, value);
  }
  public InappproductsBatchResponseEntry clone() {
    return (InappproductsBatchResponseEntry) super.clone();
  }
}
