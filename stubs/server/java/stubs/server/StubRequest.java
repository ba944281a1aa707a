package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the store's remote services: one request to the stub server, read whole (host,
 * path, query, headers, body), with the helpers that send its answer.
 */
final class StubRequest {

    private final HttpExchange exchange;
    private final String scheme;
    private final String method;
    private final String host;
    private final String path;
    private final Map<String, List<String>> query;
    private final String body;

    StubRequest(HttpExchange exchange, String scheme) throws IOException {
        this.exchange = exchange;
        this.scheme = scheme;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        String name = hostHeader == null ? "" : hostHeader.trim().toLowerCase(Locale.ROOT);
        int colon = name.indexOf(':');
        this.host = colon >= 0 ? name.substring(0, colon) : name;
        String decodedPath = exchange.getRequestURI().getPath();
        this.path = decodedPath == null || decodedPath.isEmpty() ? "/" : decodedPath;
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        this.body = readBody(exchange.getRequestBody());
    }

    String getScheme() {
        return scheme;
    }

    String getMethod() {
        return method;
    }

    String getHost() {
        return host;
    }

    String getPath() {
        return path;
    }

    String getBody() {
        return body;
    }

    /** The first value of a query parameter, or null. */
    String param(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a query parameter, in the order sent (empty when absent). */
    List<String> params(String name) {
        List<String> values = query.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    Map<String, List<String>> allParams() {
        return query;
    }

    /** The form-encoded body as name to values (for the form DELETE of list SKUs). */
    Map<String, List<String>> formBody() {
        return parseForm(body);
    }

    /** The body parsed as JSON, or null when it is empty or not JSON. */
    JsonElement jsonBody() {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(body);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    void sendJson(int status, JsonElement json) throws IOException {
        sendJson(status, json.toString(), null);
    }

    void sendJson(int status, String json, Map<String, String> headers) throws IOException {
        send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), headers);
    }

    void sendHtml(int status, String html) throws IOException {
        send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    void send(int status, String contentType, byte[] content, Map<String, String> headers) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                exchange.getResponseHeaders().set(entry.getKey(), entry.getValue());
            }
        }
        boolean noBody = "HEAD".equals(method) || status == 204;
        exchange.sendResponseHeaders(status, noBody ? -1 : content.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }

    void sendError(int status, String message) throws IOException {
        sendError(exchange, status, message);
    }

    /** An error body in the shape the lists API's ErrorResponse reads. */
    static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        com.google.gson.JsonObject error = new com.google.gson.JsonObject();
        error.addProperty("status", status);
        error.addProperty("error", message);
        error.addProperty("message", message);
        error.addProperty("code", String.valueOf(status));
        byte[] content = error.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = decode(equals >= 0 ? pair.substring(0, equals) : pair);
            String value = equals >= 0 ? decode(pair.substring(equals + 1)) : "";
            values.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
