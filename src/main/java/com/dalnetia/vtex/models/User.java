/*
 * Keeps the signed-in user as a static instance and persists it as one JSON string under the key
 * "user" in private shared preferences. Each constructor call replaces the static instance, so
 * creating or restoring a User also makes it current. getInstance reloads from preferences when
 * the instance is missing or blank, and logout clears both memory and storage. Saving with the
 * network step first trades the sign-in token for a JWT through an HTTP GET, then writes the user
 * to preferences whether or not that exchange worked.
 */
package com.dalnetia.vtex.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.HttpClient;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Base URL for the token exchange; the sign-in login type and token are appended as path
     * segments.
     */
    public static final String TOKEN_API = "https://front.janis.in/api/2/user/token/";
    public static final String GOOGLE_LOGIN = "google";
    public static final String JWT = "jwt";
    public static final String VTEX_LOGIN = "vtex";
    private static final String PREFS_NAME = "user";
    /**
     * Current user shared by the whole app; any constructor call overwrites it, and
     * destroyInstance and logout set it to null.
     */
    private static User instance = new User();
    private String email = null;
    private String name = null;
    private String lastName = null;
    private String token = null;
    private String loginType = null;

    /**
     * Token and login type from the first sign-in, which save exchanges for a JWT; getToken falls
     * back to signInToken.
     */
    private String signInToken = null;
    private String signInLoginType = null;

    public User() {
        this(null, null, null);
    }

    public User(String email, String name, String lastName) {
        this.email = email;
        this.name = name;
        this.lastName = lastName;

        // Static model

        instance = this;
    }

    public static void destroyInstance() {
        instance = null;
    }

    /**
     * A blank instance, with no email, token or login type, also triggers a reload; with a null
     * context the current value is returned, even if it is null.
     */
    public static User getInstance(final Context context) {
        if ((instance == null
                || (instance.email == null && instance.token == null && instance.loginType == null)) && context != null)
            instance = restore(context);
        return instance;
    }

    public static boolean isLogged(Context context) {
        User user = getInstance(context);
        // Counts as logged in only with a non-empty email.
        return (user != null && !AppUtils.isNullOrEmpty(user.getEmail()));
    }

    public static void logout(final Context context) {
        instance = null;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously, so storage is already empty when logout returns.
        editor.commit();
    }

    public static User restore(final Context context) {

        if (context == null) {
            return new User();
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            String userString = prefs.getString("user", null);
            if (!AppUtils.isNullOrEmpty(userString)) {
                JSONObject userObj = new JSONObject(userString);
                // getString makes email mandatory: stored data without it throws JSONException and
                // yields a blank User. Building the user here also makes it the static instance.
                User user = new User(userObj.getString("email"),
                        userObj.optString("name", null),
                        userObj.optString("lastName", null)
                );
                // put drops null values when saving, so optString's null fallback restores those
                // fields as null.
                user.setToken(userObj.optString("token", null));
                user.setLoginType(userObj.optString("type", null));
                user.setSignInLoginType(userObj.optString("signInLoginType", null));
                user.setSignInToken(userObj.optString("signInToken", null));
                return user;
            }
        } catch (JSONException e) {
        }
        return new User();
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLoginType() {
        // An unset login type reads as Google; save stores this value, so a user that is saved and
        // restored keeps a non-null type.
        return loginType == null ? GOOGLE_LOGIN : loginType;
    }

    public String getName() {
        return name;
    }

    public String getSignInLoginType() {
        return signInLoginType;
    }

    public String getSignInToken() {
        return signInToken;
    }

    public String getToken() {
        // Falls back to the sign-in token; since save stores this value under "token", a restored
        // user may carry the sign-in token as its token.
        return token == null ? signInToken : token;
    }

    public boolean hasEmail() {
        return email != null && !email.isEmpty();
    }

    public void save(final Context context) {
        save(this, context, null);
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public User setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User setSignInLoginType(String type) {
        signInLoginType = type;
        return this;
    }

    public User setSignInToken(String token) {
        signInToken = token;
        return this;
    }

    public User setToken(String token) {
        this.token = token;
        return this;
    }

    public void save(final Context context, final ResultCallback2 callback) {
        save(this, context, callback);
    }

    public static void save(final User user, final Context context, final ResultCallback2 callback) {

        HashMap<String, String> headers = AppConfig.getDefaultConfig().getRequestHeaders();
        headers.put("Janis-Client", "demostore");
        headers.put("X-APP-Package", "com.example.vtex.store");
        // Example: sign-in type "google" and token "abc" request the base URL followed by
        // google/abc.
        String url = TOKEN_API + user.getSignInLoginType() + "/" + user.getSignInToken();

        // The sign-in token is part of the URL, so it is left out of the log
        AppUtils.logDebug("Requesting: " + TOKEN_API + user.getSignInLoginType());

        HttpClient.get(
                url,
                null,
                headers,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure the user is still stored with its tokens unchanged, and the
                        // callback receives false.
                        save(user, context);
                        if (callback != null)
                            callback.run(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        boolean success = false;
                        try {
                            // Success needs a JSON body with a jwt field, which becomes the token
                            // while the login type becomes "jwt". On a parse error the user stays
                            // as it was, is saved anyway, and false is reported.
                            JSONObject tokenResponse = new JSONObject(response.body().string());
                            user.setToken(tokenResponse.getString(JWT));
                            user.setLoginType(JWT);
                            success = true;
                        } catch (JSONException e) {
                        }
                        save(user, context);
                        if (callback != null)
                            callback.run(success);
                    }
                });
    }

    public static void save(final User user, final Context context) {

        // Without a context nothing is stored.
        if (context == null) {
            return;
        }

        JSONObject userObj = new JSONObject();
        try {
            userObj.put("email", user.getEmail());
            userObj.put("name", user.getName());
            userObj.put("lastName", user.getLastName());
            userObj.put("token", user.getToken());
            userObj.put("type", user.getLoginType());
            userObj.put("signInToken", user.getSignInToken());
            userObj.put("signInLoginType", user.getSignInLoginType());
        } catch (JSONException e) {
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Replaces the single stored entry with the full current state of this user.
        editor.putString("user", userObj.toString());
        editor.commit();
    }
}
