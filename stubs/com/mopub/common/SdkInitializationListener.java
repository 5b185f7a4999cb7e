// Stand-in for the ad SDK's SdkInitializationListener: told once initialisation is done.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
