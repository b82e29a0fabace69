/*
 * Wraps each request parameter in a JSON envelope of a shared header plus a body, sends it as a
 * single form field, and parses the response envelope back into a Body whose content is a JSON
 * string. The singleton holds the header and body templates: each serializeParam stamps the
 * current time on the shared header and sets the parameter on the result of standardBody.clone().
 * deserializeRequestBody never throws; any parse failure returns a Body with a fixed error code
 * and message.
 */
package com.dorsanix.client.component.utils.print.http.zhiyihealth;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorsanix.client.component.utils.print.http.protocol.IProtocol;
import com.dorsanix.client.component.utils.print.http.zhiyihealth.been.Body;
import com.dorsanix.client.component.utils.print.http.zhiyihealth.been.Header;
import com.dorsanix.client.component.utils.print.http.zhiyihealth.been.HttpTemplate;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Description：网络请求{@link Body}协议接口实现
 *
 * @see IProtocol
 */

public class BodyProtocolImpl implements IProtocol<RequestBody, Body<String>> {
    private final static String KEY_NAME = "detail";
    private final static Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private volatile static BodyProtocolImpl BODY_PROTOCOL;

    /**
     * Shared by every request. Replacing it through setStandardHeader affects all later calls.
     */
    private Header standardHeader;
    private Body standardBody;

    public static BodyProtocolImpl instance() {
        if (null == BODY_PROTOCOL) {
            synchronized (BodyProtocolImpl.class) {
                if (null == BODY_PROTOCOL) {
                    BODY_PROTOCOL = new BodyProtocolImpl();
                }
            }
        }
        return BODY_PROTOCOL;
    }

    /**
     * Default templates: empty strings, time 0, and placeholder objects for content and param.
     */
    private BodyProtocolImpl() {
        standardHeader = new Header();
        standardHeader.setV("");
        standardHeader.setType("");
        standardHeader.setImei("");
        standardHeader.setDoctorMainId("");
        standardHeader.setClinicId("");
        standardHeader.setCurrentTime(0L);

        standardBody = new Body();
        standardBody.setContent(new Object());
        standardBody.setParam(new Object());
        standardBody.setCode("");
        standardBody.setSynCode("");
    }

    public void setStandardHeader(Header standardHeader) {
        this.standardHeader = standardHeader;
    }

    public Header getStandardHeader() {
        return standardHeader;
    }

    @Override
    public RequestBody serializeParam(Object param) {
        HttpTemplate template = new HttpTemplate();
        // The time is written onto the shared header object itself, so every request reuses and
        // restamps that one instance.
        standardHeader.setCurrentTime(System.currentTimeMillis());
        template.setHeader(standardHeader);
        Body body = standardBody.clone();
        body.setParam(param);
        template.setBody(body);
        String json = GSON.toJson(template);
        Log.e(BodyProtocolImpl.class.getSimpleName(), "request : body" + json);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The whole envelope goes in one field named "detail", which FormBody form-encodes.
        formBuilder.add(KEY_NAME, json);
        return formBuilder.build();
    }

    @Override
    public Body<String> deserializeRequestBody(String responseBody) {
        Body<String> body = new Body<>();
        try {
            // A null or empty response makes fromJson return null, and a missing body field leaves
            // responseBean null. Both cause a NullPointerException that the catch below turns into
            // the fallback body.
            HttpTemplate template = GSON.fromJson(responseBody, HttpTemplate.class);
            Body responseBean = template.getBody();
            body.setSynCode(responseBean.getSynCode());
            body.setCode(responseBean.getCode());
            body.setParam(responseBean.getParam());
            //由于需要解析的地方都是String字段，而content可能是一个JSON对象，所以需要单独转化一下
            body.setContent(GSON.toJson(responseBean.getContent()));
        } catch (Exception e) {
            //body解析错误，手动设置消息内容
            e.printStackTrace();
            Log.e(BodyProtocolImpl.class.getSimpleName(), "==================S==================");
            Log.e(BodyProtocolImpl.class.getSimpleName(), "bodyString : " + responseBody);
            Log.e(BodyProtocolImpl.class.getSimpleName(), "====================================");
            // Callers get a normal Body with this code and a user-facing retry message instead of
            // an exception.
            body.setCode("010101010101");
            body.setContent("连接服务器失败，请重新加载!");
        }
        return body;
    }
}
