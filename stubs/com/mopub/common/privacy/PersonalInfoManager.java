// Stand-in for the ad SDK's PersonalInfoManager: gives no GDPR verdict and keeps no consent.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    /** null: the SDK has no verdict, so the app keeps its own country guess. */
    public Boolean gdprApplies() {
        return null;
    }

    public void revokeConsent() {
    }
}
