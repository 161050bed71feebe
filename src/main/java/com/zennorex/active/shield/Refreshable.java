package com.zennorex.active.shield;

/**
 * A view of data that can be loaded again.
 */
public interface Refreshable {
    void refresh();
}
