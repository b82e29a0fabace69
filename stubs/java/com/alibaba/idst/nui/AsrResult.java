/*
 * Stand-in for the Alibaba speech recognition engine (com.alibaba.idst.nui), a native library that cannot
 * load on this host; it recognises nothing.
 */
package com.alibaba.idst.nui;

public class AsrResult {
    /** The recogniser's JSON answer ({"payload":{"result":...}}), empty when nothing was heard. */
    public String asrResult;

    public AsrResult(String asrResult) {
        this.asrResult = asrResult;
    }
}
