package com.zennorex.workspace.lib.intercept;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import unnamed.Logger;

public class WindowChangeDetectingService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes are logged. The service takes no other action on any event.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            Logger.info("WindowChangeDetectingService", "Window Package: " + event.getPackageName());
        }
    }

    @Override
    public void onInterrupt() {

    }
}
