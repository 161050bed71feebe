package com.zennorex.workspace.lib.database.analysis.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The provider behind content://com.zennorex.workspace.lib.analysis.shield.provider: the tables
 * app_analysis_request and analysis_result, one table per path.
 */
public class AnalysisProvider extends ContentProvider {
    private static final String[] TABLES = {"app_analysis_request", "analysis_result"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "analysis.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE app_analysis_request (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "app_id TEXT NOT NULL, package_name TEXT, requested_timestamp INTEGER, request_status INTEGER)");
                db.execSQL("CREATE TABLE analysis_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "request_id TEXT NOT NULL, threat_level TEXT, cert_info TEXT, raw_analysis_report TEXT, "
                        + "overall_risk TEXT, exfiltrate_risk TEXT, vulnerability_risk TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getLastPathSegment();
        for (String table : TABLES) {
            if (table.equals(path)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
