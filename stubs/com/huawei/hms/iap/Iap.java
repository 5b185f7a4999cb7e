// Stand-in for the billing SDK's Iap entry point: hands out IapClient instances. It has no store
// behind it; what the store would know (prices, owned purchases, the outcome of a payment) is
// only what a test sets through the static hooks below, and the stand-in never sets any of it
// by itself.
package com.huawei.hms.iap;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Iap {

    /** The return code of a cancelled payment. */
    static final int CANCELLED = 60000;

    private static final Map<String, String> prices = new LinkedHashMap<String, String>();
    private static final Map<String, Long> microsPrices = new LinkedHashMap<String, Long>();
    private static final List<String> ownedProducts = new ArrayList<String>();
    private static boolean paymentResultSet = false;
    private static int paymentReturnCode = CANCELLED;
    private static String paymentProductId = null;

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }

    //region test hooks
    /** Test hook: obtainProductInfo lists this product with this price. */
    public static synchronized void setProductPrice(String productId, String price, long micros) {
        prices.put(productId, price);
        microsPrices.put(productId, micros);
    }

    /** Test hook: obtainOwnedPurchases lists this product as bought (purchaseState 0). */
    public static synchronized void addOwnedPurchase(String productId) {
        if (!ownedProducts.contains(productId)) ownedProducts.add(productId);
    }

    /**
     * Test hook: parsePurchaseResultInfoFromIntent answers with this return code and purchase
     * data for this product (none if productId is null), until reset().
     */
    public static synchronized void setPaymentResult(int returnCode, String productId) {
        paymentResultSet = true;
        paymentReturnCode = returnCode;
        paymentProductId = productId;
    }

    /** Test hook: forgets all prices, owned purchases and the payment result. */
    public static synchronized void reset() {
        prices.clear();
        microsPrices.clear();
        ownedProducts.clear();
        paymentResultSet = false;
        paymentReturnCode = CANCELLED;
        paymentProductId = null;
    }
    //endregion test hooks

    //region state read by IapClient
    static synchronized String getPrice(String productId) {
        return prices.get(productId);
    }

    static synchronized long getMicrosPrice(String productId) {
        Long micros = microsPrices.get(productId);
        return micros == null ? 0 : micros;
    }

    static synchronized List<String> getOwnedProducts() {
        return new ArrayList<String>(ownedProducts);
    }

    static synchronized boolean isPaymentResultSet() {
        return paymentResultSet;
    }

    static synchronized int getPaymentReturnCode() {
        return paymentReturnCode;
    }

    static synchronized String getPaymentProductId() {
        return paymentProductId;
    }

    /** Purchase data JSON of a bought (purchaseState 0) product. */
    static String purchaseJson(String productId) {
        try {
            JSONObject object = new JSONObject();
            object.put("productId", productId);
            object.put("purchaseState", 0);
            object.put("purchaseToken", "stub-token." + productId);
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
    //endregion state read by IapClient
}
