/* Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): a plain stand-in with nothing
 * in it; no request ever leaves the device. */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
