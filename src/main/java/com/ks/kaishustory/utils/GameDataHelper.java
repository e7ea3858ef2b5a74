package com.ks.kaishustory.utils;

import android.content.Context;

import com.ks.kaishustory.KaishuApplication;

/**
 * The game data kept for the logged-in user (a preferences file of its own); it is dropped at
 * logout.
 */
public class GameDataHelper {

    private static final String FILE_NAME = "game_data";
    private static GameDataHelper sInstance;

    public static synchronized GameDataHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GameDataHelper();
        }
        return sInstance;
    }

    public void clearGameData() {
        Context context = KaishuApplication.getContext();
        if (context != null) {
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
