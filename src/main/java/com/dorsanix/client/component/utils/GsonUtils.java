/*
 * Shares one Gson built with HTML escaping off, so characters such as <, > and = appear literally
 * in the JSON.
 */
package com.dorsanix.client.component.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 共用的Gson
 */
public class GsonUtils {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private GsonUtils() {
    }

    public static Gson getInstance() {
        return GSON;
    }
}
