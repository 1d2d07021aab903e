/*
 * Runnable that asks the given NewsFragment to request news when run.
 */
package com.hs.tutu_android.drawer;

class EmptyStateRunnable
  implements Runnable
{
  final NewsFragment fragment;

  EmptyStateRunnable(NewsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    this.fragment.requestNews();
  }
}
