/*
 * JSON model for one batch operation: a numeric batchId, a method name string, and insert and
 * update payloads, each an @Key field with a getter and a setter that returns this for chaining.
 */
package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Represents a single operation in a batch request.
 */
public final class InappproductsBatchRequestEntry extends GenericJson {

  /**
   * An ID to identify the request within its batch.
   */
  @Key
  private Long batchId;

  /**
   * Insert payload, serialized under the JSON key inappproductsinsertrequest; a null value is left
   * out of the output.
   */
  @Key
  private InappproductsInsertRequest inappproductsinsertrequest;

  /**
   * Update payload, serialized under the JSON key inappproductsupdaterequest.
   */
  @Key
  private InappproductsUpdateRequest inappproductsupdaterequest;

  /**
   * The specific operation to invoke.
   */
  @Key
  private String methodName;

  public Long getBatchId() {
    return batchId;
  }

  /**
   * Takes a boxed Long, so null means the id is absent rather than zero.
   */
  public InappproductsBatchRequestEntry setBatchId(Long batchId) {
    this.batchId = batchId;
    return this;
  }

  public InappproductsInsertRequest getInappproductsinsertrequest() {
    return inappproductsinsertrequest;
  }

  public InappproductsBatchRequestEntry setInappproductsinsertrequest(
      InappproductsInsertRequest inappproductsinsertrequest) {
    this.inappproductsinsertrequest = inappproductsinsertrequest;
    return this;
  }

  public InappproductsUpdateRequest getInappproductsupdaterequest() {
    return inappproductsupdaterequest;
  }

  public InappproductsBatchRequestEntry setInappproductsupdaterequest(
      InappproductsUpdateRequest inappproductsupdaterequest) {
    this.inappproductsupdaterequest = inappproductsupdaterequest;
    return this;
  }

  public String getMethodName() {
    return methodName;
  }

  public InappproductsBatchRequestEntry setMethodName(String methodName) {
    this.methodName = methodName;
    return this;
  }

  /**
   * Narrows the inherited set to this type so calls chain with the typed setters; clone below does
   * the same for copies.
   */
  public InappproductsBatchRequestEntry set(String fieldName, Object value) {
    return (InappproductsBatchRequestEntry) super.set(fieldName, value);
  }
  public InappproductsBatchRequestEntry clone() {
    return (InappproductsBatchRequestEntry) super.clone();
  }
}
