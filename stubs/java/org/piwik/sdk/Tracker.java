// Stand-in for the Piwik Android SDK's org.piwik.sdk.Tracker (usage analytics): records nothing.
package org.piwik.sdk;

public class Tracker {
	public void trackEvent(String category, String action, String label, int value) {
	}
}
