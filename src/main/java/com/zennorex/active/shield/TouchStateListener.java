package com.zennorex.active.shield;

/**
 * Implemented by the activity hosting the threat map fragment
 *
 */

public interface TouchStateListener {

    /**
     * Called by the threat map fragment when loading threats starts or ends
     * @param loading true while threats are loading
     */
    void setLoading(boolean loading);
}
