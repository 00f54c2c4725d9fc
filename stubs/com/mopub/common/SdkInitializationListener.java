// Stand-in for the MoPub ad network SDK, which no registry serves: no server, no real ads.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
