/*
 * onCreate reads the sign-out flag and, when Google sign-in is enabled, builds a GoogleApiClient
 * that the activity manages. onViewCreated binds the views, sets up the optional background video
 * and tries a silent Google sign-in. Silent and interactive results both go through
 * handleSignInResult, which saves a User with the Google id token, notifies the tracker and then
 * signs out of Google. The client is disconnected in onPause, onDestroyView and onDestroy.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.User;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

import java.lang.reflect.Field;

/**
 * Sign-in screen offering Google sign-in, a separate store sign-in and an option to continue
 * without signing in. Google sign-in is wired up only when the isGoogleSignInEnabled flag is set.
 */
public class SignInFragment extends BackHandledFragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * onActivityResult compares against this code to pick out the Google sign-in result.
     */
    public static final int RC_SIGN_IN = 9001;

    SignInButton signInButton;
    RelativeLayout signInWrapper;
    TextView continueWithoutSignIn;
    VideoView backgroundVideo;

    private GoogleApiClient googleApiClient;

    /**
     * Set from the arguments written by newInstance; when true, setupSignIn also calls
     * toggleGoogleSignIn.
     */
    private boolean signOutRequested;

    // --- GOOGLE SIGN IN ---
    private void buildGoogleClient() {
        // The id token is requested for the server client id from resources; handleSignInResult
        // saves it on the User.
        GoogleSignInOptions googleOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .build();

        // Built at most once per fragment instance; enableAutoManage ties the connection to the
        // activity and registers this fragment for connection failures.
        if (googleApiClient == null) {
            AppUtils.logDebug("Creating google Api Client!");

            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage((FragmentActivity) getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleOptions)
                    .build();
        }
    }

    /**
     * Does nothing unless the client is connected, so the repeated calls from pause, destroy-view
     * and destroy are harmless.
     */
    private void disconnectGoogleClient() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.clearDefaultAccountAndReconnect();
            googleApiClient.stopAutoManage((FragmentActivity) getActivity());
            googleApiClient.disconnect();
        }
    }

    private void setupSignIn() {
        // Continuing without sign-in behaves like a back press.
        continueWithoutSignIn.setOnClickListener(v -> onBackClick(v));

        if (!AppConfig.getDefaultConfig().isGoogleSignInEnabled()) {
            signInWrapper.setVisibility(View.GONE);
        } else {
            signInButton.setOnClickListener(v -> onSignInClick(v));
            signInButton.setSize(SignInButton.SIZE_ICON_ONLY);
            tracker.onGoogleSignInEnabled();

            // Google silent sign in (sign in without ui) - Only works if already signed in
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            // The silent result may be ready now or arrive later; either way it goes to
            // handleSignInResult.
            if (opr.isDone()) {
                handleSignInResult(opr.get());
            } else {
                AppUtils.logDebug("Not signed in!");
                opr.setResultCallback(SignInFragment.this::handleSignInResult);
            }

            // When sign-out was requested, the toggle either starts a connection or signs the
            // current Google account out.
            if (signOutRequested) {
                toggleGoogleSignIn();
            }
        }
    }

    /**
     * Connects a disconnected client; on a connected one it signs the Google account out.
     */
    private void toggleGoogleSignIn() {
        if (googleApiClient == null) return;
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(status -> {
                // The sign-out result is ignored
            });
        }
    }

    /**
     * Only a successful result with an account, while the fragment still has a tracker, creates
     * and saves a User; a failure is only logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        AppUtils.logDebug("handleSignInResult:" + result.isSuccess() + " " + result.getStatus());

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (tracker != null && acct != null) {
                AppUtils.logDebug("Email:" + acct.getEmail());
                AppUtils.logDebug("Given:" + acct.getGivenName());
                AppUtils.logDebug("Family:" + acct.getFamilyName());
                AppUtils.logDebug("token received: " + (acct.getIdToken() != null));

                // The app user is saved with the Google id token. The tracker is notified on the
                // UI thread once the save completes, unless the user has left the screen by then.
                final Activity activity = getActivity();
                // The User carries the email, both names, the Google id token and the login type
                // "google".
                new User(acct.getEmail(), acct.getGivenName(), acct.getFamilyName())
                        .setSignInToken(acct.getIdToken())
                        .setSignInLoginType("google")
                        .save(activity, new ResultCallback2() {

                            private void onSaveComplete() {
                                if (tracker != null) {
                                    tracker.onSignInCompleted(false);
                                }
                            }

                            @Override
                            public void run(Object arg) {
                                // The activity is the one captured before the save began, so the
                                // tracker is notified on its UI thread.
                                activity.runOnUiThread(() -> onSaveComplete());
                            }

                            @Override
                            public void run(Object arg0, Object arg1) {}
                        });
            }
            toggleGoogleSignIn();
        } else {
            AppUtils.logDebug("handleSignInResult:" + result.isSuccess() + " " + result.getStatus());
        }
    }
    // ---

    // --- USER CLICK HANDLERS ---
    private void onBackClick(View view) {
        // Continuing without sign-in hands control to the activity's back handling.
        getActivity().onBackPressed();
    }

    private void onSignInClick(View view) {
        startGoogleSignIn();
    }
    // ---

    // --- EVENT LISTENERS ---
    private void onVideoPrepared(MediaPlayer mp) {
        // Looping keeps the background playing; clearing the view background removes whatever was
        // shown before the first frame.
        mp.setLooping(true);

        backgroundVideo.setBackground(null);
    }

    /**
     * Hides the video on error; returning true marks the error as handled, so VideoView shows no
     * error dialog of its own.
     */
    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        backgroundVideo.setVisibility(View.GONE);

        return true;
    }
    // ---

    private void onVtexSignInClick(View view) {
        tracker.onOpenVtexSignIn();
    }

    // &&&&&&&&&&&&&&&&&&&&&&& FRAGMENT METHODS &&&&&&&&&&&&&&&&&&&&&&&
    // --- SUPPORT ---
    public static SignInFragment newInstance(boolean signOutRequested){
        // The flag is stored under "signOutRequested", the key onCreate reads back.
        SignInFragment fragment = new SignInFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("signOutRequested", signOutRequested);
        fragment.setArguments(arguments);
        return fragment;
    }
    // ---

    // --- FRAGMENT UI ---
    private void bindViews(View view) {
        // Views are bound before setupSignIn, which uses signInButton and signInWrapper.
        signInButton = view.findViewById(R.id.sign_in_button);
        signInWrapper = view.findViewById(R.id.googleSignInButtonWrapper);
        continueWithoutSignIn = view.findViewById(R.id.text_view_continue_without_sign_in);

        // The background video is set up first; setupSignIn may trigger a sign-in callback
        // straight away.
        setupBackgroundVideo(view);
        setupSignIn();
        setupVtexSignIn(view);
    }

    private void setupBackgroundVideo(View view) {
        // Named searchUrl, but it holds the sign-in video address.
        String searchUrl = AppConfig.getDefaultConfig().getSignInVideoUrl();

        // The video source comes from getSignInVideoUrl. A null or empty value leaves backgroundVideo
        // null, so onResume skips playback.
        if (searchUrl != null && !searchUrl.equals("")) {
            backgroundVideo = view.findViewById(R.id.main_layout_video_background);
            if (backgroundVideo != null) {
                backgroundVideo.setOnPreparedListener((MediaPlayer mp) -> {
                    onVideoPrepared(mp);
                });
                backgroundVideo.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
                    return onVideoError(mp, what, extra);
                });
                backgroundVideo.setVideoURI(Uri.parse(searchUrl));
            }
        }
    }
    // ---

    // --- GOOGLE SIGN IN ---
    private void startGoogleSignIn() {
        // Also guarded by isGoogleSignInEnabled, because the client only exists when that flag is set.
        if (AppConfig.getDefaultConfig().isGoogleSignInEnabled()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }
    // ---

    private void setupVtexSignIn(View view) {
        View vtexSignIn = view.findViewById(R.id.vtexSignIn);
        vtexSignIn.setOnClickListener(v -> onVtexSignInClick(v));
    }

    // &&&&&&&&&&&&&&&&&&&&&&& INTERFACE METHODS &&&&&&&&&&&&&&&&&&&&&&&
    // --- ACTIVITY RESULT ---
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in request code is handled; other results stop after the super
        // call.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A connection failure can arrive before the views are bound, so signInWrapper may still
        // be null.
        if (signInWrapper != null) {
            signInWrapper.setVisibility(View.GONE);
        }

        AppUtils.logDebug("onConnectionFailed:" + connectionResult);
    }
    // ---

    // --- FRAGMENT LIFECYCLE ---
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag defaults to false when it is missing from the arguments.
        if (getArguments() != null) {
            signOutRequested = getArguments().getBoolean("signOutRequested", false);
        }

        // No client is built when Google sign-in is disabled, which is why the later Google calls
        // check for null or recheck the flag.
        if (AppConfig.getDefaultConfig().isGoogleSignInEnabled()) {
            buildGoogleClient();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar menu is hidden here and restored in onDestroyView.
        tracker.onScreenShown("SIGN_IN");
        tracker.onHideToolbarMenu();

        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the toolbar that onCreateView changed.
        tracker.onResetToolbar();

        disconnectGoogleClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disconnects first; the auto-management is then released separately below.
        disconnectGoogleClient();
        // A client that never connected is still managed by the activity; it is released here so
        // that the next sign-in screen can manage its own.
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage((FragmentActivity) getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        disconnectGoogleClient();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback starts only if setupBackgroundVideo found a video address and view.
        if (backgroundVideo != null) {
            backgroundVideo.setVisibility(View.VISIBLE);
            backgroundVideo.start();
        }
    }
    // ---

    // --- SUPPORT ---
    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the platform Fragment's private mChildFragmentManager field by reflection; if the
        // field is missing or inaccessible, detaching fails with a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // Clearing tracker makes the sign-in callbacks skip notification after detach.
        if (tracker != null) tracker = null;
    }
    // ---

    // --- BACK HANDLER ---
    @Override
    public boolean handlesBackPress() {
        // Back presses are never handled here and always go to the activity.
        return false;
    }
    // ---
}
