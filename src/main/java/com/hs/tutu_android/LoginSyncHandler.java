/*
 * Handles the server reply to a sync after login. On a successful reply it reconciles the current
 * user's local favorite and subscription rows in the activity's xUtils database, matched by muid
 * equal to AppSettings.userId. Rows flagged 1 are reset to flag 0, and subscription rows flagged 2
 * are deleted. AppSettings.commentCount is adjusted during the same pass. A failure goes only to
 * the superclass. An exception during the pass is printed and swallowed, so rows handled before it
 * keep their changes.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 同步成功后重置本地收藏和订阅的标记
 */
class LoginSyncHandler extends JsonHttpResponseHandler {
    final RealLoginActivity activity;

    LoginSyncHandler(RealLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        super.onFailure(statusCode, headers, throwable, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (JsonUtils.isSuccess(response)) {
                JSONObject data = response.optJSONObject("data");
                LogUtils.d("@@@" + data);
                // All three queries run before any row changes, so the updates and deletes below
                // cannot change which rows each loop sees.
                List<StoreEntity> stores = this.activity.dbUtils.findAll(Selector.from(StoreEntity.class).where("flag", "=", 1).and("muid", "=", AppSettings.userId));
                List<SubscribeBean> subscribes = this.activity.dbUtils.findAll(Selector.from(SubscribeBean.class).where("flag", "=", 1).and("muid", "=", AppSettings.userId));
                List<SubscribeBean> removedSubscribes = this.activity.dbUtils.findAll(Selector.from(SubscribeBean.class).where("flag", "=", 2).and("muid", "=", AppSettings.userId));
                int i;
                if ((stores != null) && (stores.size() > 0)) {
                    for (i = 0; i < stores.size(); i++) {
                        StoreEntity en = stores.get(i);
                        en.setFlag(0);
                        // Only the flag column is written, leaving the row's other columns
                        // untouched.
                        this.activity.dbUtils.update(en, new String[]{"flag"});
                    }
                }
                if ((subscribes != null) && (subscribes.size() > 0)) {
                    for (i = 0; i < subscribes.size(); i++) {
                        SubscribeBean sb = subscribes.get(i);
                        sb.setFlag(0);
                        this.activity.dbUtils.update(sb, new String[]{"flag"});
                    }
                    // The count goes up once per reply that had flagged subscriptions, not once
                    // per row, and a negative count is left unchanged.
                    if (AppSettings.commentCount >= 0) {
                        AppSettings.commentCount += 1;
                    }
                }
                if ((removedSubscribes != null) && (removedSubscribes.size() > 0)) {
                    for (i = 0; i < removedSubscribes.size(); i++) {
                        SubscribeBean sb = removedSubscribes.get(i);
                        this.activity.dbUtils.delete(sb);
                    }
                    // The count drops to 0 only when removals happened and no flag-1 subscriptions
                    // existed. For example, 0 flagged and 3 removed gives 0, while 2 flagged and 3
                    // removed keeps the earlier increment.
                    if ((subscribes == null) || (subscribes.size() == 0)) {
                        AppSettings.commentCount = 0;
                    }
                }
                if ((data != null) && (data.length() == 0)) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
