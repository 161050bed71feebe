package com.lanrilor.sdk;

public class LanriLorAppPackages
{
	/**
	 * Matched case-insensitively by the broadcast receiver. The entries are in the same order as
	 * lanriLorAppLabels.
	 */
	final public static String [] lanriLorPackages = {"com.lanrilor.androidagent",
													"com.lanrilor.androidagent.connect",
													"com.lanrilor.workspace",
													"com.lanrilor.workspace.connect"};

    final public static String[] lanriLorAppLabels = {
            "Agent",
            "Agent(Connect)",
            "Workspace",
            "Workspace(Connect)"
    };

}
