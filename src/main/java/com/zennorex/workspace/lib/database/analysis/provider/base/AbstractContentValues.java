package com.zennorex.workspace.lib.database.analysis.provider.base;

import android.content.ContentValues;

/**
 * Column values of one row, filled by the subclasses' setters.
 */
public abstract class AbstractContentValues {
    protected final ContentValues contentValues = new ContentValues();

    public ContentValues getValues() {
        return contentValues;
    }
}
