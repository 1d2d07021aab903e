// Stand-in for NetworkBench's com.networkbench.agent.impl.background.NBSApplicationStateMonitor
// (performance monitoring): records nothing.
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
	private static final NBSApplicationStateMonitor instance = new NBSApplicationStateMonitor();

	public static NBSApplicationStateMonitor getInstance() {
		return instance;
	}

	public void activityStarted() {
	}

	public void activityStopped() {
	}
}
