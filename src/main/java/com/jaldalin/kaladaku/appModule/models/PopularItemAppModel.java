/*
 * Immutable game of the special home carousel; PopularItemAppAdapter shows its name, image and
 * position label, and sends gameId to the game page.
 */
package com.jaldalin.kaladaku.appModule.models;

/**
 * One game of the special home carousel; appPosition is its "1/5" label.
 */
public class PopularItemAppModel {

    private final String appName;
    private final String appImage;
    private final String appPosition;
    private final int gameId;

    public PopularItemAppModel(String appName, String appDescription, String appImage, String appPosition, int gameId) {
        this.appName = appName;
        this.appImage = appImage;
        this.appPosition = appPosition;
        this.gameId = gameId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppImage() {
        return appImage;
    }

    public String getAppPosition() {
        return appPosition;
    }

    public int getGameId() {
        return gameId;
    }
}
