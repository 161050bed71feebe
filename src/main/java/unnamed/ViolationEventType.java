/*
 * Event kinds for violation reports. Each constant's wire name equals its identifier and is what
 * ViolationReporter sends as violation_type.
 */
package unnamed;

public enum ViolationEventType {
	WR2AppViolationEvent("WR2AppViolationEvent"),
	WR2NetworkViolationEvent("WR2NetworkViolationEvent"),
	WR2TooFrequentViolationsEvent("WR2TooFrequentViolationsEvent"),
	WR2MaliciousAppDetectedEvent("WR2MaliciousAppDetectedEvent"),
	WR2JailbreakEvent("WR2JailbreakEvent"),
	WR2Event("WR2Event");

	private String eventName;
	private ViolationEventType(String eventName) {
		this.eventName = eventName;
	}
	public String getEventName() {
		return eventName;
	}
}
