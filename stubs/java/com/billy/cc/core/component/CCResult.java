/*
 * Stand-in for the CC component bus (com.billy.cc:cc): the result a component sends for a call.
 */
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only a success flag, an error message and data, without the result code that the library's
 * CCResult also carries.
 */
public class CCResult {
    private final boolean success;
    private final String errorMessage;
    private final Map<String, Object> dataMap = new HashMap<>();

    private CCResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(true, null);
    }

    public static CCResult success(String key, Object value) {
        CCResult result = success();
        result.dataMap.put(key, value);
        return result;
    }

    public static CCResult error(String message) {
        return new CCResult(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    @Override
    public String toString() {
        return success ? "CCResult{success " + dataMap + "}" : "CCResult{error " + errorMessage + "}";
    }
}
