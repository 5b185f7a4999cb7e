// Stand-in for the ad SDK's MoPub class: initialisation state, the privacy manager and
// lifecycle hooks, as the app calls them. No network, no real ads.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static volatile boolean initialized = false;
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    /**
     * Finishes asynchronously: on the main looper the SDK becomes initialised and then the
     * listener is told, like a real init that returns before it is done.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) listener.onInitializationFinished();
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
