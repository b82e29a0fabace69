/*
 * Pairs a Header with an untyped Body. The header can only be set, while the body can be both set
 * and read back.
 */
package com.dorsanix.client.component.utils.print.http.zhiyihealth.been;

/**
 * Description：请求/返回报文 {"header":{..},"body":{..}}
 */
public class HttpTemplate {
    private Header header;
    private Body body;

    public void setHeader(Header header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }
}
