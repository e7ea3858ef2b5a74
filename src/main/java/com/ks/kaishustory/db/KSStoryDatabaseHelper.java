/*
 * Keeps three SQLite tables behind one synchronized singleton: listening history keyed by story id
 * and voice type, search keywords, and queued behaviour points. Saving a story classifies it with
 * kindOf, upserts its row with the current time, then trims that kind down to its newest rows; the
 * paged, count and last-story queries all order by listentime and then rowid, newest first. Points
 * are meant to be drained in order: getPoints reads the oldest ones, the caller uploads them, and
 * then deletePoints removes every id up to the largest key that was read.
 */
package com.ks.kaishustory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.trainingcamp.LatestPlayItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 应用数据库：收听历史、搜索历史，以及还没上传的行为打点。
 * <p/>
 * A story is kept once per storyid and voicetype; listening again moves it to the top. Each kind
 * (story, lesson, course) keeps its newest {@link #MAX_LISTENED} rows, and the search history its
 * newest {@link #MAX_SEARCH} keys.
 */
public class KSStoryDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ksstory.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_LISTENED = "listened_story";
    static final String TABLE_SEARCH = "search_history";
    static final String TABLE_POINT = "analysis_point";

    public static final int KIND_STORY = 0;
    public static final int KIND_WEIKE = 1;
    public static final int KIND_COURSE = 2;

    /**
     * The limit is per kind, not overall: after saves, the table holds at most 100 rows each of
     * story, weike and course.
     */
    static final int MAX_LISTENED = 100;
    static final int MAX_SEARCH = 10;

    private static KSStoryDatabaseHelper instance;

    /**
     * Built with the application context, so every caller shares one helper and one open database;
     * the synchronized methods keep each write together with its trim.
     */
    public static synchronized KSStoryDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new KSStoryDatabaseHelper(KaishuApplication.getContext());
        }
        return instance;
    }

    KSStoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created. The composite
     * primary key is what lets insertWithOnConflict replace an earlier row of the same story and
     * voice type instead of adding a second one.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LISTENED + " (storyid INTEGER, voicetype INTEGER,"
                + " kind INTEGER, productid INTEGER, ablumid INTEGER, json TEXT, listentime INTEGER, PRIMARY KEY (storyid, voicetype))");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH + " (keyword TEXT PRIMARY KEY, searchtime INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_POINT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
    }

    /** 只有第一版，还没有要升级的 */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------- 收听历史 ----------------

    /**
     * 视频课程算课程；米米微课、视频和视频片段，或属于微课商品 (contenttype 4、7、13) 的算微课；其余是故事。
     */
    static int kindOf(StoryBean story) {
        // The checks run in order, so the voice type wins over the product: a video-course voice
        // type counts as a course even when its product's contenttype is 4.
        int voicetype = story.getVoicetype();
        if (voicetype == StoryBean.VOICETYPE_VIDEO_COURSE) {
            return KIND_COURSE;
        }
        if (voicetype == StoryBean.VOICETYPE_MMWEIKE || voicetype == StoryBean.VOICETYPE_VIDEO
                || voicetype == StoryBean.VOICETYPE_VIDEO_FRAGMENT) {
            return KIND_WEIKE;
        }
        // Without a product, a story with any other voice type counts as a plain story.
        if (story.getProduct() != null) {
            int type = story.getProduct().getContenttype();
            if (type == 4 || type == 7 || type == 13) {
                return KIND_WEIKE;
            }
        }
        return KIND_STORY;
    }

    public synchronized void saveListnedStory(StoryBean story) {
        // Stories without a positive id are not recorded at all.
        if (story == null || story.getStoryid() <= 0) {
            return;
        }
        int kind = kindOf(story);
        ContentValues values = new ContentValues();
        values.put("storyid", story.getStoryid());
        values.put("voicetype", story.getVoicetype());
        values.put("kind", kind);
        // 0 stands for no product; the product and album lookups match on these two columns.
        values.put("productid", story.getProduct() == null ? 0 : story.getProduct().getProductid());
        values.put("ablumid", story.getAblumId());
        values.put("json", JSON.toJSONString(story));
        // The history is ordered by the time of the save, not by any time carried in the story, so
        // the latest save counts as the newest.
        values.put("listentime", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        // REPLACE deletes the old row and inserts a new one, so a replayed story gets a new rowid
        // and a new time and moves to the top. The trim that follows only touches the saved
        // story's kind, and rowid DESC breaks ties between equal times: with 100 story rows
        // already stored, saving a new story deletes the one with the oldest listentime.
        db.insertWithOnConflict(TABLE_LISTENED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // 只留每类最新的 MAX_LISTENED 条
        db.execSQL("DELETE FROM " + TABLE_LISTENED + " WHERE kind = ? AND rowid NOT IN (SELECT rowid FROM "
                + TABLE_LISTENED + " WHERE kind = ? ORDER BY listentime DESC, rowid DESC LIMIT ?)",
                new Object[]{kind, kind, MAX_LISTENED});
    }

    /** 从收听历史里删掉一条 */
    public synchronized void deleteListnedStory(int storyid, int voicetype) {
        // Both keys must match, so other voice types of the same story stay in the history.
        getWritableDatabase().delete(TABLE_LISTENED, "storyid = ? AND voicetype = ?",
                new String[]{String.valueOf(storyid), String.valueOf(voicetype)});
    }

    /**
     * 一页听过的故事 (isWeike 为 true 时是微课)，最近听的在前；page 从 0 起。
     */
    public synchronized List<LatestPlayItem> getPageListnedStorys(int page, int pageSize, boolean isWeike) {
        // With page 2 and pageSize 20 the query skips 40 rows and returns rows 41 to 60; a page
        // past the end gives an empty list.
        return queryListened(isWeike ? KIND_WEIKE : KIND_STORY, pageSize, page * pageSize);
    }

    public synchronized List<LatestPlayItem> getAllCourseDetailBeans() {
        // In SQLite a limit of -1 means no limit, so every course row comes back, newest first.
        return queryListened(KIND_COURSE, -1, 0);
    }

    public synchronized int getListnedStorysCount(boolean isWeike) {
        return count("SELECT COUNT(*) FROM " + TABLE_LISTENED + " WHERE kind = ?",
                String.valueOf(isWeike ? KIND_WEIKE : KIND_STORY));
    }

    /** 故事和微课 (不含课程) */
    public synchronized int getAllListnedStorysCount() {
        return count("SELECT COUNT(*) FROM " + TABLE_LISTENED + " WHERE kind != ?", String.valueOf(KIND_COURSE));
    }

    public synchronized int getAllListnedCoursesCount() {
        return count("SELECT COUNT(*) FROM " + TABLE_LISTENED + " WHERE kind = ?", String.valueOf(KIND_COURSE));
    }

    /**
     * 购买成功后，历史里属于该商品的故事标为已购买 (行里存的故事 json 也跟着改)。
     */
    public synchronized void setStoryAlreadBuyedInProduct(Integer productId) {
        // A null or non-positive id changes nothing.
        if (productId == null || productId <= 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT storyid, voicetype, json FROM " + TABLE_LISTENED + " WHERE productid = ?",
                new String[]{String.valueOf(productId)});
        try {
            while (c.moveToNext()) {
                // Rows whose json parses to null are left as they were.
                StoryBean story = StoryBean.parse(c.getString(2));
                if (story == null) {
                    continue;
                }
                story.setAlreadybuy(1);
                ContentValues values = new ContentValues();
                values.put("json", JSON.toJSONString(story));
                // Only the stored json changes; the keys, productid and listentime stay the same,
                // so the row keeps its place in the history.
                db.update(TABLE_LISTENED, values, "storyid = ? AND voicetype = ?",
                        new String[]{String.valueOf(c.getInt(0)), String.valueOf(c.getInt(1))});
            }
        } finally {
            c.close();
        }
    }

    /** 这个商品里最近听的故事，没有为 -1 */
    public synchronized int getLastListenedStoryInProduct(int productId) {
        return lastStoryId("productid", productId);
    }

    /** 这张专辑里最近听的故事，没有为 -1 */
    public synchronized int getLastListenedStoryInAblum(int ablumId) {
        return lastStoryId("ablumid", ablumId);
    }

    /**
     * column is spliced into the SQL text, so it must be a real column name; the two callers pass
     * productid or ablumid. The newest row by listentime, then by rowid, wins.
     */
    private int lastStoryId(String column, int id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT storyid FROM " + TABLE_LISTENED + " WHERE " + column
                + " = ? ORDER BY listentime DESC, rowid DESC LIMIT 1", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Returns an empty list, never null, when nothing matches. The json column is handed out as
     * raw text, and callers parse it themselves.
     */
    private List<LatestPlayItem> queryListened(int kind, int limit, int offset) {
        List<LatestPlayItem> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT storyid, voicetype, json, listentime FROM " + TABLE_LISTENED
                        + " WHERE kind = ? ORDER BY listentime DESC, rowid DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(kind), String.valueOf(limit), String.valueOf(offset)});
        try {
            while (c.moveToNext()) {
                LatestPlayItem item = new LatestPlayItem();
                item.storyid = c.getInt(0);
                item.voicetype = c.getInt(1);
                item.storyJson = c.getString(2);
                item.listentime = c.getLong(3);
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private int count(String sql, String arg) {
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            // COUNT always yields one row; the 0 is only a fallback for an empty cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---------------- 搜索历史 ----------------

    /**
     * 存一个搜索词：空白不存；搜过的词移到最前；只留最新的 MAX_SEARCH 个。
     */
    public synchronized void insertSearchData(String key) {
        // key.trim() is what gets stored, so " cat " and "cat" are the same entry.
        if (key == null || TextUtils.isEmpty(key.trim())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("keyword", key.trim());
        values.put("searchtime", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        // Repeating a keyword replaces its row with a new time, which moves it to the front. After
        // that, all but the newest MAX_SEARCH rows are deleted, so an 11th distinct word drops the
        // oldest one.
        db.insertWithOnConflict(TABLE_SEARCH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.execSQL("DELETE FROM " + TABLE_SEARCH + " WHERE rowid NOT IN (SELECT rowid FROM " + TABLE_SEARCH
                + " ORDER BY searchtime DESC, rowid DESC LIMIT ?)", new Object[]{MAX_SEARCH});
    }

    /** 搜索历史，最近的在前 */
    public synchronized List<String> getSearchData() {
        List<String> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT keyword FROM " + TABLE_SEARCH
                + " ORDER BY searchtime DESC, rowid DESC", null);
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 清空搜索历史 */
    public synchronized void clearSearchData() {
        getWritableDatabase().delete(TABLE_SEARCH, null, null);
    }

    // ---------------- 行为打点 (AnalysisBehaviorPointRecoder) ----------------

    public synchronized void savePoints(List<String> pointJsons) {
        SQLiteDatabase db = getWritableDatabase();
        // All the inserts share one transaction: if anything throws before
        // setTransactionSuccessful, the whole batch is rolled back. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (String json : pointJsons) {
                ContentValues values = new ContentValues();
                values.put("json", json);
                db.insert(TABLE_POINT, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 最早存的打点，最多 limit 条，按存入的顺序；键是行号。
     */
    public synchronized LinkedHashMap<Long, String> getPoints(int limit) {
        LinkedHashMap<Long, String> points = new LinkedHashMap<>();
        // AUTOINCREMENT ids never go back down, so _id order is insert order, and the largest key
        // read marks the end of this batch.
        Cursor c = getReadableDatabase().rawQuery("SELECT _id, json FROM " + TABLE_POINT + " ORDER BY _id LIMIT ?",
                new String[]{String.valueOf(limit)});
        try {
            while (c.moveToNext()) {
                points.put(c.getLong(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return points;
    }

    /** 删掉行号不大于 lastId 的打点 (已经上传了) */
    public synchronized void deletePoints(long lastId) {
        // Points saved after getPoints get larger ids and survive this delete, as long as lastId
        // is the largest key that getPoints returned.
        getWritableDatabase().delete(TABLE_POINT, "_id <= ?", new String[]{String.valueOf(lastId)});
    }
}
