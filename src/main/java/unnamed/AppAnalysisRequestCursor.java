/*
 * Gives typed read access to request rows from a query cursor. _id and app_id are required, so
 * their getters throw NullPointerException on a null column, while the package name and timestamp
 * come back as null. The DAO moves the cursor to a row before wrapping it.
 */
package unnamed;

import android.database.Cursor;

import com.zennorex.workspace.lib.database.analysis.provider.base.AbstractCursor;

public class AppAnalysisRequestCursor extends AbstractCursor implements AppAnalysisRequestRecord {
    public AppAnalysisRequestCursor(Cursor cursor) {
        super(cursor);
    }

    public long getId() {
        Long res = getLongOrNull(AppAnalysisRequestColumns._ID);
        if (res == null) {
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }

    @Override
    public String getAppId() {
        String res = getStringOrNull("app_id");
        if (res == null) {
            throw new NullPointerException("The value of 'app_id' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }

    @Override
    public String getPackageName() {
        return getStringOrNull("package_name");
    }
    
    public Long getRequestedTimestamp() {
        return getLongOrNull("requested_timestamp");
    }

}
