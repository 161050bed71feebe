/*
 * Press time is measured with SystemClock.uptimeMillis from ACTION_DOWN to ACTION_UP. Every event,
 * timed or not, is still passed to FrameLayout's own dispatch, so children handle touches as
 * usual.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/*
 * Frame layout that notifies the listener when a touch lasts longer than 200 ms
 */
public class TouchableWrapper extends FrameLayout {
    /**
     * Uptime in milliseconds of the last ACTION_DOWN, or 0 before any press.
     */
    private long downTime = 0;
    private Refreshable refreshable;

    public TouchableWrapper(Context context, Refreshable refreshable) {
        super(context);
        this.refreshable = refreshable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long now = SystemClock.uptimeMillis();
                // For example, a down at 1000 ms and an up at 1250 ms differ by 250 and trigger
                // refresh, while an up at 1200 ms does not.
                if (now - downTime > 200) {
                    refreshable.refresh();
                }
                break;
        }
        // refresh() does not consume the event, and the superclass decides the return value.
        return super.dispatchTouchEvent(event);
    }
}
