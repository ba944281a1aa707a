package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.models.User;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store (VTEX ID) sign-in, pushed over the sign-in screen. The access key typed in is checked
 * with VTEX ID; the account's e-mail is saved as the user with the "vtex" login type, and the host
 * then leaves both sign-in screens.
 */
public class VtexSignInFragment extends BackHandledFragment {

    private EditText keyInput;
    private View signInButton;
    private View progress;

    public static VtexSignInFragment newInstance() {
        return new VtexSignInFragment();
    }

    // --- USER CLICK HANDLERS ---
    private void onSignInClick(View view) {
        // Trimmed, so a key of only spaces counts as empty and sends no request.
        String key = keyInput.getText().toString().trim();
        if (key.isEmpty()) {
            keyInput.setError(getString(R.string.vtex_sign_in_empty_key));
            return;
        }

        // Disabling the button prevents a second request. While the progress shows,
        // handlesBackPress keeps the screen.
        setLoading(true);
        fetchUser(getActivity(), key);
    }
    // ---

    /**
     * VTEX ID answers with the account as {"user": email, ...}; an unknown key has no "user".
     */
    private void fetchUser(final Activity activity, final String key) {
        // The callbacks post every view change to the activity's thread.
        CatalogApi.fetchAuthenticatedUser(key, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> showError(R.string.noConnection));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String email = null;
                try {
                    // A non-success status leaves email null and ends in the sign-in error.
                    if (response.isSuccessful()) {
                        // The body can be read only once. A missing "user" key gives null.
                        email = new JSONObject(response.body().string()).optString("user", null);
                    }
                } catch (JSONException e) {
                    AppUtils.logDebug("VTEX sign in: " + e.getMessage());
                }

                // A missing user, unparsable JSON and a failed status all end here with the same
                // message.
                if (AppUtils.isNullOrEmpty(email)) {
                    activity.runOnUiThread(() -> showError(R.string.vtex_sign_in_error));
                } else {
                    // Loading stays on until the save answers through run.
                    saveUser(activity, email, key);
                }
            }
        });
    }

    /**
     * The key is kept as the sign-in token, which User.save exchanges for the app token.
     */
    private void saveUser(final Activity activity, String email, String key) {
        new User(email, null, null)
                .setSignInToken(key)
                .setSignInLoginType(User.VTEX_LOGIN)
                .save(activity, new ResultCallback2() {
                    @Override
                    public void run(Object success) {
                        // Loading ends only here or in showError.
                        activity.runOnUiThread(() -> onSignedIn());
                    }

                    @Override
                    public void run(Object obj, Object key) {}
                });
    }

    private void onSignedIn() {
        setLoading(false);
        // The host may be gone by the time the save answers.
        if (shoppingActions != null) {
            shoppingActions.onSignInCompleted(true);
        }
    }

    private void showError(int message) {
        setLoading(false);
        // The toast is shown only while attached. Loading is reset either way.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        signInButton.setEnabled(!loading);
    }

    // &&&&&&&&&&&&&&&&&&&&&&& FRAGMENT METHODS &&&&&&&&&&&&&&&&&&&&&&&
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vtex_sign_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The screen is reported before the views are bound.
        shoppingActions.onScreenShown("VTEX_SIGN_IN");

        keyInput = view.findViewById(R.id.vtexSignInKey);
        progress = view.findViewById(R.id.vtexSignInProgress);
        signInButton = view.findViewById(R.id.vtexSignInButton);
        signInButton.setOnClickListener(v -> onSignInClick(v));
    }

    @Override
    public boolean handlesBackPress() {
        // A running check keeps the screen, so its result is not lost.
        return progress != null && progress.getVisibility() == View.VISIBLE;
    }
}
