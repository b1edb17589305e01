/*
 * Asks the ad service for one native ad, using the ad unit id kept in string resources. When an ad
 * arrives, it puts a plain text view with the ad's headline into the given frame. No failure
 * listener is set, so a failed load leaves the frame as it was.
 */
package com.jaldalin.kaladaku.appModule.Services;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.jaldalin.kaladaku.R;

/**
 * Requests one native ad and shows its headline in the given placeholder once it loads.
 */
public class GoogleNativeAds {

    public void showGoogleAd(final FrameLayout frameLayout, final Context context) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.google_native_ad_unit_id))
                .forNativeAd(nativeAd -> {
                    TextView headline = new TextView(context);
                    headline.setText(nativeAd.getHeadline());
                    // Clearing first means a later ad replaces the shown headline instead of
                    // stacking under it.
                    frameLayout.removeAllViews();
                    frameLayout.addView(headline);
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
