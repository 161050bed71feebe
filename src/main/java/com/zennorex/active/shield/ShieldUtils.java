/*
 * Declares an empty final utility class with no members.
 */
package com.zennorex.active.shield;

public final class ShieldUtils {
}
