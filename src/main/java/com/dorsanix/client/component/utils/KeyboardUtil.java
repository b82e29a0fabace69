/*
 * Reports soft keyboard show and hide to one listener. On every layout pass of the decor view it
 * checks how much of the view lies below the visible window frame. The constructor attaches this
 * check.
 */
package com.dorsanix.client.component.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起（根据可见区域高度变化）
 */
public class KeyboardUtil {

    /** 可见区域减少超过根布局高度的1/4视为键盘弹出 */
    private static final int KEYBOARD_RATIO = 4;
    private final View rootView;
    private KeyboardChangeListener listener;
    private int keyboardHeight;

    public KeyboardUtil(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int height = rootView.getHeight() - rect.bottom;
                // For example, a 1920 px root with the visible frame ending at 1100 gives 820,
                // which is more than 480, so the keyboard counts as shown. A 100 px gap stays
                // under the quarter and counts as hidden.
                boolean shown = height > rootView.getHeight() / KEYBOARD_RATIO;
                int newHeight = shown ? height : 0;
                // Without a listener the height is still tracked, so a listener set later hears
                // only the next change. An unchanged height is never reported twice.
                if (newHeight == keyboardHeight || listener == null) {
                    keyboardHeight = newHeight;
                    return;
                }
                keyboardHeight = newHeight;
                if (shown) {
                    listener.onKeyboardShow(height);
                } else {
                    listener.onKeyboardHide();
                }
            }
        });
    }

    public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
        this.listener = listener;
    }

    public interface KeyboardChangeListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide();
    }
}
