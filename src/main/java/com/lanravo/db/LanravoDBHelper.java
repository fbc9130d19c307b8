package com.lanravo.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanravo.model.Match;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's local database, lanravo.db. Each registered model class has one table, named after the
 * class, that keeps a model's JSON under its id.
 */
public class LanravoDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "LanravoDBHelper";

    public static final String DATABASE_NAME = "lanravo.db";
    private static final int DATABASE_VERSION = 1;

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_JSON = "json";

    private static final List<Class<?>> mModelClasses = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    private static LanravoDBHelper sInstance;

    private final Context mContext;

    /**
     * Names the model classes that get a table. Call before the database is first opened; Lanravo
     * does it when it loads.
     */
    public static synchronized void register(Class<?>... aModelClasses) {
        for (Class<?> modelClass : aModelClasses) {
            if (!mModelClasses.contains(modelClass)) {
                mModelClasses.add(modelClass);
            }
        }
    }

    /**
     * One helper for the whole app; it holds the application context, so a passed-in activity is
     * not retained.
     */
    public static synchronized LanravoDBHelper getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new LanravoDBHelper(aContext.getApplicationContext());
        }
        return sInstance;
    }

    private LanravoDBHelper(Context aContext) {
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = aContext;
    }

    @Override
    public void onCreate(SQLiteDatabase aDb) {
        for (String table : getTableNames()) {
            aDb.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                    + COLUMN_ID + " TEXT PRIMARY KEY, " + COLUMN_JSON + " TEXT)");
        }
    }

    /**
     * The tables hold only what the server can send again, so an older schema is dropped and
     * created anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
        for (String table : getTableNames()) {
            aDb.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(aDb);
    }

    /**
     * Opening the database runs onCreate for a new file, so every registered table exists; tables
     * of classes registered after that are created here too.
     */
    @Override
    public void onOpen(SQLiteDatabase aDb) {
        super.onOpen(aDb);
        if (!aDb.isReadOnly()) {
            onCreate(aDb);
        }
    }

    /**
     * Deletes every row of every registered table.
     */
    public void clearDB() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : getTableNames()) {
            db.delete(table, null, null);
        }
        ContraUtils.log(TAG, "d", "Database cleared");
    }

    /**
     * Clears the database only if its file exists, so no empty database is created for it.
     */
    public void clearDBOnExists() {
        if (mContext.getDatabasePath(DATABASE_NAME).exists()) {
            clearDB();
        }
    }

    /**
     * Deletes the stored match with the given id.
     */
    public void deleteMatch(String aMatchId) {
        getWritableDatabase().delete(Match.class.getSimpleName(), COLUMN_ID + " = ?",
                new String[]{aMatchId});
    }

    private static synchronized List<String> getTableNames() {
        List<String> names = new ArrayList<>();
        for (Class<?> modelClass : mModelClasses) {
            names.add(modelClass.getSimpleName());
        }
        return names;
    }
}
