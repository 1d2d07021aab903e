// Stand-in for the Piwik Android SDK's org.piwik.sdk.Piwik (usage analytics): makes trackers that
// record nothing.
package org.piwik.sdk;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

public class Piwik {
	private static final Piwik instance = new Piwik();

	public static Piwik getInstance(Context context) {
		return instance;
	}

	/** Throws MalformedURLException for a tracker URL that is not one. */
	public Tracker newTracker(String trackerUrl, int siteId) throws MalformedURLException {
		new URL(trackerUrl);
		return new Tracker();
	}
}
