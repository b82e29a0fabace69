/*
 * Stand-in for the JiGuang carrier one-tap sign-in SDK (cn.jiguang.verifysdk), which needs the carrier network.
 */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T content);
}
