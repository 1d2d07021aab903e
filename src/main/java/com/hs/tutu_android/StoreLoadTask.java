/*
 * Loads the next page of local favorites through loadStoresPage; database errors are printed and
 * swallowed.
 */
package com.hs.tutu_android;

import com.lidroid.xutils.exception.DbException;

//收藏本地加载分页
class StoreLoadTask implements Runnable {
    final StoreActivity activity;

    StoreLoadTask(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The post-increment passes the current pageIndex and then advances it. For example,
            // pageIndex 2 loads page 2 and leaves 3 for the next run.
            activity.loadStoresPage(this.activity.pageIndex++);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
