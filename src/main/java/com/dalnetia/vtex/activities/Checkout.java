/*
 * Hosts the cart's checkout page in a WebView and turns the page's navigation into an activity
 * result for the caller. onCreate styles the status bar and calls setupWebView. setupWebView wires
 * up progress, geolocation, SSL errors, URL interception, the back key, pull to refresh and a
 * script bridge, then loadCheckoutUrl clears cookies and loads the cart URL. That load records
 * checkoutUrl, whose host later decides which pages get the injected script and the navigation
 * rules. Once a page path contains /orderPlaced, orderPlaced is set, and from then on link clicks
 * and back presses leave through finishWithResult, which reports clear=true.
 */
package com.dalnetia.vtex.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.WebViewSslHandler;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.User;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.MalformedURLException;
import java.net.URL;

public class Checkout extends AppCompatActivity {
	private WebViewSslHandler sslHandler;
	private WebView webView;
	private URL checkoutUrl;
	/**
	 * This flag is set once the order confirmation page finishes loading. It changes how
	 * navigation, the back key and the result behave, and finishWithResult resets it.
	 */
	private boolean orderPlaced = false;
	private String userEmail;
	/**
	 * These hold the page's location request while the system permission dialog is open.
	 * onRequestPermissionsResult answers the request and clears the callback.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback;
	private String pendingOrigin;

	/**
	 * Drops every cookie in the shared WebView cookie store, so each checkout load starts without
	 * a prior web session. Lollipop MR1 and later remove the cookies and flush them. Older devices
	 * do the removal between the start and the sync of a CookieSyncManager.
	 */
	public static void clearCookies(Context context)
	{
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
	        CookieManager.getInstance().removeAllCookies(null);
	        CookieManager.getInstance().flush();
	    } else { 
	        CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
	        cookieSyncMngr.startSync();
	        CookieManager cookieManager=CookieManager.getInstance(); 
	        cookieManager.removeAllCookie();
	        cookieManager.removeSessionCookie();
	        cookieSyncMngr.stopSync();
	        cookieSyncMngr.sync();
	    }       
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_progressbar_layout);

		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.loadingStatusBar));
		}

		Tracker tracker = ((CustomApplication) getApplication()).getTracker();
		
		setupWebView();

		// The tracker may be null, in which case no screen view is sent.
		if (tracker != null) {
			tracker.setScreenName("Checkout");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

	}

	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	public void setupWebView() {

		sslHandler = new WebViewSslHandler(this);

		this.webView = findViewById(R.id.webView);
		// The email is read once here and later substituted into the injected script on each page
		// of the checkout host.
		userEmail = User.getInstance(this).getEmail();

		String ua = webView.getSettings().getUserAgentString();
		// Strips the "; wv" token from the default user agent. For example, "Android 10; wv)
		// AppleWebKit" becomes "Android 10) AppleWebKit".
		webView.getSettings().setUserAgentString(ua.replace("; wv", ""));

		final SwipeRefreshLayout webViewWrapper = findViewById(R.id.webViewWrapper);
		final RelativeLayout loading = findViewById(R.id.loading);
		final ProgressBar progress = findViewById(R.id.progress);
		final TextView progressText = findViewById(R.id.progressText);
		// The loading overlay starts at 0% and stays up until the first onPageFinished hides it.
		loading.setVisibility(View.VISIBLE);
		progress.setProgress(0);
		progressText.setText("0%");

		webViewWrapper.setColorSchemeResources(R.color.colorPrimary, R.color.colorSecondary);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Remote debugging of page contents is switched on only in debuggable builds on KitKat and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int p) {
				progress.setProgress(p);
				progressText.setText(p + "%");
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Without the location permission, the request is parked and the system dialog is
				// shown. If the permission is already granted, the origin is allowed and
				// remembered right away.
				if (ContextCompat.checkSelfPermission(Checkout.this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					pendingGeoCallback = callback;
					pendingOrigin = origin;
					ActivityCompat.requestPermissions(
							Checkout.this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							REQ_GEO
					);
				} else {
					callback.invoke(origin, true, true);
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				AppLogger.info("CHECKOUT", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
				// Returning true marks the message as handled after it is logged.
				return true;
			}
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				AppLogger.info("CHECKOUT", message + " -- From line "
						+ lineNumber + " of "
						+ sourceID);
				//Print a console message
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
		
			@Override
			public void onPageFinished(WebView view, String url) {

				// Every finished page hides the overlay and stops the refresh spinner, whatever
				// its host.
				webViewWrapper.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				webViewWrapper.setRefreshing(false);

				try {

					URL u = new URL(url);
					String path = u.getPath();
					String host = u.getHost();

					// Script injection and order detection apply only to pages on the same host as
					// the loaded checkout URL.
					if (host.equals(checkoutUrl.getHost())) {

						String injectedJs = AppUtils.readAsset(Checkout.this, "checkout.js");

						if (injectedJs != null) {
							if (AppConfig.getDefaultConfig().isShowNewFlow()) {
								// The {{email}} placeholder becomes the user's email, or an empty
								// string when there is none. The script runs only when the asset
								// exists and the new-flow flag is on.
								view.loadUrl("javascript:" + injectedJs.replace("{{email}}", AppUtils.isNullOrEmpty(userEmail) ? "" : userEmail));
							}
						}

						// A path containing /orderPlaced marks the order as placed, reports it to
						// analytics and empties the local cart.
						if (path.contains("/orderPlaced")) {
							orderPlaced = true;
							CustomApplication.getInstance().getAnalytics().onOrderPlaced();
							Cart.getInstance().emptyCart(Checkout.this);
						}
					}

				} catch (MalformedURLException e) {
					AppLogger.debug(getLocalClassName(), e.getLocalizedMessage());
				}
        	}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Once the handler has been released in onDestroy, SSL errors are left unanswered
				// here. In the callback, 3 opens the Play Store page for
				// com.google.android.webview and returns home, and 2 returns home. Null or any
				// other value does nothing.
				if (sslHandler == null) return;
				sslHandler.handleSslError(view, handler, error, new ResultCallback2() {
					@Override
					public void run(Object result) {
						if (result == null) return;
						int action = (int) result;
						if (action == 3) {
							AppUtils.openPlayStore(Checkout.this, "com.google.android.webview");
							finishWithResult("HOME", null, false);
						}
						if (action == 2) {
							finishWithResult("HOME", null, false);
						}
					}

					@Override
					public void run(Object obj, Object key) {}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				try {

					URL u = new URL(url);
					String path = u.getPath();
					String host = u.getHost();

					// After the order, any navigation ends the activity. A path ending in /orders,
					// such as "/account/orders", gives ORDERS, and every other path gives HOME.
					if (orderPlaced) {
						String fragment = "HOME";
						if (path.endsWith("/orders")) fragment = "ORDERS";
						finishWithResult(fragment, null, true);
						return true;
					}

					// The site root on the checkout host returns HOME without clearing. A path
					// ending in /p, such as "/shirt/p", on any host, returns PRODUCT with that
					// path as the link.
					if (path.equals("/") && host.equals(checkoutUrl.getHost())) {
						finishWithResult("HOME", null, false);
						return true;
					}

					if (path.endsWith("/p")) {
						finishWithResult("PRODUCT", path, false);
						return true;
					}

				} catch (MalformedURLException e) {
					AppLogger.debug(getLocalClassName(), e.getLocalizedMessage());
				}

				// Returning false lets the WebView load the URL itself, which is also what happens
				// for URLs that fail to parse.
				return false;
			}
		
		});
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) view;

			        switch(keyCode) {
			            case KeyEvent.KEYCODE_BACK:

			                // Back steps through the page history only before the order is placed.
			                // Otherwise the key falls through to onBackPressed.
			                if (webView.canGoBack() && !orderPlaced) {
			                    webView.goBack();
			                    return true;
			                }

			                break;
			        }
				}

				return false;
			}
			
		});

		webViewWrapper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.reload();
			}
		});

		// Exposed to page scripts as "BHAndroid". A quantity of 0 removes the item and any other
		// value sets it. Only a page on the checkout host may change the cart; the page's URL is
		// read on the UI thread, as the WebView requires.
		class JavascriptBridge {
			@JavascriptInterface
			public void itemUpdated(final String id, final int quantity) {
				runOnUiThread(() -> {
					if (checkoutUrl == null || !checkoutUrl.getHost().equals(Uri.parse(webView.getUrl()).getHost())) {
						return;
					}
					if (quantity == 0) {
						Cart.getInstance().removeItem(id, getApplicationContext());
					} else {
						Cart.getInstance().changeItemQuantity(id, quantity, getApplicationContext());
					}
				});
			}
		}

		webView.addJavascriptInterface(new JavascriptBridge(), "BHAndroid");

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Loading comes last so the first page's events reach the clients and the bridge set
		// above.
		loadCheckoutUrl();

	}

	public void loadCheckoutUrl() {
		// The URL is the cart's URL plus the config's query parameters. If it fails to parse,
		// checkoutUrl keeps its previous value, but the load still goes ahead.
		final String url = AppConfig.getDefaultConfig().appendQueryParams(Cart.getInstance().getUrl(this));
		try {
			checkoutUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			AppUtils.logDebug(e.getMessage());
		}
		AppUtils.logDebug(url);
		clearCookies(this);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// After the order, back returns HOME with clear set; before it, normal back handling
		// applies.
		if (orderPlaced) finishWithResult("HOME", null, true);
		else super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the handler makes any later onReceivedSslError return early.
		if (sslHandler != null) {
			sslHandler.release();
			sslHandler = null;
		}
	}

	/**
	 * Puts "clear" (true if the order was placed or clear was requested), "fragment", and, for
	 * PRODUCT only, "productLink" into the result. Example: ("PRODUCT", "/x/p", false) before an
	 * order yields clear=false, fragment=PRODUCT and productLink="/x/p".
	 */
	public void finishWithResult(String fragment, String productLink, boolean clear) {
		Bundle conData = new Bundle();
		conData.putBoolean("clear", orderPlaced || clear);
		conData.putString("fragment", fragment);
		if (fragment.equals("PRODUCT")) conData.putString("productLink", productLink);
		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		orderPlaced = false;
		finish();
	}

	/**
	 * This must match the request code passed to requestPermissions in the geolocation prompt.
	 */
	private static final int REQ_GEO = 1544;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQ_GEO && pendingGeoCallback != null) {
			// The page gets the user's answer, and a denial is not kept.
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			pendingGeoCallback.invoke(pendingOrigin, granted, granted);
			// Clearing the callback stops a later result for the same code from answering it
			// twice.
			pendingGeoCallback = null;
		}
	}
}
