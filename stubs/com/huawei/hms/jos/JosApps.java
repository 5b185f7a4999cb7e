// Stand-in for the update SDK's JosApps entry point: hands out AppUpdateClient instances.
package com.huawei.hms.jos;

import android.content.Context;

public class JosApps {

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
