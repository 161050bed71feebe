/*
 * Callback the host activity implements to learn whether activation succeeded.
 */
package com.zennorex.active.shield.activation;

public interface ActivationListener {
    public void onActivated(boolean activated);
}
