/*
 * Stand-in for the Alibaba speech recognition engine (com.alibaba.idst.nui), a native library that cannot
 * load on this host; it recognises nothing.
 */
package com.alibaba.idst.nui;

public class Constants {
    public enum LogLevel { LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR }

    public enum VadMode { TYPE_P2T, TYPE_VAD }

    public enum NuiEvent { EVENT_ASR_PARTIAL_RESULT, EVENT_ASR_RESULT, EVENT_ASR_ERROR, EVENT_DIALOG_END }

    public enum AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }

    public enum NuiVprEvent { EVENT_VPR_REGISTER_DONE }
}
