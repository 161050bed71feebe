/*
 * Callbacks ThreatsLoader uses to report load start and finish, a changed trust score, and
 * installed apps with pending analysis, or null.
 */
package com.zennorex.active.shield;

import com.zennorex.workspace.lib.appmodel.App;

import java.util.List;

public interface ThreatsLoaderListener {
    void onLoadStarted();
    void onLoadFinished();
    void onRiskChanged(float risk);

    void onAppsLoaded(List<App> apps);
}
