package com.zennorex.workspace.lib.database.analysis.provider.base;

import java.util.ArrayList;

/**
 * A where clause with its arguments, built from the subclasses' where* calls (joined with AND).
 * An enum value is matched as its ordinal, the way the content values store it.
 */
public abstract class AbstractSelection<T extends AbstractSelection<?>> {
    private final StringBuilder selection = new StringBuilder();
    private final ArrayList<String> selectionArgs = new ArrayList<String>();

    protected void addEquals(String column, Object[] value) {
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append(column);
        if (value == null) {
            selection.append(" IS NULL");
        } else if (value.length == 1) {
            if (value[0] == null) {
                selection.append(" IS NULL");
            } else {
                selection.append("=?");
                selectionArgs.add(toArg(value[0]));
            }
        } else {
            selection.append(" IN (");
            for (int i = 0; i < value.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
                selectionArgs.add(toArg(value[i]));
            }
            selection.append(")");
        }
    }

    private static String toArg(Object value) {
        if (value instanceof Enum) {
            return String.valueOf(((Enum<?>) value).ordinal());
        }
        return String.valueOf(value);
    }

    public String getSelection() {
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
