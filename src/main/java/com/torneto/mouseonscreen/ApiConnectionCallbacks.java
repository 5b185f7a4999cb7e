/*
 * Logs connection changes of the Google API client for the wearable API under the "Mouse" tag.
 */
package com.torneto.mouseonscreen;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

class ApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    final MainActivity activity;

    ApiConnectionCallbacks(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only the raw cause code is logged; nothing here tries to reconnect.
        Log.e("Mouse", "Wearable API connection suspended. Cause: " + cause);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.v("Mouse", "Wearable API connected");
    }
}
