/*
 * Stand-in for the game's servers (GMC2 constants, auth, game log, attribution and the rest),
 * served over HTTPS on localhost with the JDK's HttpServer. Every URL in the constants points
 * back here; answers are computed from the requests and from state kept in memory for this run.
 * Each area adds its endpoints with route(); every request is printed as "[server] ...".
 */
package com.zalvovan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final int PORT = 18443;
    public static final String BASE = "https://localhost:" + PORT;

    /** One request as the handlers see it. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
        public byte[] body;
        public String remoteAddress;

        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer. */
    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public String body = "";
        /** Sent in place of body when set (an image). */
        public byte[] bytes;
        public Map<String, String> headers = new LinkedHashMap<>();

        public static Reply json(Object json) {
            Reply reply = new Reply();
            reply.body = String.valueOf(json);
            return reply;
        }

        public static Reply html(String html) {
            Reply reply = new Reply();
            reply.contentType = "text/html; charset=utf-8";
            reply.body = html;
            return reply;
        }

        public static Reply status(int status, String body) {
            Reply reply = json(body);
            reply.status = status;
            return reply;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static StubServer instance;

    private final HttpsServer server;
    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<String, Handler>());
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Where each request line is printed; null keeps the server quiet. */
    public static volatile java.io.PrintStream out = System.out;

    public final CoreEndpoints core = new CoreEndpoints(this);
    public final UIViewEndpoints uiview = new UIViewEndpoints(this);
    public final PushEndpoints push = new PushEndpoints(this);
    public final UIView2Endpoints uiview2 = new UIView2Endpoints(this);
    public final SessionEndpoints session = new SessionEndpoints(this);
    public final BillingEndpoints billing = new BillingEndpoints(this);
    public final ChannelEndpoints channels = new ChannelEndpoints(this);

    public static synchronized StubServer start() throws Exception {
        if (null == instance) {
            instance = new StubServer();
        }
        return instance;
    }

    private StubServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Routes "METHOD /path"; a path ending in "/*" takes every path below it. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    private Handler find(String method, String path) {
        Handler handler = routes.get(method + " " + path);
        String prefix = path;
        while (null == handler && prefix.lastIndexOf('/') > 0) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/'));
            handler = routes.get(method + " " + prefix + "/*");
        }
        return handler;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.headers = exchange.getRequestHeaders();
        request.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        parse(exchange.getRequestURI().getRawQuery(), request.query);
        byte[] body = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        request.body = body;
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (null != contentType && contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(request.text(), request.form);
        }
        requests.add(request.method + " " + request.path);
        if (null != out) {
            out.println("[server] " + request.method + " " + request.path
                    + (request.query.isEmpty() ? "" : " " + request.query) + (request.form.isEmpty() ? "" : " " + request.form));
        }

        Reply reply;
        try {
            Handler handler = find(request.method, request.path);
            reply = null == handler ? Reply.status(404, "{\"resultCode\":404,\"resultMessage\":\"not found\"}") : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "{\"resultCode\":500,\"resultMessage\":\"" + e + "\"}");
        }
        byte[] bytes = null != reply.bytes ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static void parse(String text, Map<String, String> into) {
        if (null == text || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(key, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Hex of SHA-256 over the parts: how the stand-in derives ids, tokens and keys from input. */
    public static String derive(String... parts) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"resultCode":200,"resultMessage":"OK","errorCode":0,"resultData":data} */
    public static JSONObject ok(Object resultData) throws Exception {
        JSONObject json = new JSONObject();
        json.put("resultCode", 200);
        json.put("resultMessage", "OK");
        json.put("errorCode", 0);
        if (null != resultData) {
            json.put("resultData", resultData);
        }
        return json;
    }

    public static JSONObject fail(int resultCode, String message) throws Exception {
        JSONObject json = new JSONObject();
        json.put("resultCode", resultCode);
        json.put("resultMessage", message);
        json.put("errorCode", resultCode);
        return json;
    }

    static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}
