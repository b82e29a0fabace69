/*
 * Holds only a listener interface for a chosen side-bar entry and for a focus change by position.
 */
package com.dorsanix.client.component.adapter;

import com.dorsanix.client.component.bean.ToolBarBean;

/**
 * 侧边栏菜单项的监听（主界面实现）
 */
public class MainDrawerAdapter {

    public interface OnMusicLibraryListener {
        void onTabSelected(ToolBarBean.ServiceResultBean.SiderbarsBean sideBar);

        void onFocusSelected(int position);
    }
}
