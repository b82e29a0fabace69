/*
 * Immutable event carrying a single visibility flag.
 */
package com.dorsanix.union.bean;

/**
 * 更新界面显示 (EventBus)
 */
public class UpdateUI {
    public final boolean isVisible;

    public UpdateUI(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
