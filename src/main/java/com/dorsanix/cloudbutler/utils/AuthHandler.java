/*
 * Counts a verification-code button down once a second on the main thread. Message 0 resets the
 * count to 60 and starts a chain of delayed tick messages. Each tick disables the view, shows the
 * remaining seconds and schedules the next tick. When the count reaches zero, the view is
 * re-enabled with the text and colors captured at construction.
 */
package com.dorsanix.cloudbutler.utils;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 获取验证码按钮的倒计时：收到消息0后按钮不可点并显示剩余秒数，结束后恢复原文字和颜色
 */
public class AuthHandler extends Handler {

    private static final int COUNT_SECONDS = 60;
    private static final int MSG_START = 0;
    private static final int MSG_TICK = 1;

    private final WeakReference<TextView> textViewRef;
    private final CharSequence originalText;
    private final ColorStateList originalColor;
    private int count;

    public AuthHandler(TextView textView) {
        super(Looper.getMainLooper());
        textViewRef = new WeakReference<>(textView);
        originalText = textView.getText();
        originalColor = textView.getTextColors();
    }

    @Override
    public void handleMessage(Message msg) {
        TextView textView = textViewRef.get();
        if (textView == null) {
            return;
        }
        if (msg.what == MSG_START) {
            // Drops any pending tick so that a restart in mid-countdown leaves one chain running,
            // not two.
            removeMessages(MSG_TICK);
            count = COUNT_SECONDS;
        }
        // Start shows 60s, the next 59 ticks show 59s down to 1s, and the tick after that restores
        // the button.
        if (count > 0) {
            textView.setEnabled(false);
            textView.setText(count + "s");
            count--;
            sendEmptyMessageDelayed(MSG_TICK, 1000);
        } else {
            textView.setEnabled(true);
            textView.setText(originalText);
            textView.setTextColor(originalColor);
        }
    }
}
