/*
 * Immutable row of the categories list: a game type's name, icon text and id, used to open that
 * type's games.
 */
package com.jaldalin.kaladaku.appModule.models;

/**
 * One game type of the categories list; appImage holds its icon glyph.
 */
public class AllCategoryItemAppModel {

    private final String appName;
    private final String appImage;
    private final int gameTypeId;

    public AllCategoryItemAppModel(String appName, String appImage, int gameTypeId) {
        this.appName = appName;
        this.appImage = appImage;
        this.gameTypeId = gameTypeId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppImage() {
        return appImage;
    }

    public int getgameTypeId() {
        return gameTypeId;
    }
}
