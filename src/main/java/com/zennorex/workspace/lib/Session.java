/*
 * Process-wide singleton that holds a foreground package name; getInstance returns null until init
 * has run.
 */
package com.zennorex.workspace.lib;

/**
 * Client session management
 */
public class Session {

	private static Session instance;
	private String foregroundPackage;
	private static String baseUrl;

	/**
	 * Only the first call creates the instance and stores the URL; later calls return that
	 * instance and ignore their url.
	 */
	public static Session init(String url) {
		if (instance == null) {
			instance = new Session();
			baseUrl = url;
		}
		return instance;
	}

	public static Session getInstance() {
		return instance;
	}

	public void setForegroundPackage(String foregroundPackage) {
		this.foregroundPackage = foregroundPackage;
	}

	public String getForegroundPackage() {
		return foregroundPackage;
	}
	
}
