package com.zennorex.active.shield;

/**
 * Implemented by the activity hosting the threat map fragment
 *
 */

public interface TouchStateListener {

    /**
     * Called by the threat map fragment to switch the touch state on or off
     * @param state the new state
     */
    void setTouchActive(boolean state);
}
