/*
 * Stores and looks up (game id, type) pairs in a single SQLite table, so games can be grouped into
 * lists by their type string. Every method asks the helper for a database, runs one insert, delete
 * or query with its values bound to ? placeholders, then closes what it opened. Write methods
 * close the database after each call, and read methods close only their cursor. Nothing here stops
 * the same pair from being stored twice.
 */
package com.jaldalin.kaladaku.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldalin.kaladaku.appModule.models.database.GameInformationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * :::::::::::::::::::GameInformationRecord:::::::::::::::::::
 * primary id
 * game_id
 * type
 * :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 * */

public class GameInformation extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * every saved row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "kaladakudb";
    private static final String TABLE_NAME = "game_information";
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_TYPE = "type";

    public GameInformation(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create game_information table
        String CREATE_GAME_INFORMATION_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + "id INTEGER PRIMARY KEY, " + KEY_GAME_ID + " INTEGER, "
                + KEY_TYPE + " TEXT)";
        // The id column is declared INTEGER PRIMARY KEY but is never set by addGameInfo, so SQLite
        // assigns it on each insert.
        db.execSQL(CREATE_GAME_INFORMATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // delete game_information table reference to the records
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        //create table again
        onCreate(db);
    }

    // add game to the append to the game_information table
    public void addGameInfo(GameInformationModel gameInfo){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GAME_ID, gameInfo.getGameId());
        values.put(KEY_TYPE, gameInfo.getType());

        // No check for an existing pair is made, so adding the same game and type twice stores two
        // rows; call isGameAvailable first to avoid that.
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    // delete game reference to the records
    public void removeGame(int game_id, String type){
        SQLiteDatabase db = this.getWritableDatabase();
        String DELETE_GAME_INFO = KEY_GAME_ID + "=? and " + KEY_TYPE + "=?";
        // Deletes every row that matches both values, so duplicate rows of one pair all go at
        // once.
        db.delete(TABLE_NAME, DELETE_GAME_INFO, new String[]{String.valueOf(game_id), String.valueOf(type)});
        db.close();
    }

    // remove all game information reference to the type
    public void removeGameByGameType(String type){
        SQLiteDatabase db = this.getWritableDatabase();
        String DELETE_GAME_INFO = KEY_TYPE + "=?";
        // Clears the whole list for one type, whatever the game ids.
        db.delete(TABLE_NAME, DELETE_GAME_INFO, new String[]{String.valueOf(type)});
        db.close();
    }

    public List<GameInformationModel> getGameIds(String type){
        List<GameInformationModel> gameInformation = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME,
                new String[]{KEY_GAME_ID, KEY_TYPE},
                KEY_TYPE + "=?", new String[]{String.valueOf(type)}, null, null, null, null);

        // An empty result makes moveToFirst return false, so the method returns an empty list.
        if(cursor.moveToFirst()){
            do{
                GameInformationModel gameInfoModels = new GameInformationModel();
                // Column 0 is game_id because the projection lists it first; only the id is
                // copied, so the returned models keep a null type.
                gameInfoModels.setGameId(Integer.parseInt(cursor.getString(0)));
                gameInformation.add(gameInfoModels);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return gameInformation;
    }

    // check the providing game is exits in the saved list or not
    public boolean isGameAvailable(int game_id, String type){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_GAME_ID, KEY_TYPE},
                KEY_GAME_ID + "=? and " + KEY_TYPE + "=?",
                new String[]{String.valueOf(game_id), String.valueOf(type)}, null, null, null, null);

        // Any count above zero counts as present, so a duplicated pair still gives true.
        int count = cursor.getCount();
        cursor.close();
        if(count > 0)
            return true;
        else
            return false;
    }

    // count number of saved games
    public Integer countGames(String type){
        Integer numberOfGames = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_NAME, new String[]{KEY_GAME_ID, KEY_TYPE},
                KEY_TYPE + "=?", new String[]{String.valueOf(type)}, null, null, null, null);
        // Counts rows, not distinct games, so a pair stored twice adds two.
        numberOfGames = cursor.getCount();
        cursor.close();

        return numberOfGames;
    }


}
