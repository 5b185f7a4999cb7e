// Stand-in for the update SDK's AppUpdateClient: reports "no update" unless a test has set
// upgrade info, and shows a plain AlertDialog for an update. There is no store behind it.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    /** Values of the "status" extra. */
    private static final int STATUS_NO_UPDATE = 3;
    private static final int STATUS_UPDATE_FOUND = 7;

    private static ApkUpgradeInfo upgradeInfo = null;

    AppUpdateClient() {
    }

    //region test hooks
    /** Test hook: the next checks find this update (null: no update). */
    public static synchronized void setUpgradeInfo(ApkUpgradeInfo info) {
        upgradeInfo = info;
    }

    /** Test hook: back to "no update". */
    public static synchronized void reset() {
        upgradeInfo = null;
    }
    //endregion test hooks

    private static synchronized ApkUpgradeInfo currentUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Posts callBack.onUpdateInfo with an Intent whose int extra "status" is 7 with the info in
     * the Serializable extra "updatesdk_update_info", or 3 (no update) without that extra.
     */
    public void checkAppUpdate(Context context, final CheckUpdateCallBack callBack) {
        final ApkUpgradeInfo info = currentUpgradeInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if (info != null) {
                    intent.putExtra("status", STATUS_UPDATE_FOUND);
                    intent.putExtra("updatesdk_update_info", info);
                } else {
                    intent.putExtra("status", STATUS_NO_UPDATE);
                }
                callBack.onUpdateInfo(intent);
            }
        });
    }

    /** A plain dialog titled with the new version name; a forced update cannot be cancelled. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(info.getVersionName())
                .setCancelable(!forceUpdate)
                .setPositiveButton(android.R.string.ok, null);
        if (!forceUpdate) builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
