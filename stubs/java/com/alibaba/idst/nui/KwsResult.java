/*
 * Stand-in for the Alibaba speech recognition engine (com.alibaba.idst.nui), a native library that cannot
 * load on this host; it recognises nothing.
 */
package com.alibaba.idst.nui;

public class KwsResult {
    public String kws;
}
