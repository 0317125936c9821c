/*
 * Keeps two SQLite tables behind a SQLiteOpenHelper: stored messages told apart by msgId, and a
 * use counter per category. Every public method opens the database itself and closes it before
 * returning, so no connection is held between calls. Messages are skipped on insert when their
 * msgId is already stored. Categories are unique by name: insert adds them with count 0, update
 * sets a given count, and query lists only those whose count is positive.
 */
package com.brivevex.com.brivevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivevex.com.brivevex.bean.NewBean;
import com.brivevex.com.brivevex.bean.Recentuse;

import java.util.ArrayList;

/**
 * Table "brivevex" holds the user's messages; table "recentuse" counts the orders placed per
 * service category.
 */
public class Dbhelper extends SQLiteOpenHelper {

    private static final String MSG_TABLE = "brivevex";
    private static final String RECENT_TABLE = "recentuse";

    public Dbhelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * IF NOT EXISTS lets this run from onCreate and again from creatdb on an existing database
     * without failing. The UNIQUE name column is what lets insert's CONFLICT_IGNORE skip a
     * category that is already there.
     */
    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MSG_TABLE
                + " (msgId TEXT, time TEXT, message TEXT, msgType INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RECENT_TABLE
                + " (name TEXT UNIQUE NOT NULL, count INTEGER NOT NULL DEFAULT 0)");
    }

    public void creatdb(Context context) {
        // Opening the writable database runs onCreate on first use, so the createTables call that
        // follows finds the tables already in place.
        SQLiteDatabase db = getWritableDatabase();
        createTables(db);
        db.close();
    }

    /** Adds a category with count 0 unless it is already there. The third argument is not kept. */
    public void insert(Context context, String name, String extra) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        // CONFLICT_IGNORE leaves an existing row and its count untouched, so calling insert again
        // for a known name never resets its count.
        db.insertWithOnConflict(RECENT_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /** The categories used at least once, most used first. */
    public ArrayList<Recentuse> query(Context context) {
        ArrayList<Recentuse> list = new ArrayList<Recentuse>();
        SQLiteDatabase db = getReadableDatabase();
        // The count > 0 filter hides categories that were added by insert but never counted. Rows
        // with equal counts come back in no set order.
        Cursor cursor = db.query(RECENT_TABLE, new String[]{"name"}, "count > 0", null,
                null, null, "count DESC");
        while (cursor.moveToNext()) {
            Recentuse recentuse = new Recentuse();
            recentuse.setName(cursor.getString(0));
            list.add(recentuse);
        }
        cursor.close();
        db.close();
        return list;
    }

    public int queryOnePerson(Context context, String name) {
        if (name == null) {
            return 0;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(RECENT_TABLE, new String[]{"count"}, "name = ?",
                new String[]{name}, null, null, null);
        // An unknown name yields 0, the same result as a known name that was never counted.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();
        return count;
    }

    /** Sets the count of a category, adding the category if it is not there yet. */
    public void update(Context context, String name, int count) {
        if (name == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("count", count);
        // update returns the number of rows changed, and 0 means the name is new, so the row is
        // inserted with the count. For example, update(ctx, "a", 3) on an empty table adds ("a",
        // 3), and a second call with 5 changes that row to 5.
        if (db.update(RECENT_TABLE, values, "name = ?", new String[]{name}) == 0) {
            values.put("name", name);
            db.insert(RECENT_TABLE, null, values);
        }
        db.close();
    }

    /** Stores the messages whose msgId is not stored yet. */
    public void insertdb(Context context, ArrayList<NewBean> list) {
        SQLiteDatabase db = getWritableDatabase();
        // All messages go through one open connection, and each is checked just before its insert,
        // so a duplicate later in the same list is skipped too. A message with a null msgId is
        // never found stored and so is always inserted.
        for (NewBean bean : list) {
            if (isStored(db, bean)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("msgId", bean.getMsgId());
            values.put("time", bean.getTime());
            values.put("message", bean.getContext());
            values.put("msgType", bean.getMsgType());
            db.insert(MSG_TABLE, null, values);
        }
        db.close();
    }

    /** Whether a message with the bean's msgId is stored. */
    public boolean querydb(Context context, NewBean bean) {
        SQLiteDatabase db = getReadableDatabase();
        boolean stored = isStored(db, bean);
        db.close();
        return stored;
    }

    private static boolean isStored(SQLiteDatabase db, NewBean bean) {
        // A null msgId returns false before any query runs. Otherwise queryNumEntries counts the
        // rows with that msgId.
        return bean.getMsgId() != null && DatabaseUtils.queryNumEntries(db, MSG_TABLE,
                "msgId = ?", new String[]{bean.getMsgId()}) > 0;
    }

    public boolean deletedb(Context context, NewBean bean) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(MSG_TABLE, "msgId = ?", new String[]{bean.getMsgId()});
        db.close();
        // Returns true when at least one row with that msgId was removed.
        return rows > 0;
    }
}
