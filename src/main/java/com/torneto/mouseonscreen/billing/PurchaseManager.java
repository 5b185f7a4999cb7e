/*
 * Base for store-specific purchase managers that holds one shared instance with its current
 * Activity and listener. Static helpers keep purchase times and prices in a single private
 * SharedPreferences file. Subclasses write through markPurchased, savePurchaseTime and the price
 * savers. The static isPurchased, getPrices and getMicrosPrices read those stored values without
 * needing a connected store. Long.MIN_VALUE marks an unset purchase time or micros price.
 */
package com.torneto.mouseonscreen.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public abstract class PurchaseManager {

    /**
     * Known product ids. The arrays returned by the price getters are parallel to this one, and
     * index 0 is stored under the bare time key.
     */
    public static final String[] skus = new String[] {
            "com.just4funmobile.purchase.mouseonscreen.removeads"
    };

    protected Activity activity;
    protected PurchaseListener listener;
    /**
     * Created on the first getInstance call and then reused; it is always a HuaweiPurchaseManager.
     */
    private static PurchaseManager instance;
    private static byte[] keyBytes = null;

    /**
     * Each call rebinds the shared instance to the given activity, so the latest caller's activity
     * is used for the IAP client and result screens, while any listener set earlier is kept.
     */
    public static PurchaseManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new HuaweiPurchaseManager(activity);
        }
        instance.setActivity(activity);
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public static boolean isPurchased(Context context) {
        return isPurchasedAt(context, 0);
    }

    /**
     * A time counts as purchased only if it is positive and earlier than now, so Long.MIN_VALUE
     * (never bought or revoked) and future times both read false. index must lie within skus.
     */
    public static boolean isPurchasedAt(Context context, int index) {
        long purchaseTime = getPurchaseTime(context, skus[index]);
        return purchaseTime > 0 && purchaseTime < System.currentTimeMillis();
    }

    public static String[] getPrices(Context context) {
        SharedPreferences billingPref = context.getSharedPreferences(
                "com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        String[] prices = new String[skus.length];
        for (int i = 0; i < prices.length; i++) {
            // Yields null for a sku whose price was never loaded.
            prices[i] = billingPref.getString(
                    "com.just4funmobile.shared.value.purchasePrize" + skus[i],
                    null);
        }
        return prices;
    }

    public static long[] getMicrosPrices(Context context) {
        SharedPreferences billingPref = context.getSharedPreferences(
                "com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        long[] micros = new long[skus.length];
        for (int i = 0; i < micros.length; i++) {
            // Yields Long.MIN_VALUE for a sku whose micros price was never loaded.
            micros[i] = billingPref.getLong(
                    "com.just4funmobile.shared.value.purchasePrizeMicro" + skus[i],
                    Long.MIN_VALUE);
        }
        return micros;
    }

    public abstract void connect();
    public abstract boolean isConnected();
    public abstract void purchase(String itemId);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Uses the current activity as the preferences context, so the manager must have been given a
     * non-null activity.
     */
    protected void markPurchased(String sku) {
        long time = System.currentTimeMillis();
        savePurchaseTime(activity, time, sku);
    }

    /**
     * Appended to the purchase-time key by both savePurchaseTime and getPurchaseTime, so writes
     * and reads always build the same key.
     */
    private static String timeKeySuffix() {
        keyBytes = new byte[] {93, 100, 88, 47, 88, 30, 21, 97, 34, 116, 45, 88, 111, 99};
        return new String(keyBytes);
    }

    protected static void savePurchaseTime(Context context, long time, String sku) {
        SharedPreferences billingPref = context.getSharedPreferences(
                "com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = billingPref.edit();
        String purchaseTimeKey = "com.just4funmobile.shared.value.purchaseSuccessTime" + timeKeySuffix();
        // skus[0] uses the plain key, while any other sku gets its id and an underscore prefixed,
        // giving each product its own entry.
        String purchaseTimeKeyValue = sku.equals(skus[0]) ? purchaseTimeKey : (sku + "_" + purchaseTimeKey);
        editor.putLong(purchaseTimeKeyValue, time);
        // commit writes synchronously, so a following getPurchaseTime sees the new value.
        editor.commit();
    }

    protected static long getPurchaseTime(Context context, String sku) {
        SharedPreferences billingPref = context.getSharedPreferences(
                "com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        String purchaseTimeKey = "com.just4funmobile.shared.value.purchaseSuccessTime" + timeKeySuffix();
        String purchaseTimeKeyValue = sku.equals(skus[0]) ? purchaseTimeKey : (sku + "_" + purchaseTimeKey);
        // Returns Long.MIN_VALUE when nothing is stored, which queryOwnedPurchases relies on to
        // detect an unset time.
        return billingPref.getLong(purchaseTimeKeyValue, Long.MIN_VALUE);
    }

    protected static void savePrice(Context context, String price, String sku) {
        SharedPreferences billingPref = context.getSharedPreferences(
                "com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = billingPref.edit();
        String prizeKey = "com.just4funmobile.shared.value.purchasePrize" + sku;
        editor.putString(prizeKey, price);
        editor.commit();
    }

    protected static void saveMicrosPrice(Context context, long microsPrice, String sku) {
        SharedPreferences billingPref = context.getSharedPreferences(
                "com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = billingPref.edit();
        String prizeKey = "com.just4funmobile.shared.value.purchasePrizeMicro" + sku;
        editor.putLong(prizeKey, microsPrice);
        editor.commit();
    }
}
