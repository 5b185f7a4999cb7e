// Stand-in for the billing SDK's InAppPurchaseData: reads productId, purchaseState and
// purchaseToken from a purchase data JSON string.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;

    public InAppPurchaseData(String json) throws JSONException {
        if (json == null) throw new JSONException("no purchase data");
        JSONObject object = new JSONObject(json);
        productId = object.optString("productId", null);
        // -1 when absent, so a missing state never reads as purchased (0).
        purchaseState = object.optInt("purchaseState", -1);
        purchaseToken = object.optString("purchaseToken", null);
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
