// Stand-in for the billing SDK's IapClient: answers every call from the state that tests set on
// Iap. Answers come as tasks whose listeners are called on the main looper.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import c.b.e.a.e;

import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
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

import java.util.ArrayList;
import java.util.List;

public class IapClient {

    /** The action of the Intent that stands for the payment screen; no activity handles it. */
    public static final String PAY_ACTION = "com.huawei.hms.iap.stub.PAY";

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** The environment is always ready. */
    public e<IsEnvReadyResult> isEnvReady() {
        return e.forResult(new IsEnvReadyResult());
    }

    /** Succeeds with a Status whose resolution starts the (absent) payment screen. */
    public e<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return e.forResult(new PurchaseIntentResult(new Status(0, new Intent(PAY_ACTION))));
    }

    /** Cancelled (60000) unless a test has set a payment result through Iap.setPaymentResult. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (!Iap.isPaymentResultSet()) return new PurchaseResultInfo(Iap.CANCELLED, null, null);
        String productId = Iap.getPaymentProductId();
        String json = productId == null ? null : Iap.purchaseJson(productId);
        return new PurchaseResultInfo(Iap.getPaymentReturnCode(), json, json == null ? null : "");
    }

    public e<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return e.forResult(new ConsumeOwnedPurchaseResult());
    }

    /** Lists only the requested products that a test has given a price. */
    public e<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<ProductInfo>();
        if (req.getProductIds() != null) {
            for (String productId : req.getProductIds()) {
                String price = Iap.getPrice(productId);
                if (price != null) products.add(new ProductInfo(productId, price, Iap.getMicrosPrice(productId)));
            }
        }
        return e.forResult(new ProductInfoResult(products));
    }

    /** Empty lists unless a test has added owned purchases; one signature per entry. */
    public e<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<String>();
        List<String> signatures = new ArrayList<String>();
        for (String productId : Iap.getOwnedProducts()) {
            data.add(Iap.purchaseJson(productId));
            signatures.add("");
        }
        return e.forResult(new OwnedPurchasesResult(data, signatures));
    }
}
