/*
 * AsyncTask that downloads the app's Google Play listing page with OkHttp and extracts its version
 * number, ignoring the task parameters. The result is returned and also kept in latestVersion,
 * which starts as "0.0.0".
 */
package com.dalnetia.vtex.helpers;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class VersionChecker extends AsyncTask<String, String, String> {
    private OkHttpClient client;
    public String latestVersion;

    public VersionChecker() {
        client = new OkHttpClient();
        latestVersion = "0.0.0";
    }

    private String fetchPageContent(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        // This is a blocking call; it runs inside doInBackground on a worker thread.
        return client.newCall(request).execute().body().string();
    }

    @Override
    public String doInBackground(String... params) {
        String output = latestVersion;
        try {
            String url = "https://play.google.com/store/apps/details?id=com.bighouseapps.vtex.walmart&hl=en";
            String pageContent = fetchPageContent(url);

            // Example: in "Current Version</div><span>2.4.1</span>" the outer pattern matches the
            // whole span, and the inner pattern then picks the first x.y.z inside it, "2.4.1".
            Pattern pattern = Pattern.compile("Current Version.*([0-9]+\\.[0-9]+\\.[0-9]+)</span>");
            Matcher matcher = pattern.matcher(pageContent);
            if (matcher.find()) {
                Pattern versionPattern = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+");
                Matcher versionMatcher = versionPattern.matcher(matcher.group(0));
                if (versionMatcher.find()) {
                    output = versionMatcher.group(0);
                    latestVersion = output;
                }
            }
        } catch (IOException e) {
            // On a network error the previous latestVersion is returned unchanged.
            e.printStackTrace();
        }
        return output;
    }
}
