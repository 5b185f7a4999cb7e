/*
 * Connects to Huawei In-App Purchases, restores owned purchases, loads prices and starts purchase
 * flows, recording outcomes through the base class's preference-backed helpers. connect checks the
 * IAP environment; on success it marks the manager connected, notifies the listener, then queries
 * owned purchases and fetches product info. Sign-in and payment both hand off to system screens
 * through startResolutionForResult with request codes 2323 and 2324, so the hosting Activity must
 * forward its onActivityResult here for either to complete. The connected flag, shared by these
 * callbacks, gates purchase.
 */
package com.torneto.mouseonscreen.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import c.b.e.a.c_2;
import c.b.e.a.d_2;
import c.b.e.a.e;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class HuaweiPurchaseManager extends PurchaseManager {

    /**
     * Starts false. It is set true after the environment check succeeds or after sign-in returns
     * code 0, and set false on the not-signed-in and unsupported-region failures. purchase does
     * nothing while it is false.
     */
    private boolean connected = false;

    /**
     * Stores the activity used both to obtain the IAP client and as the launch point for
     * resolution screens; the listener stays null until setListener is called.
     */
    public HuaweiPurchaseManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() {
        e<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.a(new d_2<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                connected = true;
                if (listener != null) {
                    listener.onConnected();
                }

                // Passing false means owned products are only recorded locally and never consumed
                // during this restore.
                queryOwnedPurchases(false);
                loadProductInfo();
            }
        });
        task.a(new c_2() {
            @Override
            public void onFailure(Exception e) {
                // Failures that are not IapApiException, and status codes other than 60050 and
                // 60054, leave connected unchanged and fire no listener callback.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    Status status = apiException.getStatus();
                    if(status.getStatusCode() == 60050){
                        // The user has not signed in to a HUAWEI ID.
                        connected = false;
                        if (listener != null) {
                            listener.onConnectFailed();
                        }
                        // Call the startResolutionForResult method to display the Huawei ID sign-in screen.
                        if (status.hasResolution()) {
                            try {
                                // Request code 2323 routes the sign-in result to onActivityResult,
                                // which marks the manager connected but does not rerun the
                                // owned-purchase query or the price load.
                                status.startResolutionForResult(activity, 2323);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else if(status.getStatusCode() == 60054){
                        // The current country or region does not support HUAWEI IAP.
                        connected = false;
                        if (listener != null) {
                            listener.onConnectFailed();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void purchase(String itemId) {
        // Calls made before a successful connect or sign-in are dropped without any listener
        // callback.
        if (!connected) return;
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(itemId);
        // Non-consumable in-app product.
        req.setPriceType(1);
        req.setDeveloperPayload("test");
        e<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.a(new d_2<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // The status carries the payment screen, and its outcome arrives in
                // onActivityResult under request code 2324; with no resolution nothing further
                // happens.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, 2324);
                    } catch (IntentSender.SendIntentException exp) {
                    }
                }
            }
        });
        task.a(new c_2() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes this class starts are handled, and resultCode is never
        // consulted: each outcome is read from the intent data.
        if (requestCode == 2323) {
            // Sign-in is complete.
            if (data != null) {
                // Parse the passed intent.
                int returnCode = data.getIntExtra("returnCode", 1);
                // getIntExtra falls back to 1 when the extra is absent, so only an explicit 0
                // counts as a completed sign-in.
                if (returnCode == 0) {
                    connected = true;
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            }

        } else if (requestCode == 2324) {
            // Without data there is nothing to parse, and the listener hears nothing.
            if (data == null) {
                return;
            }

            PurchaseResultInfo purchaseIntentResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);

            // Return codes other than -1, 60000, 60051 and 0 fall through the switch with no
            // listener callback.
            switch (purchaseIntentResultInfo.getReturnCode()) {
                case -1:
                case 60000:
                    // Payment failed or was cancelled by the user.
                    if (listener != null) {
                        listener.onPurchaseFailed();
                    }
                    break;
                case 60051:
                case 0:
                    // Payment succeeded or the product is already owned.
                    String inAppPurchaseData = purchaseIntentResultInfo.getInAppPurchaseData();
                    String inAppPurchaseDataSignature = purchaseIntentResultInfo.getInAppDataSignature();
                    InAppPurchaseData inAppPurchaseDataBean = null;
                    try {
                        inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                    } catch (JSONException e) {
                    }
                    // Success requires purchase JSON that parses and has purchase state 0. The
                    // already-owned code 60051 goes through the same check, so it reports success
                    // only when the returned data shows a purchased item.
                    boolean success = false;
                    if (inAppPurchaseDataBean != null &&
                            inAppPurchaseDataBean.getPurchaseState() == 0) {
                        // Stores the current time for that product, which isPurchasedAt later
                        // compares against the clock.
                        markPurchased(inAppPurchaseDataBean.getProductId());
                        success = true;
                    }
                    if (listener != null) {
                        if (success) listener.onPurchaseSuccess();
                        else listener.onPurchaseFailed();
                    }
                    break;
            }
        }
    }

    /**
     * Asks the IAP client to consume the owned purchase identified by the token; it is reached
     * only from queryOwnedPurchases with consume set to true, and connect passes false.
     */
    private void consumePurchase(String consumeToken) {
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(consumeToken);
        e<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.a(new d_2<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
            }
        });
        task.a(new c_2() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }

    /**
     * Requests product info for every id in skus with price type 1. For each returned product
     * whose id matches a known sku, it caches the display price and micros price in preferences
     * and reports them to the listener.
     */
    private void loadProductInfo() {
        List<String> productIdList = Arrays.asList(skus);
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(1);
        req.setProductIds(productIdList);
        e<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.a(new d_2<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> productList = result.getProductInfoList();
                // Returned products that are not in skus are ignored, and a sku missing from the
                // result keeps whatever price was cached before.
                for (int i = 0; i < productList.size(); i++) {
                    ProductInfo entry = productList.get(i);
                    String sku = entry.getProductId();
                    String price = entry.getPrice();
                    long microsPrice = entry.getMicrosPrice();

                    for (String productSKU : skus) {
                        if (productSKU.equals(sku)) {
                            savePrice(activity, price, productSKU);
                            saveMicrosPrice(activity, microsPrice, productSKU);
                            if (listener != null) {
                                listener.onPriceLoaded(productSKU, price, microsPrice);
                            }
                        }
                    }
                }
            }
        });
        task.a(new c_2() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }

    private void queryOwnedPurchases(final boolean consume) {
        // Parallel to skus: purchased[i] becomes true once skus[i] is seen in an owned purchase
        // with state 0.
        final boolean[] purchased = new boolean[skus.length];
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(1);
        e<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.a(new d_2<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null result or null data list is treated as owning nothing. Every stored time
                // is reset to Long.MIN_VALUE, and this branch fires no listener callback.
                if (result == null || result.getInAppPurchaseDataList() == null) {
                    for (String purchaseSKU : skus) {
                        savePurchaseTime(activity, Long.MIN_VALUE, purchaseSKU);
                    }
                    return;
                }
                for(int i=0; i<result.getInAppPurchaseDataList().size();i++){
                    String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                    String inAppPurchaseDataSignature = result.getInAppSignature().get(i);
                    InAppPurchaseData inAppPurchaseDataBean = null;
                    try {
                        inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                    } catch (JSONException e) {
                    }
                    if(inAppPurchaseData != null && inAppPurchaseDataBean != null){
                        if(inAppPurchaseDataBean.getPurchaseState() == 0){
                            String sku = inAppPurchaseDataBean.getProductId();
                            for (int index = 0; index < skus.length; index++) {
                                if (skus[index].equals(sku)) {
                                    // An existing time is kept, so a restore never moves the
                                    // original purchase time forward; only an unset time
                                    // (Long.MIN_VALUE) is replaced with now.
                                    if (getPurchaseTime(activity, skus[index]) == Long.MIN_VALUE) {
                                        markPurchased(skus[index]);
                                    }
                                    purchased[index] = true;
                                    if (consume) {
                                        String token = inAppPurchaseDataBean.getPurchaseToken();
                                        if (token != null) consumePurchase(token);
                                    }
                                }
                            }
                        }
                    }
                }
                boolean anyPurchased = false;
                // Any sku not seen as owned has its time reset, which revokes it locally. With one
                // sku and an empty owned list, for example, its time becomes Long.MIN_VALUE and
                // onNoPurchases fires.
                for (int index = 0; index < purchased.length; index++) {
                    if (purchased[index]) anyPurchased = true;
                    else savePurchaseTime(activity, Long.MIN_VALUE, skus[index]);
                }
                if (listener != null) {
                    if (anyPurchased) listener.onPurchasesRestored();
                    else listener.onNoPurchases();
                }
            }
        });
        task.a(new c_2() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }
}
