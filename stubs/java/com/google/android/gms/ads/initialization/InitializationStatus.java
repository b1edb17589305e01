// Stand-in for Google Mobile Ads (an ad service, not served here): just the members the app calls.
package com.google.android.gms.ads.initialization;

/**
 * Has no members, unlike the SDK's, which has getAdapterStatusMap.
 */
public interface InitializationStatus {
}
