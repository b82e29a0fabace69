/*
 * Stand-in for the JiGuang carrier one-tap sign-in SDK (cn.jiguang.verifysdk), which needs the carrier network.
 * An agreement shown on the auth page.
 */
package cn.jiguang.verifysdk.api;

public class PrivacyBean {
    public final String name;
    public final String url;
    public final String separator;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
    }
}
