/*
 * Carries a single final flag: true means show the dialog, false means close it.
 */
package com.dorsanix.cloudbutler.bean.event;

/**
 * 显示/关闭文件弹窗 (EventBus)
 */
public class ShowFileDialog {
    public final boolean showDialog;

    public ShowFileDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
