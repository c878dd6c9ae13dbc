/* Plain stand-in for the Google Mobile Ads service, which is not rebuilt here: it serves no ads. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
