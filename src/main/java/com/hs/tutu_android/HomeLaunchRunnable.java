/*
 * Runs the splash exit for HomeActivity once its delay elapses, choosing the next screen from the
 * push extra, the login status and the first-launch flag. Nothing happens if splashDone is already
 * set, because the ad click in BootImageClickListener has then taken over navigation.
 */
package com.hs.tutu_android;

import android.content.Intent;

import com.hs.tutu_android.bean.NewsEntity;

class HomeLaunchRunnable implements Runnable {
    final HomeActivity activity;

    HomeLaunchRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.splashDone) {  //开屏广告未触发跳转时
            Intent intent = new Intent();// 创建Intent对象
            // A "news" push extra opens DetailsActivity with a NewsEntity instead of the normal
            // flow. This branch does not finish the splash activity.
            if ("news".equals(activity.pushExtra)) {
                Intent newsIntent = new Intent(activity, DetailsActivity.class);
                NewsEntity pushEntity = new NewsEntity();
                pushEntity.setNewsUrl("http://www.baidu.com");
                newsIntent.putExtra("news", pushEntity);
                //在新的任务栈中启动，并清除目标Activity之上的其他Activity
                newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(newsIntent);
            } else {
                // Logged-in users go straight to MainActivity. Others see NavigationActivity on
                // first launch and MainActivity otherwise. Either way the splash then finishes.
                boolean loginStatus = activity.loginPrefs.getBoolean("loginStatus", false);
                if (loginStatus == true) {
                    intent.setClass(activity, MainActivity.class);// 创建一个要跳转到的Activity
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    if (activity.isFirstIn) {
                        intent.setClass(activity, NavigationActivity.class);// 创建一个要跳转到的Activity
                    } else {
                        intent.setClass(activity, MainActivity.class);// 创建一个要跳转到的Activity
                    }
                    activity.startActivity(intent);
                    // Only the not-logged-in paths apply the slide transition. The logged-in path
                    // uses the default animation.
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_left_out);
                    activity.finish();
                }
            }
        }
    }
}
