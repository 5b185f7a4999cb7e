/*
 * Asks the Huawei app-update client whether a newer version exists and gets the answer through its
 * own callback methods. checkForUpdate must run first, because it creates the updateClient that
 * onUpdateInfo later uses to show the dialog. Only onUpdateInfo acts on a result; the error
 * callbacks and onMarketInstallInfo do nothing beyond debug-only work.
 */
package com.torneto.mouseonscreen;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

public class HuaweiUpdateChecker implements CheckUpdateCallBack {

    Context context;
    AppUpdateClient updateClient;
    public HuaweiUpdateChecker(Context context) {
        this.context = context;
    }
    
    public void checkForUpdate() {
        updateClient = JosApps.getAppUpdateClient(this.context);
        // Passes this object as the callback, so the result arrives in one of the overridden
        // methods below.
        updateClient.checkAppUpdate(this.context, this);
    }

    @Override
    public void onMarketInstallInfo(Intent intent) {
    }

    @Override
    public void onMarketStoreError(int i) {
        if( DebugFlags.debug ) {
            String message = "HuaweiCheckUpdate onMarketStoreError=" + i;
        }
    }

    @Override
    public void onUpdateInfo(Intent intent) {
        if( DebugFlags.debug ) {
            String message = "HuaweiCheckUpdate onUpdateInfo. intent = null ?" + (intent == null);
        }
        if(intent != null){
            // Extras missing from the intent read as -1 for the ints and null for the string.
            int status = intent.getIntExtra("status", -1);
            int rtnCode = intent.getIntExtra("failcause", -1);
            String rtnMessage = intent.getStringExtra("failreason");
            if( DebugFlags.debug ) {
                String message = "HuaweiCheckUpdate onUpdateInfo. status=" + status + " rtnCode=" + rtnCode + "rtnMessage" + rtnMessage;
            }
            Serializable info = intent.getSerializableExtra("updatesdk_update_info");
            // The update dialog appears only when the intent carries an ApkUpgradeInfo; any other
            // payload, or none, is ignored.
            if(info instanceof ApkUpgradeInfo) {
                ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                updateClient.showUpdateDialog(context, upgradeInfo, false);
            }
        }


    }

    @Override
    public void onUpdateStoreError(int i) {
        if( DebugFlags.debug ) {
            String message = "HuaweiCheckUpdate onUpdateStoreError=" + i;
        }
    }

    
}
