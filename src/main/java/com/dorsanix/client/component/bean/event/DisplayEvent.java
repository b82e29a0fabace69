/*
 * Carries the display word unchanged, so "visisable" must be matched exactly as spelt.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 显示/隐藏工具栏: "hidden", "visisable" or "show"
 */
public class DisplayEvent {
    private final String disPlay;

    public DisplayEvent(String disPlay) {
        this.disPlay = disPlay;
    }

    public String getDisPlay() {
        return disPlay;
    }
}
