/*
 * Callbacks through which a purchase manager reports connection, purchase, restore and
 * price-loading outcomes.
 */
package com.torneto.mouseonscreen.billing;

public interface PurchaseListener {
    void onConnected();
    void onConnectFailed();
    void onPurchaseSuccess();
    void onPurchaseFailed();
    void onPurchasesRestored();
    void onNoPurchases();
    void onPriceLoaded(String sku, String price, long microsPrice);
}
