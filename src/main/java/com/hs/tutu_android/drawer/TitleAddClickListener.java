/*
 * Click handler for the title bar's add button: starts SubscribeActivity from the fragment's
 * activity with a slide-in-right, slide-out-left transition.
 */
package com.hs.tutu_android.drawer;

import android.content.Intent;
import android.view.View;

import com.hs.tutu_android.R;
import com.hs.tutu_android.SubscribeActivity;

class TitleAddClickListener
        implements View.OnClickListener
{
    final SubscribeFragment fragment;

    TitleAddClickListener(SubscribeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        this.fragment.startActivity(new Intent(this.fragment.activity, SubscribeActivity.class));
        // Called right after startActivity so this launch uses the slide animation.
        this.fragment.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
