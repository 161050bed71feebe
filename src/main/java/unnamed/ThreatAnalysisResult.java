/*
 * Holds the outcome of a threat level lookup: the level, report, certificate info, status text and
 * a failed flag. It also converts threat levels to and from their lowercase wire names. Instances
 * start not failed, and the other text fields stay null until they are set.
 */
package unnamed;

import com.zennorex.workspace.lib.analysis.result.AnalysisResultMarker;

public class ThreatAnalysisResult {
	private boolean failed;
	private String report;
	private String status;
	private String certInfo;
	private ThreatLevel threatLevel;

	
	private AnalysisResultMarker analysisResult = null;
	
	public ThreatAnalysisResult(ThreatLevel threatLevel){
		this.failed = false;
		this.threatLevel = threatLevel;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public ThreatLevel getThreatLevel() {
		return threatLevel;
	}

	public String getCertInfo() {
		return certInfo;
	}

	public void setCertInfo(String certInfo) {
		this.certInfo = certInfo;
	}
	
	/**
	 * Matching is case-insensitive, so "High" gives HIGH. Null or an unknown word yields UNKNOWN.
	 */
	public static ThreatLevel parseThreatLevel(String threat) {
		ThreatLevel result = ThreatLevel.UNKNOWN;
		if (threat != null) {
			if (threat.equalsIgnoreCase("low")) {
				result = ThreatLevel.LOW;
			} else if (threat.equalsIgnoreCase("medium")) {
				result = ThreatLevel.MEDIUM;
			} else if (threat.equalsIgnoreCase("high")) {
				result = ThreatLevel.HIGH;
			} else if (threat.equalsIgnoreCase("critical")) {
				result = ThreatLevel.CRITICAL;
			} else if (threat.equalsIgnoreCase("failed")) {
				result = ThreatLevel.FAILED;
			}
		}
		return result;
	}
	
	/**
	 * Works as the inverse of parseThreatLevel, in lowercase. UNKNOWN and null both give
	 * "unknown", which parses back to UNKNOWN.
	 */
	public static String threatLevelToString(ThreatLevel threatLevel) {
		String result = "unknown";
		
		if (threatLevel == ThreatLevel.LOW) {
			result = "low";
		} else if (threatLevel == ThreatLevel.MEDIUM) {
			result = "medium";
		} else if (threatLevel == ThreatLevel.HIGH) {
			result = "high";
		} else if (threatLevel == ThreatLevel.CRITICAL) {
			result = "critical";
		} else if (threatLevel == ThreatLevel.FAILED) {
			result = "failed";
		}
		
		return result;
	}
}
