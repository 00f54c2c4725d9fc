// Stand-in for the MoPub ad network SDK, which no registry serves: no server, no real ads.
package com.mopub.mobileads;

/**
 * The stand-in never fails, so it has no codes.
 */
public enum MoPubErrorCode {
}
