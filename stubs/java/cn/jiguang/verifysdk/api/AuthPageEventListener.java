/*
 * Stand-in for the JiGuang carrier one-tap sign-in SDK (cn.jiguang.verifysdk), which needs the carrier network.
 * Events of the auth page: 1 = the page was opened.
 */
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
