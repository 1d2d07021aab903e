/*
 * Lets a WebView's application cache grow past its limit by granting more space each time the
 * limit is reached.
 */
package com.hs.tutu_android;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

class AppCacheChromeClient extends WebChromeClient {
	final ChangeActivity activity;

	AppCacheChromeClient(ChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReachedMaxAppCacheSize(final long spaceNeeded, final long quota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants double the requested size and ignores the current quota, so 5 MB needed yields a
		// 10 MB quota.
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}
}
