// Stand-in for the MoPub ad network SDK, which no registry serves: no server, no real ads.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private boolean consentGranted;

    /**
     * Null: without the ad network's server nothing can tell whether the GDPR applies.
     */
    public Boolean gdprApplies() {
        return null;
    }

    public void grantConsent() {
        consentGranted = true;
    }

    public void revokeConsent() {
        consentGranted = false;
    }

    /**
     * Only this flag counts; MoPub also checks gdprApplies.
     */
    public boolean canCollectPersonalInformation() {
        return consentGranted;
    }
}
