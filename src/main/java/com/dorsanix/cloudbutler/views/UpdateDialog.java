/*
 * A plain Dialog on the given context, with no content or behavior of its own.
 */
package com.dorsanix.cloudbutler.views;

import android.app.Dialog;
import android.content.Context;

/**
 * 云管家的更新提示框（只以类型和 dismiss 被使用）
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context) {
        super(context);
    }
}
