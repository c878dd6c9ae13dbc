/* Plain stand-in for the Google Mobile Ads service, which is not rebuilt here: it serves no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
