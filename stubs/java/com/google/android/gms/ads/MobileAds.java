// Stand-in for Google Mobile Ads (an ad service, not served here): just the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Completes at once: there is no SDK to start. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back synchronously, unlike the SDK's asynchronous callback.
        listener.onInitializationComplete(new InitializationStatus() { });
    }
}
