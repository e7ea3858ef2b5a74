/*
 * Declares a callback taking an SQLite database with old and new versions.
 */
package cn.finalteam.filedownloaderfinal;

import android.database.sqlite.SQLiteDatabase;

public interface DbUpgradeListener {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
