/*
 * Opens actionData.db through SQLiteOpenHelper, which runs onCreate on first use to make two
 * two-column tables. Each public getter reads a whole table into a map, and each insert rewrites
 * one table. Both close the database when they finish, and the next call reopens it.
 */
package competition.action.optimalsolutionjo.com.competitionaction.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Local store of the chosen language and the logged-in user, as key/value rows in
 * "actionData.db". Each insert replaces what its table held before.
 */
public class DBConHelper extends SQLiteOpenHelper {
    private static final String LANG = "lang_data";
    private static final String USER = "user_data";

    public DBConHelper(Context context) {
        super(context, "actionData.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + LANG + " (k TEXT, v TEXT)");
        db.execSQL("CREATE TABLE " + USER + " (k TEXT, v TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public HashMap<String, String> getLang() {
        return get(LANG);
    }

    public HashMap<String, String> getUser() {
        return get(USER);
    }

    public void insertLang(Map<?, ?> map) {
        insert(LANG, map);
    }

    public void insertUser(Map<?, ?> map) {
        insert(USER, map);
    }

    private HashMap<String, String> get(String table) {
        HashMap<String, String> map = new HashMap<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT k, v FROM " + table, null);
        // If a key were stored twice, the later row's value would win in the map; an empty table
        // gives an empty map.
        while (c.moveToNext()) {
            map.put(c.getString(0), c.getString(1));
        }
        c.close();
        close();
        return map;
    }

    private void insert(String table, Map<?, ?> map) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows are deleted first, so the table ends up holding exactly this map; an empty map
        // clears it.
        db.delete(table, null, null);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            ContentValues cv = new ContentValues();
            // String.valueOf stores any key or value as text, and a null as the text "null"; a
            // number 1 is stored and read back as "1".
            cv.put("k", String.valueOf(e.getKey()));
            cv.put("v", String.valueOf(e.getValue()));
            db.insert(table, null, cv);
        }
        close();
    }
}
