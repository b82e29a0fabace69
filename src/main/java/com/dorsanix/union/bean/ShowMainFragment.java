package com.dorsanix.union.bean;

/**
 * 显示主页面 (EventBus)
 */
public class ShowMainFragment {
}
