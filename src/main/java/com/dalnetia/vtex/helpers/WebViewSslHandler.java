/*
 * Handles WebView SSL errors with one dialog per host and records the answer in decisions: null
 * means not asked, 0 means a dialog is open, and 1, 2 and 3 mean the positive, negative and
 * neutral buttons. While a host's dialog is open, each error's handler is queued. The positive
 * button runs the queue; the negative and neutral buttons report 2 or 3 to the caller's callback.
 * Each path that settles a handler calls cancel, and none calls proceed.
 */
package com.dalnetia.vtex.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class WebViewSslHandler {
    private HashMap<String,Integer> decisions;
    /**
     * Shared by all hosts, so the positive button runs handlers queued for any host.
     */
    private ArrayList<ResultCallback2> pendingCallbacks = new ArrayList<>();
    public Context context;
    public WebViewSslHandler (Context context) {
        this.decisions = new HashMap<>();
        this.context = context;
    }

    private ResultCallback2 createDecisionCallback (final SslErrorHandler handler) {
        return new ResultCallback2() {
            @Override
            public void run(Object result, Object extra) {}

            @Override
            public void run(Object result) {
                // instanceof is false for null, so a null handler is skipped; the result argument
                // is unused, and each queued handler is cancelled.
                if (handler instanceof SslErrorHandler) {
                    try {
                            handler.cancel();
                    } catch (Exception ignore) {}
                }
            }
        };
    }

    /**
     * handleSslError must not be called after release, since it reads all three fields.
     */
    public void release () {
        this.context = null;
        this.decisions = null;
        this.pendingCallbacks = null;
    }

    public void handleSslError (final WebView view, final SslErrorHandler handler, final SslError error, final ResultCallback2 callback) {
        // A malformed page URL leaves the host as "default", so all such errors share one
        // decision.
        String host = "default";
        try {
            final URL url = new URL(view.getUrl());
            host = url.getHost();
        } catch (MalformedURLException ignore) {}
        final Integer decision = decisions.get(host);
        final String finalHost = host;

        // Errors that arrive while a dialog is open queue their handler but show no second dialog.
        if (decision == null || decision == 0) {
            pendingCallbacks.add(createDecisionCallback(handler));
        }

        if (decision == null) {
            decisions.put(host, 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String title = context.getResources().getString(R.string.sslError);
            String message = "SSL Certificate error.";

            // Unlisted error codes keep the default title and the literal message; SSL_INVALID
            // replaces both title and message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = context.getResources().getString(R.string.sslUntrusted);
                    break;
                case SslError.SSL_EXPIRED:
                    message = context.getResources().getString(R.string.sslExpired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = context.getResources().getString(R.string.sslIdMismatch);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = context.getResources().getString(R.string.sslNotYetValid);
                    break;
                case SslError.SSL_INVALID:
                    title = context.getResources().getString(R.string.webViewOutdated);
                    message = context.getResources().getString(R.string.webViewOutdatedDescription);
                    break;
            }

            builder.setTitle(title);
            builder.setMessage(message);
            // Back presses and outside taps do not close the dialog; only the three buttons do.
            builder.setCancelable(false);
            builder.setPositiveButton(context.getResources().getString(R.string.webViewOutdatedContinue),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            decisions.put(finalHost, 1);
                            // Runs and then clears the whole queue; decision 1 makes later errors
                            // for this host cancel at once.
                            for (int i = 0; i < pendingCallbacks.size(); i++) {
                                pendingCallbacks.get(i).run(1);
                            }
                            pendingCallbacks.clear();
                            dialog.cancel();
                        }
                    });
            builder.setNeutralButton(context.getResources().getString(R.string.webViewOutdatedUpdate),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This button and the negative one leave pendingCallbacks as it is and
                            // only pass their code to callback.
                            decisions.put(finalHost, 3);
                            callback.run(3);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(context.getResources().getString(R.string.webViewOutdatedExit),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            decisions.put(finalHost, 2);
                            callback.run(2);
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else {
            // With a recorded answer, the handler is cancelled at once, with no dialog and no call
            // to callback.
            switch (decision) {
                case 1:
                case 2:
                case 3:
                    if (handler != null) {
                        handler.cancel();
                    }
                    break;
            }
        }
    }
}
