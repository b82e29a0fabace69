/*
 * Mutable bean for a message body: code and synCode are strings, param is untyped, and content is
 * typed by T.
 */
package com.dorsanix.client.component.utils.print.http.zhiyihealth.been;

/**
 * Description：请求/返回体 {code, synCode, param, content}; clone() is a shallow copy.
 */
public class Body<T> implements Cloneable {
    private String code;
    private String synCode;
    private Object param;
    private T content;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSynCode() {
        return synCode;
    }

    public void setSynCode(String synCode) {
        this.synCode = synCode;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Body<T> clone() {
        try {
            // super.clone cannot throw here because the class implements Cloneable, so the catch
            // only wraps a case that cannot occur.
            return (Body<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
