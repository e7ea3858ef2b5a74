/*
 * Defines the SQLite schema of the downloader's local database and migrates older databases to it.
 * A new database gets the current tables directly from onCreate: the story download table
 * downitemforencode and the album table Ablums. An existing database goes through onUpgrade, which
 * runs every step from its stored version onward in order. Those steps first add columns to
 * StoryDownloaderItems and Ablums, then copy story rows into NewStoryHashItems, then into
 * downitemforencode. Both copies key each row by the hash of its story id and voice type, and drop
 * StoryDownloaderItems only when every copied row was inserted.
 */
package cn.finalteam.filedownloaderfinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.finalteam.toolsfinal.StringUtils;

import com.ks.kaishustory.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteOpenHelper subclass: the framework calls onCreate when the database file does not exist
 * and onUpgrade when its stored version is lower than the version passed to the constructor.
 */
class FileDowloaderDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Fixed file name, so an instance built with any version number opens the same database file.
     */
    static final String DATABASE_NAME = "filedownloaderfinal.db";
    public FileDowloaderDBOpenHelper(Context context, int version) {
        // A null cursor factory makes queries return the default cursor type.
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * Runs only for a new database, so it builds the final layout directly; StoryDownloaderItems
     * and NewStoryHashItems are not created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //接着创建其他表
        createNewStoryHashItemsTable(db);
        //创建专辑目录表
        createAblumCataTable(db);
    }

    /**
     * Builds a CREATE TABLE IF NOT EXISTS statement for downitemforencode from a column-to-type
     * map, so calling it on a database that already has the table changes nothing. onCreate and
     * both story migrations call it, so the copy target exists before rows go in.
     */
    private void createNewStoryHashItemsTable(SQLiteDatabase db){
        Map<String, String> newhashItemStorysColumnMap = new HashMap<String, String>();
        // The migrations fill this key with the hash of storyid and voicetype, giving one row per
        // story and voice type.
        newhashItemStorysColumnMap.put("downloadhashid", "INTEGER PRIMARY KEY");
        newhashItemStorysColumnMap.put("storyid", "INTEGER");
        newhashItemStorysColumnMap.put("storyicon", "VARCHAR");
        newhashItemStorysColumnMap.put("storycover", "VARCHAR");
        newhashItemStorysColumnMap.put("name", "VARCHAR");
        newhashItemStorysColumnMap.put("url", "VARCHAR");
        newhashItemStorysColumnMap.put("path", "VARCHAR");
        newhashItemStorysColumnMap.put("ablumid", "INTEGER");
        newhashItemStorysColumnMap.put("ablumname", "VARCHAR");
        newhashItemStorysColumnMap.put("subhead", "VARCHAR");
        newhashItemStorysColumnMap.put("downloadtimestamp", "INTEGER");
        newhashItemStorysColumnMap.put("voicetype", "INTEGER");
        newhashItemStorysColumnMap.put("feetype", "VARCHAR");
        newhashItemStorysColumnMap.put("banduid", "INTEGER");
        newhashItemStorysColumnMap.put("articleid", "INTEGER");
        newhashItemStorysColumnMap.put("duration", "INTEGER");
        newhashItemStorysColumnMap.put("alreadybuy", "INTEGER");
        newhashItemStorysColumnMap.put("productid", "INTEGER");
        newhashItemStorysColumnMap.put("playcount", "INTEGER");
        newhashItemStorysColumnMap.put("downloadprogress", "INTEGER");


        // Columns appear in HashMap iteration order, not in the order of the put calls; the
        // migrations read and write by column name, so the order does not affect them.
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("downitemforencode");
        sb.append("(");
        int size = newhashItemStorysColumnMap.size();
        int index = 0;
        for (Map.Entry<String, String> entry : newhashItemStorysColumnMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            ++index;
            if(!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                sb.append(key);
                sb.append(" ");
                sb.append(value);
                // index counts every entry, so with all 20 pairs non-empty, entries 1 to 19 get a
                // trailing comma and entry 20 gets none.
                if(index != size) {
                    sb.append(",");
                }
            }
        }
        sb.append(")");
        Log.d("create table v8", sb.toString());
        db.execSQL(sb.toString());
    }

    /**
     * Same builder as the story table, here for the 15-column Ablums table keyed by ablumid;
     * playcount and downloadtimestamp are declared VARCHAR here but INTEGER in the story table.
     */
    private void createAblumCataTable(SQLiteDatabase db){
            Map<String, String> albumCataColumnMap = new HashMap<String, String>();
            albumCataColumnMap.put("ablumid", "INTEGER PRIMARY KEY");
            albumCataColumnMap.put("ablumname", "VARCHAR");
            albumCataColumnMap.put("subhead", "VARCHAR");
            albumCataColumnMap.put("playcount", "VARCHAR");
            albumCataColumnMap.put("coverurl", "VARCHAR");
            albumCataColumnMap.put("iconurl", "VARCHAR");
            albumCataColumnMap.put("storycount", "INTEGER");
            albumCataColumnMap.put("liststory", "TEXT");
            albumCataColumnMap.put("feetype", "VARCHAR");
            albumCataColumnMap.put("alreadybuy", "INTEGER");
            albumCataColumnMap.put("productid", "INTEGER");
            albumCataColumnMap.put("downloadtimestamp", "VARCHAR");
            albumCataColumnMap.put("ablumType", "INTEGER");
            albumCataColumnMap.put("havedownloadcount", "INTEGER");
            albumCataColumnMap.put("listallsubids", "TEXT");

            StringBuffer sbAlbum = new StringBuffer();
            sbAlbum.append("CREATE TABLE IF NOT EXISTS ");
            sbAlbum.append("Ablums");
            sbAlbum.append("(");
            int size = albumCataColumnMap.size();
        int index = 0;
            for (Map.Entry<String, String> entry : albumCataColumnMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                ++index;
                if(!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                    sbAlbum.append(key);
                    sbAlbum.append(" ");
                    sbAlbum.append(value);
                    if(index != size) {
                        sbAlbum.append(",");
                    }
                }
            }
            sbAlbum.append(")");
            db.execSQL(sbAlbum.toString());
    }

    /**
     * newVersion is only logged; which steps run depends on oldVersion alone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.e(oldVersion+"   "+newVersion+"!!!!!!!!!!!");
        LogUtil.d( "onUpgrade old:" + oldVersion +",new:"+newVersion);

        // The cases have no break, so control falls through: a database at version 6 runs
        // updateV7, updateV7_Storys, updateV7_AblumType, updateV8 and updateV9_Storys in that
        // order, while version 8 runs only updateV9_Storys. Any other oldVersion matches no case
        // and changes nothing.
        switch (oldVersion) {
            case 1:
                updateV2(db);
            case 2:
                updateV3(db);
            case 3:
                updataV4(db);
            case 4:
                updateV5(db);
            case 5:
                updateV6(db);
            case 6:
                LogUtil.e("开始升级书库 from 6");
                // updateV7 must run before updateV7_AblumType, which fills the ablumType column
                // that updateV7 adds; updateV7_Storys reads the StoryDownloaderItems columns added
                // by the version 2 to 6 steps.
                updateV7(db);
                updateV7_Storys(db);
                updateV7_AblumType(db);
            case 7:
                //更新v7 之后数据库 表的变化
                updateV8(db);
            case 8:
                updateV9_Storys(db);
        }
    }

    /**
     * Each ALTER step puts its statements in one try, so an exception, such as one for a column
     * that already exists, is printed, skips the rest of that step, and lets the upgrade continue.
     */
    private void updateV2(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE StoryDownloaderItems ADD COLUMN voicetype INTEGER ");
            db.execSQL("ALTER TABLE Ablums ADD COLUMN feetype VARCHAR ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateV3(SQLiteDatabase db){
        try {
            db.execSQL("ALTER TABLE StoryDownloaderItems ADD COLUMN duration INTEGER ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updataV4(SQLiteDatabase db){
        // From here on, each step does nothing when the database is null or closed.
        if(db != null && db.isOpen() ) {
            try{
                db.execSQL("ALTER TABLE StoryDownloaderItems ADD COLUMN feetype VARCHAR ");
                
                db.execSQL("ALTER TABLE StoryDownloaderItems ADD COLUMN subhead VARCHAR ");
                
                db.execSQL("ALTER TABLE Ablums ADD COLUMN subhead VARCHAR ");
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private void updateV5(SQLiteDatabase db){
        if(db != null && db.isOpen()) {
            try{
                db.execSQL("ALTER TABLE StoryDownloaderItems ADD COLUMN banduid INTEGER ");
                
                db.execSQL("ALTER TABLE StoryDownloaderItems ADD COLUMN articleid INTEGER ");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void updateV6(SQLiteDatabase db){
        if(db != null && db.isOpen()) {
            try{
                db.execSQL("ALTER TABLE StoryDownloaderItems ADD COLUMN alreadybuy INTEGER ");

                db.execSQL("ALTER TABLE StoryDownloaderItems ADD COLUMN productid INTEGER ");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds seven album columns in one try; a failure on one leaves the columns after it unadded.
     */
    private void updateV7(SQLiteDatabase db){
        if(db != null && db.isOpen()) {
            try {
                db.execSQL("ALTER TABLE Ablums ADD COLUMN alreadybuy INTEGER ");

                db.execSQL("ALTER TABLE Ablums ADD COLUMN productid INTEGER ");

                db.execSQL("ALTER TABLE Ablums ADD COLUMN downloadtimestamp VARCHAR ");

                db.execSQL("ALTER TABLE Ablums ADD COLUMN ablumType INTEGER ");

                db.execSQL("ALTER TABLE Ablums ADD COLUMN havedownloadcount INTEGER ");

                db.execSQL("ALTER TABLE Ablums ADD COLUMN listallsubids TEXT ");
                
                db.execSQL("ALTER TABLE Ablums ADD COLUMN iconurl VARCHAR ");
            }catch (Exception e){
                LogUtil.e("开始升级数据库"+e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 新增专辑类型字段之后 将原有数据的 ablumtype 更新为 1
     */
    private void updateV7_AblumType(SQLiteDatabase db){
        if(db != null && db.isOpen()) {
            try {
                // SQLite matches column names without regard to case, so ablumtype here sets the
                // ablumType column from updateV7, giving every existing album row the value 1.
                db.execSQL("UPDATE Ablums SET ablumtype=1 ");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 旧表升级到新表
     */
    private void updateV7_Storys(SQLiteDatabase db){

        if(db != null && db.isOpen()) {
            // Creates downitemforencode, and NewStoryHashItems with its columns for the rows below.
            createNewStoryHashItemsTable(db);
            // WHERE 0 matches no rows, so the new table starts empty.
            db.execSQL("CREATE TABLE IF NOT EXISTS NewStoryHashItems AS SELECT * FROM downitemforencode WHERE 0");

            // Stays 1 only if no insert returns -1 and no exception is thrown; it decides whether
            // the old table is dropped.
            int isSucc = 1;
            String tableStroys = "StoryDownloaderItems";

            Cursor cursor = db.rawQuery("SELECT * FROM "+tableStroys,null);

            try{
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for a column the old table lacks, so these reads
                    // rely on the earlier steps having added voicetype, subhead, feetype and the
                    // other late columns.
                    String url = cursor.getString(cursor.getColumnIndex("url"));

                    int storyId = cursor.getInt(cursor.getColumnIndex("storyid"));
                    int voiceType = cursor.getInt(cursor.getColumnIndex("voicetype"));
                    // Example: storyId 42 with voiceType 0 gives the string "42@0", whose
                    // String.hashCode becomes downloadhashid; two old rows with the same story and
                    // voice type get the same key.
                    String hashid = storyId+"@"+voiceType;

                    ContentValues cv = new ContentValues();
                    cv.put("downloadhashid", hashid.hashCode());
                    cv.put("storyid", storyId);
                    cv.put("storyicon", cursor.getString(cursor.getColumnIndex("storyicon")));
                    cv.put("storycover", cursor.getString(cursor.getColumnIndex("storycover")));
                    cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    cv.put("url", url);
                    cv.put("path", cursor.getString(cursor.getColumnIndex("path")));
                    cv.put("ablumid",cursor.getInt(cursor.getColumnIndex("ablumid")));
                    cv.put("ablumname", cursor.getString(cursor.getColumnIndex("ablumname")));
                    cv.put("subhead", cursor.getString(cursor.getColumnIndex("subhead")));
                    // Read as text; SQLite's INTEGER affinity on the target column stores numeric
                    // text as an integer.
                    cv.put("downloadtimestamp", cursor.getString(cursor.getColumnIndex("downloadtimestamp")));
                    cv.put("voicetype", voiceType);
                    cv.put("feetype", cursor.getString(cursor.getColumnIndex("feetype")));
                    cv.put("banduid",cursor.getInt(cursor.getColumnIndex("banduid")));
                    cv.put("articleid",cursor.getInt(cursor.getColumnIndex("articleid")));
                    cv.put("duration",cursor.getInt(cursor.getColumnIndex("duration")));
                    cv.put("alreadybuy",cursor.getInt(cursor.getColumnIndex("alreadybuy")));
                    cv.put("productid", cursor.getInt(cursor.getColumnIndex("productid")));

                    // SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected,
                    // for example on a repeated downloadhashid, and that marks the copy as failed.
                    long rowId = db.insert("NewStoryHashItems",null, cv);
                    if(rowId == -1){
                        isSucc = 0;
                        LogUtil.e("downdb v7 error");
                    }
                }

            }catch (Exception e){
                isSucc = 0;
                LogUtil.e(e.toString());
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
          // The drop runs only after a complete copy; otherwise StoryDownloaderItems stays
          // alongside the partly filled NewStoryHashItems.
          if(isSucc == 1){
              //删除旧表
              StringBuffer sb = new StringBuffer();
              sb.append(" DROP TABLE ");
              sb.append("StoryDownloaderItems");
              try {
                  db.execSQL(sb.toString());
              }catch (Exception e){
                  e.printStackTrace();
              }
          }
        }

    }

    /**
     * If the database came from version 6, updateV7_Storys has just created NewStoryHashItems with
     * downloadprogress already present, so this ALTER fails and the exception is only printed.
     */
    private void updateV8(SQLiteDatabase db){
        if(db != null && db.isOpen()) {
            try {
                LogUtil.e("update v8");
                db.execSQL("ALTER TABLE NewStoryHashItems ADD COLUMN downloadprogress INTEGER ");

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies rows from NewStoryHashItems into downitemforencode, creating the target first if it
     * is absent, using the same key as updateV7_Storys and also carrying downloadprogress.
     */
    private void updateV9_Storys(SQLiteDatabase db){

        if(db != null && db.isOpen()) {
            createNewStoryHashItemsTable(db);

            int isSucc = 1;
            String tableStroys = "NewStoryHashItems";

            Cursor cursor = db.rawQuery("SELECT * FROM "+tableStroys,null);

            try{
                while (cursor.moveToNext()) {
                    String url = cursor.getString(cursor.getColumnIndex("url"));

                    int storyId = cursor.getInt(cursor.getColumnIndex("storyid"));
                    int voiceType = cursor.getInt(cursor.getColumnIndex("voicetype"));
                    String hashid = storyId+"@"+voiceType;
                    String pathTemp = cursor.getString(cursor.getColumnIndex("path"));

                    // 跳过阿里云格式的下载项
                    if(pathTemp != null && pathTemp.contains(AliyunKsDownManager.ALIFORMAT)){
                        // Skipped rows are neither copied nor counted as failures, so they do not
                        // block the drop below.
                        continue;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("downloadhashid", hashid.hashCode());
                    cv.put("storyid", storyId);
                    cv.put("storyicon", cursor.getString(cursor.getColumnIndex("storyicon")));
                    cv.put("storycover", cursor.getString(cursor.getColumnIndex("storycover")));
                    cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    cv.put("url", url);
                    cv.put("path", cursor.getString(cursor.getColumnIndex("path")));
                    cv.put("ablumid",cursor.getInt(cursor.getColumnIndex("ablumid")));
                    cv.put("ablumname", cursor.getString(cursor.getColumnIndex("ablumname")));
                    cv.put("subhead", cursor.getString(cursor.getColumnIndex("subhead")));
                    cv.put("downloadtimestamp", cursor.getString(cursor.getColumnIndex("downloadtimestamp")));
                    cv.put("voicetype", voiceType);
                    cv.put("feetype", cursor.getString(cursor.getColumnIndex("feetype")));
                    cv.put("banduid",cursor.getInt(cursor.getColumnIndex("banduid")));
                    cv.put("articleid",cursor.getInt(cursor.getColumnIndex("articleid")));
                    cv.put("duration",cursor.getInt(cursor.getColumnIndex("duration")));
                    cv.put("alreadybuy",cursor.getInt(cursor.getColumnIndex("alreadybuy")));
                    cv.put("productid", cursor.getInt(cursor.getColumnIndex("productid")));
                    cv.put("downloadprogress", cursor.getInt(cursor.getColumnIndex("downloadprogress")));

                    // downitemforencode uses the same key scheme, so a row whose key is already
                    // present there makes insert return -1 and clears isSucc.
                    long rowId = db.insert("downitemforencode",null, cv);
                    if(rowId == -1){
                        isSucc = 0;
                        LogUtil.e("downdb v8 error");
                    }
                }

            }catch (Exception e){
                isSucc = 0;
                LogUtil.e(e.toString());
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
            // Runs only when every row that was not skipped was copied; NewStoryHashItems itself
            // is left in place.
            if(isSucc == 1){
                //删除旧表
                StringBuffer sb = new StringBuffer();
                sb.append(" DROP TABLE ");
                sb.append("StoryDownloaderItems");
                try {
                    db.execSQL(sb.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }
}
