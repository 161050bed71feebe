package com.zennorex.workspace.lib.database.analysis.provider.base;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Reads columns of the wrapped cursor's current row by name.
 */
public abstract class AbstractCursor extends CursorWrapper {
    public AbstractCursor(Cursor cursor) {
        super(cursor);
    }

    public String getStringOrNull(String column) {
        int index = getColumnIndexOrThrow(column);
        return isNull(index) ? null : getString(index);
    }

    public Long getLongOrNull(String column) {
        int index = getColumnIndexOrThrow(column);
        return isNull(index) ? null : getLong(index);
    }
}
