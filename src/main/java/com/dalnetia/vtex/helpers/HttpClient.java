package com.dalnetia.vtex.helpers;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o.a0;
import o.c0;
import o.e0;
import o.f0;
import o.x;

import org.json.JSONObject;

public class HttpClient {
    /**
     * Shared media type for every JSON body built by post() and putJson().
     */
    public final static a0 JSON_MEDIA_TYPE = a0.g("application/json; charset=utf-8");
    /**
     * Created lazily by getClient(); the check-then-assign has no locking.
     */
    public static c0 client = null;


    /**
     * Sends the request asynchronously and returns the call so the caller can cancel it; null
     * parameters or headers are skipped.
     */
    public static o.f get(final String url, HashMap<String, String> mapParameters, HashMap<String, String> headers, o.g callback){
        final x.a headersBuilder = new x.a();
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        if (headers instanceof HashMap){
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.a(entry.getKey(), entry.getValue());
            }
        }


        if (mapParameters instanceof HashMap) {
            for(Map.Entry<String, String> entry : mapParameters.entrySet()) {
                // Keys may carry a "{{n}}" suffix so the same query name can appear more than once
                // in a HashMap; the suffix is stripped before the name is sent, e.g. "fq{{1}}"
                // becomes "fq".
                uriBuilder.appendQueryParameter(entry.getKey().replaceAll("\\{\\{[0-9]+\\}\\}", ""), entry.getValue());
            }
        }

        String newUrl = uriBuilder.build().toString();
        // Logs the path with the decoded query from the builder rather than the encoded string.
        AppUtils.logDebug("Requesting: " + (newUrl.contains("?")
                ?
                newUrl.substring(0, newUrl.indexOf("?"))
                        + "?"
                        + uriBuilder.build().getQuery()
                : newUrl));

        AppUtils.logDebug("Headers: "+(headers != null ? headers.toString() : "{}"));


        e0.a requestBuilder = new e0.a()
                .l(newUrl)
                .d()
                .f(headersBuilder.f());

        e0 request = requestBuilder.b();

        o.f call = getClient().a(request);
        call.e(callback);

        return call;
    }

    public static o.f getSimple(final String url, o.g callback){
        return get(url, null, null, callback);
    }

    /**
     * Timeouts are 15 s connect, 15 s write and 30 s read, applied to every request made through
     * this class.
     */
    public static c0 getClient() {
        if (client == null){
            c0.a builder = new c0.a();
            builder.e(15, TimeUnit.SECONDS);
            builder.K(15, TimeUnit.SECONDS);
            builder.J(30, TimeUnit.SECONDS);
            client = builder.c();
        }
        return client;
    }

    public static o.f post(final String url, final String json, HashMap<String, String> headers, final o.g callback) {

        final x.a headersBuilder = new x.a();

        if (headers != null){
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.a(entry.getKey(), entry.getValue());
            }
        }

        // When postJson() gets null parameters, json is null here.
        f0 requestBody = f0.d(JSON_MEDIA_TYPE, json);
        e0.a requestBuilder = new e0.a()
                .l(url)
                .h(requestBody)
                .f(headersBuilder.f());
        e0 request = requestBuilder.b();

        o.f call = getClient().a(request);
        call.e(callback);

        return call;
    }

    /**
     * Null parameters give a null body string, unlike putJson() which sends "".
     */
    public static o.f postJson(final String url, HashMap<String, String> mapParameters, HashMap<String, String> headers, o.g callback) {
        String json = null;
        if (mapParameters instanceof HashMap) {
            JSONObject jsonObject = new JSONObject(mapParameters);
            json = jsonObject.toString();
        }
        return post(url, json, headers, callback);
    }

    public static o.f putJson(String url, HashMap<String, String> mapParameters, HashMap<String, String> headers, o.g callback) {
        // Starts as "" so a PUT always has a body even without parameters.
        String json = "";
        if (mapParameters instanceof HashMap) {
            JSONObject jsonObject = new JSONObject(mapParameters);
            json = jsonObject.toString();
        }

        final x.a headersBuilder = new x.a();

        if (headers != null){
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.a(entry.getKey(), entry.getValue());
            }
        }

        f0 requestBody = f0.d(JSON_MEDIA_TYPE, json);
        e0.a requestBuilder = new e0.a()
                .l(url)
                .i(requestBody)
                .f(headersBuilder.f());
        e0 request = requestBuilder.b();

        o.f call = getClient().a(request);
        call.e(callback);

        return call;
    }

}
