package com.zennorex.workspace.lib.network.monitor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Read-only lookup of IPs in a bundled SQLite database copied to app storage.
 */
public class MaliciousLinkDatabase {
    private String databaseName;
    private SQLiteDatabase database;
    private Context context;

    public MaliciousLinkDatabase(Context context, String databaseName) {
        this.databaseName = databaseName;
        this.context = context;
        // On IOException the database stays null, and queryMaliciousIps then returns null.
        try {
            openDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openDatabase() throws IOException {
        File file = new File(context.getFilesDir(), "local_malicious_network.db");
        // The asset is copied only when no local file exists, so a newer asset never replaces an
        // existing copy.
        if (!file.exists()) {
            copyDatabaseFromAssets();
        }
        database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private void copyDatabaseFromAssets() throws IOException {
        InputStream mInput = context.getAssets().open("malicious.db");

        // Written under another name and renamed when complete, so a failed copy leaves no local file.
        FileOutputStream mOutput= context.openFileOutput("local_malicious_network.db.part", Context.MODE_PRIVATE);

        byte[] mBuffer = new byte[1024];
        int mLength;
        try {
            while ((mLength = mInput.read(mBuffer)) != -1)
            {
                mOutput.write(mBuffer, 0, mLength);
            }
        } finally {
            mInput.close();
            mOutput.close();
        }
        if (!context.getFileStreamPath("local_malicious_network.db.part").renameTo(new File(context.getFilesDir(), "local_malicious_network.db"))) {
            throw new IOException("database copy not renamed");
        }
    }

    public String[] queryMaliciousIps(String[] ips) {
        String[] result = null;
        if (database != null && ips != null && ips.length > 0) {
            String selection = "ip = ?";
            // One placeholder per ip, e.g. three ips give "ip = ? or ip = ? or ip = ?". Very large
            // arrays can exceed SQLite's limit on bound arguments.
            for (int i = 0; i < ips.length - 1; i++) {
                selection = selection + " or ip = ?";
            }

            Cursor cursor = database.query("malicious_links", null, selection, ips, null, null, null);
            cursor.moveToPosition(-1);
            // Holds only the matching rows, so it can be shorter than ips, or empty.
            result = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                String ip = cursor.getString(cursor.getColumnIndexOrThrow("ip"));
                result[i] = ip;
                i++;
            }
            cursor.close();
        }
        return result;
    }
}
