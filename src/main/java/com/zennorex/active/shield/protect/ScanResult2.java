package com.zennorex.active.shield.protect;

/**
 * Holds one entry of the hash report; both counts are 0 for "error".
 */
public class ScanResult2 {

    public int positive;
    public int total;
    public String sha256;
    public String packageName;
    final HashReportChecker checker;

    public ScanResult2(HashReportChecker checker) {
        this.checker = checker;
    }
}
