// Stand-in for the billing SDK's IsEnvReadyResult: the answer of a successful isEnvReady().
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
