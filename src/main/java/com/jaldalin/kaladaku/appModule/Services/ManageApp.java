/*
 * Decides, without keeping any state, where ad rows go among the games of one list page.
 */
package com.jaldalin.kaladaku.appModule.Services;

/**
 * App-wide rules read by the list screens.
 */
public class ManageApp {

    /**
     * True when an ad row goes before the row at index of a page: ads are on and one ad follows
     * every diff rows, never before the first row and never for a diff below 1.
     */
    public boolean isShowGoogleAds(boolean enabled, int index, Integer diff) {
        // With diff 3, indices 3 and 6 get an ad row; index 0, diff 0 and a null diff never do.
        return enabled && diff != null && diff > 0 && index > 0 && index % diff == 0;
    }
}
