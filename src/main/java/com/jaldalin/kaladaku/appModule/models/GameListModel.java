/*
 * Immutable row of the game lists. Ad and progress rows carry empty strings and id 0, so code
 * reading a row checks itemType before it uses the game fields.
 */
package com.jaldalin.kaladaku.appModule.models;

/**
 * One row of a game list; itemType tells a game row from a loading or ad row.
 */
public class GameListModel {

    private final String appName;
    private final String appDeveloper;
    private final String appRating;
    private final String appImage;
    private final int gameId;
    /**
     * Compared against string resources for the game, ads and progress bar types.
     */
    private final String itemType;

    public GameListModel(String appName, String appDeveloper, String appRating, String appImage, int gameId, String itemType) {
        this.appName = appName;
        this.appDeveloper = appDeveloper;
        this.appRating = appRating;
        this.appImage = appImage;
        this.gameId = gameId;
        this.itemType = itemType;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDeveloper() {
        return appDeveloper;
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

    public String getItemType() {
        return itemType;
    }
}
