package com.zennorex.active.shield;

/**
 * AuthType defines the type of user authentication.
 * <p/>
 * AuthType could be:
 * <li>AUTHENTICATED -> authenticated</li>
 * <li>UNAUTHENTICATED -> un_authenticated</li>
 * <p/>
 */
public enum AuthType {
    AUTHENTICATED("authenticated"),
    UNAUTHENTICATED("un_authenticated");
    /**
     * The label is only set here. Persisted values use the constant names instead.
     */
    private String label;

    private AuthType(String label) {
        this.label = label;
    }
}
