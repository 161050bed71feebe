package com.zennorex.workspace.lib.intercept;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only calls through to Activity and sets no layout of its own.
 */
public class RunningSettingsActivity extends Activity    {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
