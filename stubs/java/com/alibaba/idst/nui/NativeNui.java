/*
 * Stand-in for the Alibaba speech recognition engine (com.alibaba.idst.nui), a native library that cannot
 * load on this host; it recognises nothing.
 * The engine's life cycle is kept: initialize/setParams/startDialog/stopDialog/release answer 0 (success);
 * a dialog opens the audio, stopping it pauses the audio and ends the dialog with an empty result and the
 * end-of-dialog event; release closes the audio. Calls out of order answer an error code.
 */
package com.alibaba.idst.nui;

public class NativeNui {
    private static final int ERROR_STATE = 240001;
    private INativeNuiCallback callback;
    private boolean inDialog;

    public int initialize(INativeNuiCallback callback, String parameters, Constants.LogLevel level, boolean saveLog) {
        if (callback == null) {
            return ERROR_STATE;
        }
        this.callback = callback;
        return 0;
    }

    public int setParams(String params) {
        return callback == null ? ERROR_STATE : 0;
    }

    public int startDialog(Constants.VadMode vadMode, String dialogParams) {
        if (callback == null || inDialog) {
            return ERROR_STATE;
        }
        inDialog = true;
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        return 0;
    }

    public int stopDialog() {
        if (callback == null || !inDialog) {
            return ERROR_STATE;
        }
        inDialog = false;
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_PAUSE);
        callback.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_RESULT, 0, 0, null, new AsrResult(""));
        callback.onNuiEventCallback(Constants.NuiEvent.EVENT_DIALOG_END, 0, 0, null, new AsrResult(""));
        return 0;
    }

    public int release() {
        if (callback == null) {
            return ERROR_STATE;
        }
        INativeNuiCallback cb = callback;
        callback = null;
        inDialog = false;
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        return 0;
    }
}
