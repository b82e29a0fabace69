/*
 * Stand-in for the JiGuang carrier one-tap sign-in SDK (cn.jiguang.verifysdk), which needs the carrier network.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
