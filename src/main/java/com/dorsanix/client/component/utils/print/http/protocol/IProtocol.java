package com.dorsanix.client.component.utils.print.http.protocol;

/**
 * Description：网络请求协议: turns a request parameter into REQ and a response text into RES
 */
public interface IProtocol<REQ, RES> {
    REQ serializeParam(Object param);

    RES deserializeRequestBody(String responseBody);
}
