// Stand-in for the ad SDK's PersonalInfoManager: gives no GDPR verdict and keeps the consent the
// app grants or revokes.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private boolean consent = false;

    /** null: the SDK has no verdict, so the app keeps its own country guess. */
    public Boolean gdprApplies() {
        return null;
    }

    public void grantConsent() {
        consent = true;
    }

    public void revokeConsent() {
        consent = false;
    }

    public boolean canCollectPersonalInformation() {
        return consent;
    }
}
