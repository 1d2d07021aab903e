/*
 * Reads a user-score reply and opens one of three screens on host.activity: LateSignActivity,
 * SignActivity or ScoreActivity. Each gets the score total, and ScoreActivity also gets today's
 * score and share score as extras. The score object is JSON text nested twice, each level under
 * the key getUserScore.
 */
package com.hs.tutu_android.drawer;

import android.content.Intent;

import com.hs.tutu_android.LateSignActivity;
import com.hs.tutu_android.R;
import com.hs.tutu_android.ScoreActivity;
import com.hs.tutu_android.SignActivity;
import com.hs.tutu_android.app.AppSettings;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

class SignRedirectTask implements Runnable {
	final LeftDrawerFragment host;
	private final JSONObject response;

	SignRedirectTask(LeftDrawerFragment host, JSONObject response) {
		this.host = host;
		this.response = response;
	}

	@Override
	public void run() {
		String replyText = response.optString("getUserScore");
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(replyText);
			// getInt throws when code is missing or not a number, and that skips every redirect.
			json.getInt("code");
			String scoreText = json.optString("getUserScore");
			json = NBSJSONObjectInstrumentation.init(scoreText);
			// optInt gives 0 for missing fields, so a reply without them opens SignActivity.
			int yesterday = json.optInt("yesterday");
			int today = json.optInt("today");
			int times = json.optInt("times");
			int scoreTotals = json.optInt("sum_score");
			int score_share = json.optInt("today_share");
			// For example, yesterday 0, today 0 and times 3 opens LateSignActivity; yesterday 2
			// and today 0 opens SignActivity; today 5 opens ScoreActivity.
			if (yesterday == 0 && times > 0 && today == 0) {//连续登录中断
				Intent i = new Intent(host.activity,LateSignActivity.class);
				i.putExtra(AppSettings.scoreTag, scoreTotals);
				host.activity.startActivity(i);
				host.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else if (today == 0){//今日还没有签到
				Intent i = new Intent(host.activity,SignActivity.class);
				i.putExtra(AppSettings.scoreTag, scoreTotals);
				host.activity.startActivity(i);
				host.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {//今日已签到
				Intent i = new Intent(host.activity,ScoreActivity.class);
				i.putExtra(AppSettings.signTag, today);
				i.putExtra(AppSettings.scoreTag, scoreTotals);
				i.putExtra(AppSettings.todayShareTag, score_share);
				host.activity.startActivity(i);
				host.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
