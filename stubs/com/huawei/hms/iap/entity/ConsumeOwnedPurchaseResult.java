// Stand-in for the billing SDK's ConsumeOwnedPurchaseResult: the answer of a consume call.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
