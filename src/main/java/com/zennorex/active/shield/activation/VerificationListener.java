/*
 * Receives whether the email sign-in request succeeded.
 */
package com.zennorex.active.shield.activation;

public interface VerificationListener {
    public void onVerificationResult(boolean verified);
}
