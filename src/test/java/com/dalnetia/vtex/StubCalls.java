package com.dalnetia.vtex;

import com.dalnetia.vtex.models.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the account tests ask the stub server directly, as the app's own requests would: what it
 * stored (lists, coupons, devices), or a list made beforehand. The user's headers are the app's
 * (X-Auth with the login type, X-Token with the token).
 */
final class StubCalls {

    private StubCalls() {
    }

    /** The body of a GET, or null when the server answers an error. */
    static String get(String url, User user) {
        return call("GET", url, null, user);
    }

    /** The body of a PUT of the JSON, or null when the server answers an error. */
    static String put(String url, String json, User user) {
        return call("PUT", url, json, user);
    }

    /** The body of a POST of the JSON, or null when the server answers an error. */
    static String post(String url, String json, User user) {
        return call("POST", url, json, user);
    }

    private static String call(String method, String url, String json, User user) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // With a null user no auth headers are sent, as for the device lookup.
            if (user != null) {
                connection.setRequestProperty("X-Auth", user.getLoginType());
                connection.setRequestProperty("X-Token", user.getToken());
            }
            if (json != null) {
                // A body is written only when JSON is given, so a GET sends none. setDoOutput must
                // come before getOutputStream.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any 4xx or 5xx status gives null. It is checked first because getInputStream throws
            // IOException on those statuses.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Network failures fail the test with the request named, instead of returning null.
            throw new AssertionError(method + " " + url, e);
        }
    }
}
