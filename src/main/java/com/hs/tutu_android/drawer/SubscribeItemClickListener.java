/*
 * Opens SubscribeDetailActivity for a tapped subscription row. It passes the source id and source
 * from the shared list, plus the user's stored row for that source. It also hides the row's tip
 * text. When the stored row has a badge count above zero, it zeroes that count in the database and
 * in the list item and cancels the app's notifications.
 */
package com.hs.tutu_android.drawer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hs.tutu_android.R;
import com.hs.tutu_android.SubscribeDetailActivity;
import com.hs.tutu_android.a.SubscribeSuccessAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.SubscribeBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

class SubscribeItemClickListener
        implements AdapterView.OnItemClickListener
{
    final SubscribeFragment fragment;

    SubscribeItemClickListener(SubscribeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this.fragment.activity, SubscribeDetailActivity.class);
        // Position indexes both the shared list and the list view, so the two must keep the same
        // order.
        intent.putExtra("sysid", SubscribeFragment.subscribes.get(position).getSource_id());
        intent.putExtra("source", SubscribeFragment.subscribes.get(position).getSource());
        // The row view's tag must be the adapter's SuccessViewHolder.
        SubscribeSuccessAdapter.SuccessViewHolder holder = (SubscribeSuccessAdapter.SuccessViewHolder) view.getTag();
        Object item = this.fragment.listView.getItemAtPosition(position);
        try
        {
            SubscribeBean subscribeBean;
            if (item != null)
            {
                subscribeBean = (SubscribeBean) item;
                // Looks up the stored row for the current user and this source. It can be null;
                // then the intent carries a null subscribe extra and no badge is cleared.
                SubscribeBean newSubscribeBean = this.fragment.dbUtils.findFirst(Selector.from(SubscribeBean.class)
                        .where("muid", "=", AppSettings.userId)
                        .and("source_id", "=", subscribeBean.getSource_id()));
                intent.putExtra("subscribe", newSubscribeBean);
                holder.tipText.setVisibility(View.GONE);
                if ((newSubscribeBean != null) && (newSubscribeBean.getBadger() > 0))
                {
                    newSubscribeBean.setBadger(0);
                    subscribeBean.setBadger(0);
                    ((NotificationManager) this.fragment.activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    // Writes only the badger column; for example, a badge of 3 becomes 0 both in
                    // the stored row and in the visible item.
                    this.fragment.dbUtils.update(newSubscribeBean, new String[]{"badger"});
                }
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        // Runs even after a DbException, so the detail screen still opens with the sysid and
        // source extras.
        this.fragment.startActivity(intent);
        this.fragment.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
