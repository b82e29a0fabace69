/*
 * Runs the same reset-password flow, but getLayoutResID supplies the activity_tv_reset_pwd layout
 * instead.
 */
package com.dorsanix.telescreen.activity;

import com.dorsanix.telescreen.R;

/*******************************
 * 横屏的界面
 *
 * ******************************/
public class ResetPwdActivityForLandscape extends ResetPwdActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_tv_reset_pwd;
    }

}
