package unnamed;

/**
 * Possible app threat level.
 */
public enum ThreatLevel {
	/**
	 * FAILED and UNKNOWN come first; the rest rise from LOW to CRITICAL.
	 */
	FAILED,
	UNKNOWN,	
	LOW,
	MEDIUM,
	HIGH,
	CRITICAL
}
