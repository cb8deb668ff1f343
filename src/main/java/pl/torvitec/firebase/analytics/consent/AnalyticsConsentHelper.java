/*
 * Contract for reading, recording and revoking the user's analytics consent.
 */
package pl.torvitec.firebase.analytics.consent;

public interface AnalyticsConsentHelper {
    boolean isConsentGiven();
    void giveConsent();
    void revokeConsent();
}
