/*
 * Pairs one toolbar item's ten string fields with the Fragment that shows it. The constructor
 * takes the strings in the same order as the bottombar fields, all positional Strings, so swapped
 * arguments still compile. Only name, web_app_id and the fragment have getters.
 */
package com.dorsanix.client.component.bean;

import androidx.fragment.app.Fragment;

/**
 * 底部工具栏一项(与ToolBarBean的bottombar字段相同)和它的页面
 */
public class ToolBarBeanMy {
    private String id;
    private String form_id;
    private String name;
    private String type;
    private String web_app_id;
    private String url_path;
    private String icon;
    private String icon_hover;
    private String align;
    private String toolbar_type;
    /**
     * Not a constructor argument; null until setFragment attaches one.
     */
    private Fragment fragment;

    public ToolBarBeanMy(String id, String form_id, String name, String type, String web_app_id,
                         String url_path, String icon, String icon_hover, String align, String toolbar_type) {
        this.id = id;
        this.form_id = form_id;
        this.name = name;
        this.type = type;
        this.web_app_id = web_app_id;
        this.url_path = url_path;
        this.icon = icon;
        this.icon_hover = icon_hover;
        this.align = align;
        this.toolbar_type = toolbar_type;
    }

    public String getName() {
        return name;
    }

    public String getWeb_app_id() {
        return web_app_id;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
