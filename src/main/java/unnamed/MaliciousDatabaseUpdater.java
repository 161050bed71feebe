package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new malicious-address database from the given url and puts its addresses in the
 * local copy that MaliciousLinkDatabase reads. Without a url there is nothing to download and the
 * local copy stays.
 */
public class MaliciousDatabaseUpdater {
    private final Context context;
    private final String url;
    private final File download;

    public MaliciousDatabaseUpdater(Context context, String url) {
        this.context = context;
        this.url = url;
        this.download = new File(context.getCacheDir(), "malicious_update.db");
    }

    public void download() throws IOException, DatabaseUpdateException {
        if (url == null) {
            throw new DatabaseUpdateException("no database url");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new DatabaseUpdateException("database download answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(download);
            try {
                FileUtil.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    public void apply() throws DatabaseUpdateException {
        File local = new File(context.getFilesDir(), "local_malicious_network.db");
        if (!download.exists() || !local.exists() && !download.renameTo(local)) {
            throw new DatabaseUpdateException("database not replaced");
        }
        // Without a local copy the download was renamed into place; otherwise the running monitor
        // keeps the local copy open, so its rows are replaced in place.
        if (!download.exists()) {
            return;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(local.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            database.execSQL("ATTACH DATABASE ? AS download", new Object[] {download.getPath()});
            database.beginTransaction();
            try {
                database.execSQL("DELETE FROM malicious_links");
                database.execSQL("INSERT INTO malicious_links (ip) SELECT ip FROM download.malicious_links");
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (SQLException e) {
            throw new DatabaseUpdateException("database not replaced: " + e.getMessage());
        } finally {
            database.close();
        }
        download.delete();
    }
}
