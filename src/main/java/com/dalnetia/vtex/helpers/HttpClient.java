/*
 * Static helpers that build GET, POST and PUT requests with optional headers, enqueue them on one
 * lazily built OkHttpClient, and return the Call so callers can cancel it. Results reach only the
 * supplied okhttp3.Callback. GET sends the map as query parameters, while postJson and putJson
 * send it as a flat JSON object body.
 */
package com.dalnetia.vtex.helpers;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Headers;

import org.json.JSONObject;

public class HttpClient {
    public final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Public and mutable; getClient builds a client only while this is null, so a client assigned
     * here earlier is used instead.
     */
    public static OkHttpClient client = null;


    public static okhttp3.Call get(final String url, HashMap<String, String> mapParameters, HashMap<String, String> headers, okhttp3.Callback callback){
        final Headers.Builder headersBuilder = new Headers.Builder();
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        // The instanceof test is false for null, so a null headers or parameters map is skipped.
        if (headers instanceof HashMap){
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }


        if (mapParameters instanceof HashMap) {
            for(Map.Entry<String, String> entry : mapParameters.entrySet()) {
                // Keys lose any {{n}} marker before being appended, so a HashMap with keys fq{{1}}
                // and fq{{2}} sends two fq parameters; Uri.Builder encodes keys and values.
                uriBuilder.appendQueryParameter(entry.getKey().replaceAll("\\{\\{[0-9]+\\}\\}", ""), entry.getValue());
            }
        }

        String newUrl = uriBuilder.build().toString();
        // The logged URL rebuilds the query from getQuery, which returns it decoded, so the log
        // can differ from the encoded URL actually sent.
        AppUtils.logDebug("Requesting: " + (newUrl.contains("?")
                ?
                newUrl.substring(0, newUrl.indexOf("?"))
                        + "?"
                        + uriBuilder.build().getQuery()
                : newUrl));

        AppUtils.logDebug("Headers: "+(headers != null ? headers.toString() : "{}"));


        Request.Builder requestBuilder = new Request.Builder()
                .url(newUrl)
                .get()
                .headers(headersBuilder.build());

        Request request = requestBuilder.build();

        okhttp3.Call call = getClient().newCall(request);
        // enqueue returns at once; the callback runs later on an OkHttp dispatcher thread.
        call.enqueue(callback);

        return call;
    }

    public static okhttp3.Call getSimple(final String url, okhttp3.Callback callback){
        return get(url, null, null, callback);
    }

    public static OkHttpClient getClient() {
        if (client == null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.writeTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }

    public static okhttp3.Call post(final String url, final String json, HashMap<String, String> headers, final okhttp3.Callback callback) {

        final Headers.Builder headersBuilder = new Headers.Builder();

        if (headers != null){
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        // The string is sent as given with the JSON media type; it is not checked to be valid
        // JSON.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody)
                .headers(headersBuilder.build());
        Request request = requestBuilder.build();

        okhttp3.Call call = getClient().newCall(request);
        call.enqueue(callback);

        return call;
    }

    /**
     * Null parameters give an empty body string, as in putJson().
     */
    public static okhttp3.Call postJson(final String url, HashMap<String, String> mapParameters, HashMap<String, String> headers, okhttp3.Callback callback) {
        String json = "";
        if (mapParameters instanceof HashMap) {
            // Each map entry becomes a string member, for example {a=1} gives {"a":"1"}.
            JSONObject jsonObject = new JSONObject(mapParameters);
            json = jsonObject.toString();
        }
        return post(url, json, headers, callback);
    }

    /**
     * Same as postJson but sent with PUT, building its headers here rather than going through
     * post.
     */
    public static okhttp3.Call putJson(String url, HashMap<String, String> mapParameters, HashMap<String, String> headers, okhttp3.Callback callback) {
        String json = "";
        if (mapParameters instanceof HashMap) {
            JSONObject jsonObject = new JSONObject(mapParameters);
            json = jsonObject.toString();
        }

        final Headers.Builder headersBuilder = new Headers.Builder();

        if (headers != null){
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .put(requestBody)
                .headers(headersBuilder.build());
        Request request = requestBuilder.build();

        okhttp3.Call call = getClient().newCall(request);
        call.enqueue(callback);

        return call;
    }

}
