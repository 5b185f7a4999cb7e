/*
 * Logs failed wearable API connections of the Google API client, noting only whether the failure
 * offers a resolution.
 */
package com.torneto.mouseonscreen;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    final MainActivity activity;

    ConnectionFailedListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No resolution is started here, so a failed connection stays failed.
        Log.e("Mouse", "Wearable API connection failed: Has resolution? " + connectionResult.hasResolution());
    }
}
