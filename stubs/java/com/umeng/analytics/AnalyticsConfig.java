// Stand-in for Umeng's com.umeng.analytics.AnalyticsConfig (usage analytics): records nothing.
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void setChannel(String channel) {
	}
}
