package com.dorsanix.client.component.exception;

/**
 * 请求失败: the text a model hands to its view's failure callback.
 */
public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
