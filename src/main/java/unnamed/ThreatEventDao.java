/*
 * Reads and writes ThreatEvent objects in the threat_events table through EventDbHelper. Each
 * method gets a database from the helper and maps event fields to or from the shared column names.
 * Types are stored by enum ordinal, the reported flag as 1 or 0, and the location as one
 * longitude,latitude text. Deletion is soft: markDeleted sets the deleted column, and
 * getAllEvents(false) and the filtered queries return only rows where it is 0. The four query
 * methods rebuild events from rows in the same way, so a schema change has to be mirrored in each
 * of them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ThreatEventDao {
    /**
     * One helper per instance; close() releases its database.
     */
    EventDbHelper dbHelper;

    /**
     * Building the helper does not open the database; the first getWritableDatabase or
     * getReadableDatabase call does, creating or upgrading the schema if needed.
     */
    public ThreatEventDao(Context appContext) {
        dbHelper = new EventDbHelper(appContext);
    }

    public void insertEvent(ThreatEvent threatEvent) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues insertValues = new ContentValues();

        // The event id becomes the row's primary key.
        insertValues.put(dbHelper.KEY_EVENT_ID, threatEvent.getId());
        // Stores the ordinal, so the meaning of stored rows depends on the declaration order in
        // ThreatType.
        insertValues.put(dbHelper.KEY_EVENT_TYPE, threatEvent.getType().ordinal());
        insertValues.put(dbHelper.KEY_EVENT_NAME, threatEvent.getName());
        insertValues.put(dbHelper.KEY_EVENT_PACKAGE_NAME, threatEvent.getPackageName());
        // Without a location the column is left out, so the new row holds NULL there and reads
        // back with hasLocation false.
        if(threatEvent.hasLocation())
            insertValues.put(dbHelper.KEY_EVENT_LOCATION, ThreatEvent.formatLocation(threatEvent.getLongitude(), threatEvent.getLatitude()));
        // Stored as 1 or 0; the readers treat only 1 as reported.
        insertValues.put(dbHelper.KEY_EVENT_REPORTED, (threatEvent.isReported()) ? 1 : 0);
        insertValues.put(dbHelper.KEY_EVENT_TIMESTAMP, threatEvent.getTimestamp());
        insertValues.put(dbHelper.KEY_EVENT_EXTRA_ONE, threatEvent.getExtraOne());
        insertValues.put(dbHelper.KEY_EVENT_EXTRA_TWO, threatEvent.getExtraTwo());
        // CONFLICT_REPLACE deletes any row with the same event id and inserts this one, so deleted
        // goes back to its default 0 and an older location is lost when this event has none. The
        // name column serves as the null-column hack for an otherwise empty insert.
        db.insertWithOnConflict(dbHelper.EVENT_TABLE_NAME, dbHelper.KEY_EVENT_NAME, insertValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public boolean markReported(int eventId, boolean isReported) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int reported = (isReported) ? 1:0;
        // Compares by LIKE against the id's decimal text: id 7 becomes the argument 7, which
        // matches event_id 7 but not 17.
        String whereClause = dbHelper.KEY_EVENT_ID + " LIKE ?";
        String[] whereArgs = { String.valueOf(eventId) };
        ContentValues values = new ContentValues();
        values.put(dbHelper.KEY_EVENT_REPORTED, reported);
        // update returns how many rows changed, so the result is false when no row has this id.
        int count = db.update(dbHelper.EVENT_TABLE_NAME, values, whereClause, whereArgs);
        if(count > 0) {
            return true;
        }
        return false;
    }

    /**
     * With includeMarkedDeleted true every row is returned; with false only rows whose deleted
     * column is 0. There is no ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    public ArrayList<ThreatEvent> getAllEvents(boolean includeMarkedDeleted) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                dbHelper.KEY_EVENT_ID,
                dbHelper.KEY_EVENT_TYPE,
                dbHelper.KEY_EVENT_NAME,
                dbHelper.KEY_EVENT_PACKAGE_NAME,
                dbHelper.KEY_EVENT_REPORTED,
                dbHelper.KEY_EVENT_TIMESTAMP,
                dbHelper.KEY_EVENT_EXTRA_ONE,
                dbHelper.KEY_EVENT_EXTRA_TWO,
                dbHelper.KEY_EVENT_LOCATION,
        };

        // Both stay null when deleted rows are included, so the query has no WHERE clause.
        String selection = null;
        String[] selectionArgs = null;
        if(!includeMarkedDeleted) {
            // Compares the deleted column with the string 0 passed as an argument.
            selection = dbHelper.KEY_EVENT_DELETED + " =?";
            selectionArgs = new String[]{"0"};
        }
        // Positional arguments: table, columns, WHERE, its arguments, then null groupBy, having
        // and orderBy.
        Cursor cursor = db.query(dbHelper.EVENT_TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null);
        ArrayList<ThreatEvent> events = new ArrayList<ThreatEvent>();
        // Places the cursor before the first row so moveToNext visits it; an empty result skips
        // the loop and returns an empty list.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_ID));
            int type = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_TYPE));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_NAME));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_TIMESTAMP));
            String extraOne = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_EXTRA_ONE));
            String extraTwo = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_EXTRA_TWO));
            String packageName = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_PACKAGE_NAME));
            String locString = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_LOCATION));
            Double[] coords = null;
            // A NULL column, left by an insert without a location, keeps coords null and
            // hasLocation false.
            if(locString != null && !locString.isEmpty()) {
                coords = ThreatEvent.parseLocation(locString);
            }
            int reported = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_REPORTED));
            // The stored ordinal indexes ThreatType.values(), so reordering or removing enum
            // constants changes the type that existing rows read back as, and an out-of-range
            // value throws ArrayIndexOutOfBoundsException.
            ThreatEvent threatEvent = new ThreatEvent(id, ThreatType.values()[type]);
            threatEvent.setName(name);

            // Any stored value other than 1 reads back as not reported.
            if(reported == 1) {
                threatEvent.setReported(true);
            } else {
                threatEvent.setReported(false);
            }

            if(coords != null)  {
                // coords[0] is longitude and coords[1] latitude, the order formatLocation writes.
                threatEvent.setLongitude(coords[0]);
                threatEvent.setLatitude(coords[1]);
                threatEvent.setHasLocation(true);
            }

            threatEvent.setTimestamp(timestamp);
            threatEvent.setExtraOne(extraOne);
            threatEvent.setExtraTwo(extraTwo);
            threatEvent.setPackageName(packageName);

            events.add(threatEvent);
        }
        // The cursor is closed only after the last row has been copied into an event.
        cursor.close();
        db.close();
        return events;
    }

    /**
     * Returns rows whose extra_one equals the argument exactly and which are not marked deleted.
     */
    public ArrayList<ThreatEvent> getEventsByExtraOne(String extraOne) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                dbHelper.KEY_EVENT_ID,
                dbHelper.KEY_EVENT_TYPE,
                dbHelper.KEY_EVENT_NAME,
                dbHelper.KEY_EVENT_PACKAGE_NAME,
                dbHelper.KEY_EVENT_REPORTED,
                dbHelper.KEY_EVENT_TIMESTAMP,
                dbHelper.KEY_EVENT_EXTRA_ONE,
                dbHelper.KEY_EVENT_EXTRA_TWO,
                dbHelper.KEY_EVENT_LOCATION
        };

        // extraOne is bound as an argument rather than joined into the SQL text, and the deleted
        // condition uses the string 0.
        Cursor cursor = db.query(dbHelper.EVENT_TABLE_NAME,
                projection,
                dbHelper.KEY_EVENT_EXTRA_ONE + " = ? and " + dbHelper.KEY_EVENT_DELETED + " =?",
                new String[]{extraOne, "0"},
                null,
                null,
                null);
        cursor.moveToPosition(-1);
        ArrayList<ThreatEvent> threatEvents  = new ArrayList<ThreatEvent>();
        while(cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_ID));
            int type = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_TYPE));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_NAME));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_TIMESTAMP));
            String extraOneValue = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_EXTRA_ONE));
            String extraTwoValue = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_EXTRA_TWO));
            String packageName = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_PACKAGE_NAME));
            int reported = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_REPORTED));
            String coordString = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_LOCATION));
            Double[] coords = null;
            if(coordString != null && !coordString.isEmpty()) {
                coords = ThreatEvent.parseLocation(coordString);
            }
            // Rebuilds the type from its ordinal, as getAllEvents does.
            ThreatEvent threatEvent = new ThreatEvent(id, ThreatType.values()[type]);
            threatEvent.setName(name);
            if(coords != null) {
                threatEvent.setLongitude(coords[0]);
                threatEvent.setLatitude(coords[1]);
                threatEvent.setHasLocation(true);
            }
            if(reported == 1) {
                threatEvent.setReported(true);
            } else {
                threatEvent.setReported(false);
            }
            threatEvent.setTimestamp(timestamp);
            threatEvent.setExtraOne(extraOneValue);
            threatEvent.setExtraTwo(extraTwoValue);
            threatEvent.setPackageName(packageName);

            threatEvents.add(threatEvent);
        }
        cursor.close();
        return threatEvents;
    }

    /**
     * Matches rows by the type's ordinal, the same number insertEvent stored, among rows not
     * marked deleted.
     */
    public ArrayList<ThreatEvent> getEventsByType(ThreatType threatType) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                dbHelper.KEY_EVENT_ID,
                dbHelper.KEY_EVENT_TYPE,
                dbHelper.KEY_EVENT_NAME,
                dbHelper.KEY_EVENT_PACKAGE_NAME,
                dbHelper.KEY_EVENT_REPORTED,
                dbHelper.KEY_EVENT_TIMESTAMP,
                dbHelper.KEY_EVENT_EXTRA_ONE,
                dbHelper.KEY_EVENT_EXTRA_TWO,
                dbHelper.KEY_EVENT_LOCATION
        };

        Cursor cursor = db.query(dbHelper.EVENT_TABLE_NAME,
                projection,
                dbHelper.KEY_EVENT_TYPE + " = ? and " +  dbHelper.KEY_EVENT_DELETED + " =?",
                new String[] {String.valueOf(threatType.ordinal()), "0"},
                null,
                null,
                null);
        cursor.moveToPosition(-1);
        ArrayList<ThreatEvent> threatEvents  = new ArrayList<ThreatEvent>();
        while(cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_ID));
            int type = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_TYPE));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_NAME));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_TIMESTAMP));
            String extraOne = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_EXTRA_ONE));
            String extraTwo = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_EXTRA_TWO));
            String packageName = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_PACKAGE_NAME));
            int reported = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_REPORTED));
            String coordString = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_LOCATION));
            Double[] coords = null;
            if(coordString != null && !coordString.isEmpty()) {
                coords = ThreatEvent.parseLocation(coordString);
            }
            ThreatEvent threatEvent = new ThreatEvent(id, ThreatType.values()[type]);
            threatEvent.setName(name);
            if(reported == 1) {
                threatEvent.setReported(true);
            } else {
                threatEvent.setReported(false);
            }
            if(coords != null) {
                threatEvent.setLongitude(coords[0]);
                threatEvent.setLatitude(coords[1]);
                threatEvent.setHasLocation(true);
            }
            threatEvent.setTimestamp(timestamp);
            threatEvent.setExtraOne(extraOne);
            threatEvent.setExtraTwo(extraTwo);
            threatEvent.setPackageName(packageName);
            threatEvents.add(threatEvent);
        }
        cursor.close();
        db.close();
        return threatEvents;
    }

    /**
     * Needs an exact match on both name and type and a row not marked deleted; because only the id
     * is unique, several rows can match.
     */
    public ArrayList<ThreatEvent> getEventsByNameAndType(String name, ThreatType type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                dbHelper.KEY_EVENT_ID,
                dbHelper.KEY_EVENT_TYPE,
                dbHelper.KEY_EVENT_NAME,
                dbHelper.KEY_EVENT_PACKAGE_NAME,
                dbHelper.KEY_EVENT_REPORTED,
                dbHelper.KEY_EVENT_TIMESTAMP,
                dbHelper.KEY_EVENT_EXTRA_ONE,
                dbHelper.KEY_EVENT_EXTRA_TWO,
                dbHelper.KEY_EVENT_LOCATION
        };

        Cursor cursor = db.query(dbHelper.EVENT_TABLE_NAME,
                projection,
                dbHelper.KEY_EVENT_NAME + " = ? and " + dbHelper.KEY_EVENT_TYPE + " =? and " +  dbHelper.KEY_EVENT_DELETED + " =?",
                new String[] {name, String.valueOf(type.ordinal()), "0"},
                null,
                null,
                null);
        cursor.moveToPosition(-1);
        ArrayList<ThreatEvent> threatEvents = new ArrayList<ThreatEvent>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_ID));
            int eventType = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_TYPE));
            String eventName = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_NAME));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_TIMESTAMP));
            String extraOne = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_EXTRA_ONE));
            String extraTwo = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_EXTRA_TWO));
            String packgeName = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_PACKAGE_NAME));
            int reported = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_REPORTED));
            String coordString = cursor.getString(cursor.getColumnIndexOrThrow(dbHelper.KEY_EVENT_LOCATION));
            Double[] coords = null;
            if(coordString != null && !coordString.isEmpty()) {
                coords = ThreatEvent.parseLocation(coordString);
            }
            // Reads the stored type rather than reusing the argument, although the WHERE clause
            // makes the two equal.
            ThreatEvent threatEvent = new ThreatEvent(id, ThreatType.values()[eventType]);
            threatEvent.setName(eventName);
            if(reported == 1) {
                threatEvent.setReported(true);
            } else {
                threatEvent.setReported(false);
            }
            if(coords != null) {
                threatEvent.setLongitude(coords[0]);
                threatEvent.setLatitude(coords[1]);
                threatEvent.setHasLocation(true);
            }

            threatEvent.setTimestamp(timestamp);
            threatEvent.setExtraOne(extraOne);
            threatEvent.setExtraTwo(extraTwo);
            threatEvent.setPackageName(packgeName);
            threatEvents.add(threatEvent);
        }
        cursor.close();
        db.close();
        return threatEvents;
    }

    /**
     * Matches the stored row by event id only. The other fields are overwritten from the given
     * event, and the row is flagged deleted. If no row has this id, the update affects nothing.
     * Afterwards only getAllEvents(true) returns the event.
     */
    public void markDeleted(ThreatEvent event) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The reported column is never put into these values, so the row keeps its stored reported
        // flag.
        ContentValues insertValues = new ContentValues();

        insertValues.put(dbHelper.KEY_EVENT_ID, event.getId());
        insertValues.put(dbHelper.KEY_EVENT_TYPE, event.getType().ordinal());
        insertValues.put(dbHelper.KEY_EVENT_NAME, event.getName());
        insertValues.put(dbHelper.KEY_EVENT_PACKAGE_NAME, event.getPackageName());
        insertValues.put(dbHelper.KEY_EVENT_TIMESTAMP, event.getTimestamp());
        insertValues.put(dbHelper.KEY_EVENT_EXTRA_ONE, event.getExtraOne());
        insertValues.put(dbHelper.KEY_EVENT_EXTRA_TWO, event.getExtraTwo());
        // The location is overwritten only when the event has one; otherwise the stored location
        // stays.
        if(event.hasLocation())
            insertValues.put(dbHelper.KEY_EVENT_LOCATION, ThreatEvent.formatLocation(event.getLongitude(), event.getLatitude()));

        // Flag the row as deleted; it stays for getAllEvents(true)
        insertValues.put(dbHelper.KEY_EVENT_DELETED, 1);
        String[] selectionArgs = {String.valueOf(event.getId())};
        // Compares event_id with =, unlike the LIKE used in markReported.
        String selection = dbHelper.KEY_EVENT_ID + " = ?";
        // The count that update returns is not checked, so an unknown id passes without any sign.
        db.update(dbHelper.EVENT_TABLE_NAME, insertValues, selection, selectionArgs);
        db.close();
    }

    /**
     * Closes the helper's open database; a later call on this instance reopens it through the
     * helper.
     */
    public void close() {
        dbHelper.close();
    }
}
