/*
 * Defines the schema of the single threat_events table and migrates older databases to it by
 * version. SQLiteOpenHelper calls onCreate when it creates a fresh database and onUpgrade when the
 * stored version is below DATABASE_VERSION. The public column-name constants are shared with the
 * data access class, which builds its inserts, updates and queries from them, so a renamed column
 * changes every one of those statements at once.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, so each new
     * column needs both a case in onUpgrade and a place in the statement built in onCreate.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "Events.db";

    /**
     * Fills the first %s of the statement built in onCreate.
     */
    public static final String DB_STATEMENT_CREATE = "CREATE";

    public static final String EVENT_TABLE_NAME = "threat_events";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_EVENT_NAME = "event_name";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_EVENT_REPORTED = "event_reported";
    public static final String KEY_EVENT_TIMESTAMP = "event_timestamp";
    public static final String KEY_EVENT_PACKAGE_NAME = "event_package_name";

    /**
     * Soft-delete flag: 0 for a live row, 1 once the row is marked deleted; the filtering queries
     * compare it with the string 0.
     */
    public static final String KEY_EVENT_DELETED = "deleted";

    public static final String KEY_EVENT_EXTRA_ONE = "event_extra_one";
    public static final String KEY_EVENT_EXTRA_TWO = "event_extra_two";
    /**
     * Holds one text value of the form longitude,latitude, written by ThreatEvent.formatLocation.
     */
    public static final String KEY_EVENT_LOCATION = "event_location";

    public EventDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The arguments fill the placeholders strictly in order, so the column list and the type
        // list must stay aligned: id is the INTEGER primary key, reported and deleted default to
        // 0, and location is TEXT.
        String createStatement = String.format("%s TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY," +
                                                "%s INTEGER," +
                                                "%s TEXT," +
                                                "%s INTEGER DEFAULT 0," +
                                                "%s INTEGER," +
                                                "%s TEXT," +
                                                "%s TEXT," +
                                                "%s TEXT," +
                                                "%s TEXT," +
                                                "%s INTEGER DEFAULT 0 )",
                DB_STATEMENT_CREATE, EVENT_TABLE_NAME, KEY_EVENT_ID, KEY_EVENT_TYPE , KEY_EVENT_NAME,
                KEY_EVENT_REPORTED, KEY_EVENT_TIMESTAMP, KEY_EVENT_PACKAGE_NAME, KEY_EVENT_EXTRA_ONE,
                KEY_EVENT_EXTRA_TWO, KEY_EVENT_LOCATION, KEY_EVENT_DELETED);

        // Runs only for a fresh database, which gets every column at once; existing databases
        // reach the same shape through onUpgrade.
        db.execSQL(createStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each version adds one column; the steps fall through, so an older install gets every
        // column added after its own version
        switch (oldVersion + 1) {
            // Example: a database at version 2 enters at case 3, adds reported, falls into case 4
            // to add location, and stops at the break.
            case 2: {
                    String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", EVENT_TABLE_NAME, KEY_EVENT_DELETED);
                    db.execSQL(sql);
            }
            case 3: {
                    String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", EVENT_TABLE_NAME, KEY_EVENT_REPORTED);
                    db.execSQL(sql);
            }
            case 4: {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", EVENT_TABLE_NAME, KEY_EVENT_LOCATION);
                db.execSQL(sql);
                // Stops the last step from falling into the default branch.
                break;
            }
            // Any other value of oldVersion + 1 alters no column.
            default: {
                Logger.debug("EventsSQLiteHelper", "");
            }
        }
    }
}
