/*
 * Builds a two-entry batch request from the androidpublisher model classes, serialises it with the
 * Google API client's Gson factory, and reads it back with org.json. The checks cover key names
 * and values. The first entry inserts and the second updates with allowMissing set, both sharing
 * one product object.
 */
package com.google.api.services.androidpublisher.model;

import static org.junit.Assert.assertEquals;

import com.google.api.client.json.gson.GsonFactory;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** A batch request built from the model classes serialises under their @Key names. */
public class InappproductsBatchRequestTest {

	@Test
	public void batchRequestSerialisesToJson() throws Exception {
		InAppProduct product = new InAppProduct().setSku("points_100").setPackageName("com.elratia.it");
		InappproductsBatchRequest request = new InappproductsBatchRequest().setEntrys(Arrays.asList(
				new InappproductsBatchRequestEntry().setBatchId(7L).setMethodName("insert")
						.setInappproductsinsertrequest(new InappproductsInsertRequest().setInappproduct(product)),
				new InappproductsBatchRequestEntry().setBatchId(8L).setMethodName("update")
						.setInappproductsupdaterequest(new InappproductsUpdateRequest().setInappproduct(product)
								.setAllowMissing(true))));

		JSONObject json = new JSONObject(GsonFactory.getDefaultInstance().toString(request));

		JSONObject insert = json.getJSONArray("entrys").getJSONObject(0);
		assertEquals("7", insert.getString("batchId"));
		assertEquals("insert", insert.getString("methodName"));
		assertEquals("points_100", insert.getJSONObject("inappproductsinsertrequest")
				.getJSONObject("inappproduct").getString("sku"));
		JSONObject update = json.getJSONArray("entrys").getJSONObject(1);
		// allowMissing was set only on the update entry.
		assertEquals(true, update.getJSONObject("inappproductsupdaterequest").getBoolean("allowMissing"));
		// Unset fields are left out of the JSON, so the update entry has no insert-request key.
		assertEquals(false, update.has("inappproductsinsertrequest"));
	}
}
