/*
 * After login, reconciles the locally stored StoreEntity and SubscribeBean rows for the current
 * AppSettings.userId once a sync reply succeeds. Rows flagged 1 are reset to flag 0 and
 * SubscribeBean rows flagged 2 are deleted. AppSettings.commentCount is raised or zeroed depending
 * on which sets were found. The reply's data object is only logged, since the reconciliation uses
 * local rows alone. Any database exception aborts the remaining steps and is printed.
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

class LoginSyncResponseHandler extends JsonHttpResponseHandler {
    final LoginActivity activity;

    LoginSyncResponseHandler(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error,
                          JSONObject errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            boolean rsl = JsonUtils.isSuccess(response);
            if (rsl) {
                JSONObject json = response.optJSONObject("data");
                LogUtils.d("@@@" + json);
                // All three queries run before any update, so every list reflects the rows as they
                // were before this reconciliation.
                List<StoreEntity> storeEntities = activity.dbUtils.findAll(Selector
                        .from(StoreEntity.class).where("flag", "=", 1).and("muid", "=", AppSettings.userId));
                List<SubscribeBean> subscribeBeans = activity.dbUtils.findAll(Selector
                        .from(SubscribeBean.class).where("flag", "=", 1).and("muid", "=", AppSettings.userId));
                List<SubscribeBean> removedSubscribes = activity.dbUtils.findAll(Selector
                        .from(SubscribeBean.class).where("flag", "=", 2).and("muid", "=", AppSettings.userId));

                if (storeEntities != null && storeEntities.size() > 0) {
                    for (int h = 0; h < storeEntities.size(); h++) {
                        StoreEntity storeEntity = storeEntities.get(h);
                        storeEntity.setFlag(0);
                        // Only the flag column is written, so the row's other fields are left
                        // unchanged.
                        activity.dbUtils.update(storeEntity, "flag");
                    }
                }

                if (subscribeBeans != null && subscribeBeans.size() > 0) {  //同步订阅
                    for (int i = 0; i < subscribeBeans.size(); i++) {
                        SubscribeBean subscribeBean = subscribeBeans.get(i);
                        subscribeBean.setFlag(0);
                        activity.dbUtils.update(subscribeBean, "flag");
                    }
                    // Incremented once per sync, however many subscriptions were reset. For
                    // example, with three flag-1 subscriptions a count of 4 becomes 5. A negative
                    // count is left as it is.
                    if (AppSettings.commentCount >= 0) {
                        AppSettings.commentCount++;
                    }
                }

                if (removedSubscribes != null && removedSubscribes.size() > 0) {  //取消订阅
                    for (int j = 0; j < removedSubscribes.size(); j++) {
                        SubscribeBean removedSubscribe = removedSubscribes.get(j);
                        activity.dbUtils.delete(removedSubscribe);
                    }
                    // The count is zeroed only when removals happened and no flag-1 subscriptions
                    // existed. When both exist, the increment above stands.
                    if (subscribeBeans == null || subscribeBeans.size() == 0) {
                        AppSettings.commentCount = 0;
                    }
                }

                if (json != null && json.length() == 0) { //无信息
                    //do nothing
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
