/*
 * Plain holder that pairs a game id with a type string; the no-arg constructor leaves the id at 0
 * and the type null until the setters fill them in.
 */
package com.jaldalin.kaladaku.appModule.models.database;

public class GameInformationModel {

    int game_id;
    String type;

    public GameInformationModel(){

    }

    public GameInformationModel(int game_id, String type){
        this.game_id = game_id;
        this.type = type;
    }

    public int getGameId(){
        return this.game_id;
    }

    public void setGameId(int id){
        this.game_id = id;
    }

    public String getType(){
        return this.type;
    }

    public void setType(String type){
        this.type = type;
    }
}
