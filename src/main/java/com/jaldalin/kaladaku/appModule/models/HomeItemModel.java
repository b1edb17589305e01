/*
 * Immutable row of the home feed: a header, a row type, the row's games and the game type id used
 * to open that type's full list.
 */
package com.jaldalin.kaladaku.appModule.models;

/**
 * One row of the home feed; eachTypeGamesData holds the row's games as a JSON array string.
 */
public class HomeItemModel {

    private final String header;
    private final String type;
    private final String eachTypeGamesData;
    private final int gameTypeId;

    public HomeItemModel(String header, String type, String eachTypeGamesData, int gameTypeId) {
        this.header = header;
        this.type = type;
        this.eachTypeGamesData = eachTypeGamesData;
        this.gameTypeId = gameTypeId;
    }

    public String getHeader() {
        return header;
    }

    public String getType() {
        return type;
    }

    public String getEachTypeGamesData() {
        return eachTypeGamesData;
    }

    public int getgameTypeId() {
        return gameTypeId;
    }
}
