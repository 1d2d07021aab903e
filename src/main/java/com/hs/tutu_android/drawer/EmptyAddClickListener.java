/*
 * Click handler for the empty view's add prompt: starts SubscribeActivity from the fragment with a
 * slide-in-right, slide-out-left transition.
 */
package com.hs.tutu_android.drawer;

import android.content.Intent;
import android.view.View;

import com.hs.tutu_android.R;
import com.hs.tutu_android.SubscribeActivity;

class EmptyAddClickListener
        implements View.OnClickListener
{
    final SubscribeFragment fragment;

    EmptyAddClickListener(SubscribeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        this.fragment.startActivity(new Intent(this.fragment.activity, SubscribeActivity.class));
        // Placed right after startActivity so the custom transition applies to this launch.
        this.fragment.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
