/*
 * Holds one server verdict for one APK digest, together with the checker that created it.
 */
package com.zennorex.active.shield.protect;

public class HashScanResult {

    public int positive;
    public int total;
    public String sha256;
    public String packageName;
    final HashReportChecker checker;

    public HashScanResult(HashReportChecker checker) {
        this.checker = checker;
    }
}
