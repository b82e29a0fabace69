/*
 * URL-encodes text as UTF-8 and maps null to "".
 */
package com.dorsanix.client.component.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码
 */
public class UrlUtil {

    private UrlUtil() {
    }

    public static String getURLEncoderString(String text) {
        if (text == null) {
            return "";
        }
        try {
            // This is form encoding: a space becomes + rather than %20, and "a&b" becomes "a%26b".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
