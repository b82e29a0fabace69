/*
 * Serves the app's HTTP calls and its proxy WebSocket from one in-process NanoHTTPD server, hands
 * each parsed request to Backend and wraps the result in the common envelope. An HTTP request
 * becomes a Req holding the body, form fields, query parameters and token. Backend.handle then
 * answers a value or a ready Response, or throws Fail. A proxy socket frame is replayed through
 * OkHttp as a real HTTP request to this same server, and its JSON answer goes back tagged with the
 * frame's sid.
 */
package com.dorsanix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoWSD;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for the app's backend (which can't be had): HTTP and WebSocket on 127.0.0.1, a free port, state in
 * memory ({@link Backend}). Tests and start commands call {@link #shared()} (or start()/stop()) before the
 * application starts: it sets the system property "dorsanix.server" that DorsanixCloudApplication reads.
 * Every answer is the envelope {opFlag, errorCode, error, errorMsg, serviceResult, timestamp}.
 */
public class StubServer extends NanoWSD {
    public static final String PROPERTY = "dorsanix.server";
    private static StubServer shared;

    public final Backend backend = new Backend(this);
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final OkHttpClient client = new OkHttpClient();

    public StubServer() {
        super("127.0.0.1", 0);
    }

    /** One server for the JVM (per class loader), started on first use; sets "dorsanix.server". */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = new StubServer();
            shared.start();
        }
        System.setProperty(PROPERTY, shared.url());
        return shared;
    }

    @Override
    public void start() {
        try {
            // The second argument makes the server threads daemons, so a server that is never
            // stopped does not keep the JVM alive.
            start(0, true); // no read timeout: the proxy's WebSocket stays open
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(PROPERTY, url());
    }

    /** http://127.0.0.1:port (no trailing slash) */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    protected Response serveHttp(IHTTPSession s) {
        try {
            Req r = new Req(s);
            Object out = backend.handle(r);
            if (out instanceof Response) {
                return (Response) out;
            }
            return json(ok(out));
        } catch (Fail f) {
            return json(f.envelope());
        } catch (Exception e) {
            // Any other exception becomes error code SER500, with the exception's text as the
            // message.
            return json(new Fail("SER500", String.valueOf(e)).envelope());
        }
    }

    static Response json(JSONObject o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json;charset=utf-8", o.toJSONString());
    }

    static Response bytes(String mime, byte[] data) {
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(data), data.length);
    }

    static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
    }

    static JSONObject ok(Object serviceResult) {
        JSONObject o = new JSONObject(true);
        o.put("opFlag", true);
        o.put("errorCode", "200");
        o.put("error", "");
        o.put("errorMsg", "");
        o.put("serviceResult", serviceResult);
        if (serviceResult instanceof JSONObject) o.put("msg", ((JSONObject) serviceResult).getString("msg"));
        o.put("timestamp", System.currentTimeMillis());
        return o;
    }

    /** A refused call: answered with the error envelope; serviceResult may carry data (e.g. the unionid). */
    static class Fail extends RuntimeException {
        final String code;
        final Object serviceResult;

        Fail(String code, String msg) {
            this(code, msg, null);
        }

        Fail(String code, String msg, Object serviceResult) {
            super(msg);
            this.code = code;
            this.serviceResult = serviceResult;
        }

        JSONObject envelope() {
            // Built on ok() so that a refusal keeps the same fields and timestamp; the flag, code
            // and messages are then overwritten.
            JSONObject o = ok(serviceResult);
            o.put("opFlag", false);
            o.put("errorCode", code);
            o.put("error", getMessage());
            o.put("errorMsg", getMessage());
            o.put("msg", getMessage());
            return o;
        }
    }

    /** One request: path without the leading "/", JSON body (or form/query parameters), token. */
    static class Req {
        final String path;
        final String method;
        final Map<String, String> headers;
        final JSONObject body;
        final String raw, ip;
        /** multipart file fields: name -> temporary file */
        final Map<String, String> uploads = new HashMap<>();

        Req(IHTTPSession s) throws Exception {
            ip = s.getRemoteIpAddress();
            path = s.getUri().replaceFirst("^/+", "");
            method = s.getMethod().name();
            headers = s.getHeaders();
            String type = String.valueOf(headers.get("content-type"));
            JSONObject b = new JSONObject(true);
            String text = "";
            if (type.startsWith("multipart/") || type.startsWith("application/x-www-form-urlencoded")) {
                s.parseBody(uploads);
            } else {
                text = readBody(s);
                Object parsed = text.isEmpty() ? null : JSON.parse(text);
                if (parsed instanceof JSONObject) {
                    b = (JSONObject) parsed;
                } else if (parsed instanceof JSONArray) {
                    // A top-level JSON array body can be reached only under the key "list".
                    b.put("list", parsed);
                }
            }
            for (Map.Entry<String, String> u : uploads.entrySet()) { // a form field sent with a content type, no file name
                if (s.getParms().get(u.getKey()) == null) b.put(u.getKey(), new String(Files.readAllBytes(Paths.get(u.getValue())), StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, String> e : s.getParms().entrySet()) {
                b.putIfAbsent(e.getKey(), e.getValue());
            }
            body = b;
            raw = text;
        }

        private static String readBody(IHTTPSession s) throws IOException {
            String len = s.getHeaders().get("content-length");
            int n = len == null ? 0 : Integer.parseInt(len.trim());
            byte[] buf = new byte[n];
            InputStream in = s.getInputStream();
            for (int off = 0; off < n; ) {
                int k = in.read(buf, off, n - off);
                if (k < 0) break;
                off += k;
            }
            // If the stream ends early, the unread tail stays as zero bytes, and trim() drops them
            // along with whitespace.
            return new String(buf, StandardCharsets.UTF_8).trim();
        }

        String s(String key) {
            String v = body.getString(key);
            return v == null ? "" : v.trim();
        }

        /** The caller's token: header token / accessToken / Authorization, else the body's "token". */
        String token() {
            for (String h : new String[]{"token", "accesstoken", "authorization"}) {
                String v = headers.get(h);
                if (v != null && !v.isEmpty() && !"null".equals(v)) return v.replaceFirst("^Bearer ", "");
            }
            return s("token");
        }
    }

    // ---------------------------------------------------------------- WebSocket (proxy service)

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Socket(handshake);
    }

    /** Sends a server push {"forward":"down", ...msg} to every open proxy socket (or those of clientId). */
    public int pushDown(String clientId, Map<String, ?> msg) {
        JSONObject o = new JSONObject(true);
        o.put("forward", "down");
        o.putAll(msg);
        return push(clientId, o.toJSONString());
    }

    /** Sends one text frame as it is to every open proxy socket (or those of clientId). */
    public int push(String clientId, String text) {
        int n = 0;
        for (Socket k : sockets) {
            if (k.isOpen() && (clientId == null || clientId.equals(k.clientId))) {
                try {
                    k.send(text);
                    n++;
                } catch (IOException ignored) {
                }
            }
        }
        return n;
    }

    /** Open proxy sockets (their clientIds). */
    public List<String> proxyClients() {
        List<String> l = new ArrayList<>();
        for (Socket k : sockets) if (k.isOpen()) l.add(k.clientId);
        return l;
    }

    /** The proxy endpoint (/ws/proxy?accessToken=..&clientId=..): each frame names an HTTP call; its answer goes back with the frame's sid. */
    class Socket extends WebSocket {
        final String clientId;
        final String token;

        Socket(IHTTPSession h) {
            super(h);
            Map<String, String> q = new HashMap<>();
            String qs = h.getQueryParameterString(); // raw: the token is sent without URL encoding
            for (String p : qs == null ? new String[0] : qs.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), p.substring(i + 1));
            }
            clientId = q.get("clientId");
            token = q.get("accessToken");
        }

        @Override
        protected void onOpen() {
            if (!h().getUri().equals("/ws/proxy") || backend.session(token) == null) {
                try {
                    close(WebSocketFrame.CloseCode.PolicyViolation, "invalid accessToken", false);
                } catch (IOException ignored) {
                }
                return;
            }
            sockets.add(this);
        }

        private IHTTPSession h() {
            return getHandshakeRequest();
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean remote) {
            sockets.remove(this);
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            JSONObject in = JSON.parseObject(frame.getTextPayload());
            JSONObject out;
            try {
                out = JSON.parseObject(call(in));
            } catch (Exception e) {
                out = new Fail("SERWS0001", "proxy call failed: " + e.getMessage()).envelope();
            }
            out.put("sid", in.getString("sid"));
            try {
                send(out.toJSONString());
            } catch (IOException ignored) {
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException e) {
            sockets.remove(this);
        }
    }

    /** Does the HTTP call a proxy frame names {url, method, dataType, parameters, headers, token} against this server. */
    String call(JSONObject f) throws IOException {
        String u = f.getString("url");
        if (!u.startsWith("http")) u = url() + "/" + u.replaceFirst("^/+", "");
        JSONObject params = f.getJSONObject("parameters");
        Request.Builder b = new Request.Builder();
        if ("GET".equalsIgnoreCase(f.getString("method"))) {
            StringBuilder q = new StringBuilder();
            if (params != null) for (Map.Entry<String, Object> e : params.entrySet()) {
                // The first parameter opens the query with "?" unless the url already has one, so
                // url a?x=1 with parameters {y:2} gives a?x=1&y=2.
                q.append(q.length() == 0 && !u.contains("?") ? "?" : "&").append(e.getKey()).append('=')
                        .append(java.net.URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            b.url(u + q).get();
        } else if ("FormData".equals(f.getString("dataType")) && params != null && !params.isEmpty()) {
            MultipartBody.Builder m = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : params.entrySet()) m.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            b.url(u).post(m.build());
        } else {
            b.url(u).post(RequestBody.create(MediaType.parse("application/json"), params == null ? "{}" : params.toJSONString()));
        }
        JSONObject hs = f.getJSONObject("headers");
        if (hs != null) for (Map.Entry<String, Object> e : hs.entrySet()) b.header(e.getKey(), String.valueOf(e.getValue()));
        if (f.getString("token") != null) b.header("token", f.getString("token"));
        try (okhttp3.Response r = client.newCall(b.build()).execute()) {
            return r.body().string();
        }
    }
}
