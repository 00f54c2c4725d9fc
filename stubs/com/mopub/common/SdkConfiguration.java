// Stand-in for the MoPub ad network SDK, which no registry serves: no server, no real ads.
package com.mopub.common;

/**
 * The stand-in needs nothing from the configuration.
 */
public class SdkConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
