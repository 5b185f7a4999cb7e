// Stand-in for the billing SDK's IapApiException: a failed call, carrying its Status.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Status status;

    public IapApiException(Status status) {
        super("status " + status.getStatusCode());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
