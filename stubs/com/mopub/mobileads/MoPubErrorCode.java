// Stand-in for the ad SDK's MoPubErrorCode: reasons an ad did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    UNSPECIFIED,
    NO_FILL
}
