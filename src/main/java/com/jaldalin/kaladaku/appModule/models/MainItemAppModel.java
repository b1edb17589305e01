/*
 * Immutable game of the titled home carousels; MainItemAppAdapter shows its name, image and
 * rating, and sends gameId to the game page.
 */
package com.jaldalin.kaladaku.appModule.models;

/**
 * One game of a titled home carousel.
 */
public class MainItemAppModel {

    private final String appName;
    private final String appRating;
    private final String appImage;
    private final int gameId;

    public MainItemAppModel(String appName, String appRating, String appPrice, String appImage, int gameId) {
        this.appName = appName;
        this.appRating = appRating;
        this.appImage = appImage;
        this.gameId = gameId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppRating() {
        return appRating;
    }

    public String getAppImage() {
        return appImage;
    }

    public int getGameId() {
        return gameId;
    }
}
