/*
 * Keeps favourites in a one-table SQLite database. The constructor names the file, and onCreate
 * makes the table the first time the database is opened. open() must run before isFavorite, insert
 * or deleteById, because all three use the db field it sets, which is null until then.
 */
package com.lanvezo.skin_goku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourites store: one row per favourite item, keyed by the item id.
 */
public class Helper extends SQLiteOpenHelper {

    private static final String TABLE = "favorite";
    private SQLiteDatabase db;

    public Helper(Context context) {
        super(context, "favorite.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, tittle TEXT, html TEXT, images TEXT, link TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * True when a row with this id exists. The text argument still matches the integer column,
     * because the column's integer affinity converts it.
     */
    public boolean isFavorite(int id) {
        try (Cursor cursor = db.query(TABLE, new String[]{"id"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * A second insert with an existing id adds nothing, since id is the primary key and
     * SQLiteDatabase.insert reports that conflict by returning -1.
     */
    public void insert(String id, String tittle, String html, String images, String link) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("tittle", tittle);
        values.put("html", html);
        values.put("images", images);
        values.put("link", link);
        db.insert(TABLE, null, values);
    }

    public void deleteById(String id) {
        db.delete(TABLE, "id = ?", new String[]{id});
    }
}
