/*
 * Four risk grades whose ordinals run from UNKNOWN at 0 to HIGH at 3.
 */
package unnamed;

public enum RiskLevel {
    UNKNOWN,
    LOW,
    MEDIUM,
    HIGH,
}
