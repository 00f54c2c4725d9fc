// Stand-in for the MoPub ad network SDK, which no registry serves: no server, no real ads.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    /**
     * Null: without the ad network's server nothing can tell whether the GDPR applies.
     */
    public Boolean gdprApplies() {
        return null;
    }

    /**
     * No consent is held here, so there is nothing to revoke.
     */
    public void revokeConsent() {
    }
}
