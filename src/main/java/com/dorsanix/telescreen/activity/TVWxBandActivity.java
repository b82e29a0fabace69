/*
 * Reuses all of WxBandActivity's behaviour and only swaps in the activity_tv_wx_band layout.
 */
package com.dorsanix.telescreen.activity;

import com.dorsanix.telescreen.R;
import com.dorsanix.union.activity.WxBandActivity;

public class TVWxBandActivity extends WxBandActivity {

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.activity_tv_wx_band;
    }
}
