/*
 * Runnable that shows the response handler's fragment empty-subscription view when run.
 */
package com.hs.tutu_android.drawer;

class ResponseEmptyRunnable
  implements Runnable
{
  final SubscribeResponseHandler handler;

  ResponseEmptyRunnable(SubscribeResponseHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public void run()
  {
    this.handler.fragment.showEmptyView();
  }
}
