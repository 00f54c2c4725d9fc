package com.zenrarix.stungun.gdpr;

/**
 * This is called back when the user answers GDPR dialog
 */
public interface ConsentListener {
    /**
     * consent is a ConsentAnswer constant. GDPRCheckActivity's dialog sends only EXPLICITY_YES or
     * EXPLICITY_NO.
     */
    void onConsentAnswer(int consent);
}
