/*
 * Static helpers used across the app's screens for four kinds of work: parsing and formatting
 * small values (JSON fragments, dates, EAN check digits, Spanish month and weekday names),
 * building and launching intents for sharing, social links and the Play Store, binding product
 * lists into a RecyclerView behind an animated adapter, and running view animations that show,
 * hide, collapse or expand views. Several animation helpers take a ResultCallback2 that is run
 * with null when the animation ends, or at once when there is nothing to animate. The show and
 * hide helpers both go through createAnimation, which pairs each animation id with the visibility
 * set when it starts or ends. Random strings draw from one SecureRandom held in a static field;
 * the other helpers work from their arguments, the application singleton, the stored Store and
 * AppConfig.
 */
package com.dalnetia.vtex.helpers;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.SpacingItemDecoration;
import com.dalnetia.vtex.adapters.ProductAdapter;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.models.Store;
import com.dalnetia.vtex.views.CustomAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    private static final AtomicInteger LAST_USED_RESOURCE_ID = new AtomicInteger(1);
    /**
     * Shared by every randomAlphanumeric call; a single SecureRandom instance can be used from
     * several threads.
     */
    private static SecureRandom secureRandom = new SecureRandom();

    /**
     * Reads the value under key as a string, defaulting to "No" when the key is absent, so a
     * missing key gives false; the value then goes through isYes, so ["Si"] and "si" both count as
     * yes.
     */
    public static boolean isYesOption(JSONObject obj, String key) {
        return AppUtils.isYes(obj.optString(key, "No"));
    }

    /**
     * Formats in UTC whatever the device's time zone, using the default locale for names. A null
     * date throws inside the try and yields null. An invalid pattern throws from the
     * SimpleDateFormat constructor, which sits outside the try, so that exception reaches the
     * caller.
     */
    public static String formatDate(Date date, String format) {

        String formattedDate = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {

            // A fresh symbols object for the default locale is built on each call and only its
            // AM/PM strings are replaced, so pattern letter a prints lowercase "am" or "pm"
            // instead of the locale's markers.
            DateFormatSymbols symbols = new DateFormatSymbols();
            symbols.setAmPmStrings(new String[]{"am", "pm"});
            dateFormat.setDateFormatSymbols(symbols);
            formattedDate = dateFormat.format(date.getTime());
        } catch (Exception localException) {
            AppLogger.debug("TEST", "e = " + localException.getLocalizedMessage());
            formattedDate = null;
        }

        return formattedDate;
    }

    public static String getHexColor(Context context, int colorId) {
        // The alpha byte is masked off so only RGB is kept, always as six hex digits. For example,
        // 0xFF3366CC becomes "#3366cc" and 0xFF0071CE becomes "#0071ce".
        return String.format("#%06x", ContextCompat.getColor(context, colorId) & 0x00ffffff);
    }

    /**
     * Resolves the string through the application singleton's context, so it works where no
     * Context is at hand; it depends on CustomApplication.getInstance() already being set.
     */
    public static String getAppString(int stringId) {
        return CustomApplication.getInstance().getApplicationContext().getString(stringId);
    }

    /**
     * Joins elements with ", " and no trailing separator, e.g. ["a", "b", 3] gives "a, b, 3". A
     * null or empty array gives "", and so does any JSONException while reading, so partly built
     * text is never returned.
     */
    public static String joinJsonArray(JSONArray array) {

        try {

            if (array == null || array.length() == 0) {
                return "";
            } else {
                StringBuffer buffer = new StringBuffer();

                // The first element is appended before the loop so that the separator only goes
                // between elements.
                buffer.append(array.getString(0));

                for (int i = 1; i < array.length(); i++) {
                    buffer.append(", ");
                    buffer.append(array.get(i));
                }

                return buffer.toString();
            }

        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Checks if string is null, empty or the literal "null"
     */
    public static boolean isNullOrEmpty(String string) {
        return (string == null || string.isEmpty() || string.equals("null"));
    }

    public static boolean isCustomStore() {
        return !isNullOrEmpty("https://custom.store.example");
    }

    /**
     * A null list gives an empty array; each element is put as-is, so elements keep their own
     * types.
     */
    @Deprecated
    public static JSONArray listToJsonArray(ArrayList<?> list) {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; list != null && i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }

        return jsonArray;
    }

    /**
     * Each element becomes its toString(), so numbers and nested JSON come back as text. A null
     * array gives an empty list; a JSONException part-way ends the loop and returns the elements
     * read so far.
     */
    @Deprecated
    public static ArrayList jsonArrayToList(JSONArray jsonArray) {
        ArrayList list = new ArrayList<>();

        try {
            if (jsonArray != null) {
                int len = jsonArray.length();

                for (int i = 0; i < len; i++) {
                    list.add(jsonArray.get(i).toString());
                }
            }

        } catch (JSONException e) {
        }


        return list;
    }

    /**
     * Left-pads with zeros to 13 characters, so shorter codes such as a 12-digit UPC-A are checked
     * as EAN-13 with a leading 0; longer input is left as it is. The 13th character is compared as
     * text with the digit computed from the first 12. Example: "17" pads to "0000000000017", whose
     * first 12 digits give 7, so it is valid. For input longer than 13 characters lastDigit holds
     * everything from the 13th character on, which cannot equal one digit.
     */
    public static boolean isValidEan(String ean) {

        ean = StringUtils.leftPad(ean, 13, "0");

        String lastDigit    = ean.substring(12);
        String firstDigits  = ean.substring(0,12);

        // Logs the padded code, its two parts and the computed digit at info level through
        // logDebug.
        logDebug("EAN: " + ean + " 12 DIGITS: " +  firstDigits + " Last: " + lastDigit + " Control:" + computeEanCheckDigit(ean.substring(0,12)));

        return lastDigit.equals(String.valueOf(computeEanCheckDigit(ean.substring(0, 12))));
    }

    /**
     * Returns the asset's text with lines joined by '\n' and no trailing newline; readLine strips
     * "\r\n" and "\r" too, so every line ending comes out as '\n'. On an IOException while opening
     * or reading it logs and returns null. The reader, and the stream under it, are closed in
     * finally, which also runs after the return inside try.
     */
    public static String readAsset(Context context, String path) {

        BufferedReader in = null;

        try {

            StringBuilder buf = new StringBuilder();

            InputStream is = context.getAssets().open(path);

            in = new BufferedReader(new InputStreamReader(is));

            String str;
            // isFirst keeps a '\n' from being written before the first line, so separators only
            // fall between lines.
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst) isFirst = false;
                else buf.append('\n');
                buf.append(str);
            }

            return buf.toString();

        } catch (IOException e) {
            AppLogger.debug("VT", "Error opening asset " + path);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLogger.debug("VT", "Error closing asset " + path);
                }
            }
        }

        return null;
    }

    /**
     * Null messages are dropped; others go to AppLogger at info level under the tag "VT".
     */
    public static void logDebug(String msg) {

        if(msg != null) {
            AppLogger.info("VT", msg);
        }
    }

    public static Intent facebookIntent(PackageManager pm, String url) {

        Intent intent = null;

        try {

            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));

            if(!applicationInfo.enabled || intent.resolveActivity(pm) == null) {
                intent = null;
            }

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        return intent;
    }

    /**
     * Targets the Instagram app with the unchanged URL; the fallback cases match facebookIntent,
     * and a missing, disabled or unresolved app yields a plain ACTION_VIEW intent, so the result
     * is never null.
     */
    public static Intent instagramIntent(PackageManager pm, String url) {

        Intent intent = null;

        try {

            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.instagram.android", 0);

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // Pinning the package makes the link open in that app. The code below falls back to a
            // generic viewer when this is not possible.
            intent.setPackage("com.instagram.android");

            if(!applicationInfo.enabled || intent.resolveActivity(pm) == null) {
                intent = null;
            }

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        return intent;
    }

    public static void openPlayStore(Context ctx, String packageName) {

        if (ctx == null) {
            return;
        }

        final String appPackage = "com.android.vending"; //Google play market package
        final String appUrl = "market://details?id=" + packageName;

        boolean isAppInstalled = false;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));

        PackageManager packageManager = ctx.getPackageManager();

        //It finds all apps that can handle market intent
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        for (ResolveInfo rInfo : list) {
            String handlerPackage = rInfo.activityInfo.applicationInfo.packageName;

            //If Google Play is installed,
            if (handlerPackage.equals(appPackage)) {
                isAppInstalled = true;

                //create component name with package name and activity name
                ComponentName cn = new ComponentName(rInfo.activityInfo.applicationInfo.packageName, rInfo.activityInfo.name);

                //Open Google Play App directly
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Reset-if-needed and clear-top bring an existing store task forward on the
                // requested listing rather than on whatever screen it last showed.
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Setting the component makes the intent explicit for that one activity, so no
                // chooser is shown.
                intent.setComponent(cn);
                ctx.startActivity(intent);

                break;
            }
        }

        //launch on browser if play store is not installed
        if (!isAppInstalled) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Builds count characters, each drawn uniformly from the 62 digits and ASCII letters through
     * SecureRandom.nextInt, so each character carries about 5.95 bits. Count 0 gives ""; a
     * negative count throws from the StringBuilder constructor.
     */
    public static String randomAlphanumeric(int count) {
        final String alphaNumericString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        StringBuilder builder = new StringBuilder(count);

        for(int i = 0; i < count; i++) {
            builder.append(alphaNumericString.charAt(secureRandom.nextInt(alphaNumericString.length())));
        }

        return builder.toString();
    }

    /**
     * Plays scaleIn with no start offset as tap feedback.
     */
    public static void animateTap(final View view) {
        scaleIn(view, null);
    }

    /**
     * Grows the view from zero to full size around its centre over 300 ms; the
     * OvershootInterpolator carries the scale briefly past 1 before it settles.
     */
    public static void scaleIn(final View view, Integer delay) {
        //Scale in
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        if(delay != null) {
            scale.setStartOffset(300);
        }
        scale.setInterpolator(new OvershootInterpolator());
        view.startAnimation(scale);
    }

    /**
     * API 16 and later use setBackground; older releases only have the deprecated
     * setBackgroundDrawable, which the warning suppression covers.
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Same as the full overload with showCross and horizontal both false.
     */
    public static AnimationAdapter createProductAdapter(View v, ArrayList<Product> products, int recyclerId, int emptyId, String sessionId, ShoppingActions shoppingActions, SkuSelector skuSelector, boolean businessCart) {
        return createProductAdapter(v, products, recyclerId, emptyId, sessionId, false, shoppingActions, skuSelector, businessCart);
    }

    /**
     * Same as the full overload with horizontal set to false.
     */
    public static AnimationAdapter createProductAdapter(View v, ArrayList<Product> products, int recyclerId, int emptyId, String sessionId, boolean showCross, ShoppingActions shoppingActions, SkuSelector skuSelector, boolean businessCart) {
        return createProductAdapter(v, products, recyclerId, emptyId, sessionId, showCross, false, shoppingActions, skuSelector, businessCart);
    }

    /**
     * Binds products to the RecyclerView with id recyclerId inside v, hides the view with id
     * emptyId and returns the animated wrapper that becomes the adapter. Repeated calls on the
     * same RecyclerView get a fresh adapter each time, while the spacing decoration is only added
     * once.
     */
    public static AnimationAdapter createProductAdapter(View v, ArrayList<Product> products, int recyclerId, int emptyId, String sessionId, boolean showCross, boolean horizontal, ShoppingActions shoppingActions, SkuSelector skuSelector, boolean businessCart) {

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(v.getContext(), RecyclerView.HORIZONTAL, false);

        final ArrayList<Product> filtered = new ArrayList<>();

        RecyclerView recyclerView = v.findViewById(recyclerId);
        recyclerView.setAdapter(null);
        // Out-of-stock products are shown only when caching is off; with caching on, products
        // whose hasStock is false are dropped. Either way the adapter works on the new filtered
        // list, not on the caller's list.
        final boolean showOos = !AppConfig.getDefaultConfig().isUseCache();

        if (showOos) {
            filtered.addAll(products);
        } else {
            for (Product p : products) {
                if (p.hasStock()) {
                    filtered.add(p);
                }
            }
        }

        // Selection passes straight through to skuSelector, but cartQuantityAt positions index
        // filtered, so the count is looked up for the main SKU of the filtered product. Example:
        // with callers' list [A, B out of stock, C, D] and caching on, position 2 maps to D, the
        // caller's fourth product.
        ProductAdapter adapter = new ProductAdapter(filtered, showCross, sessionId, shoppingActions,
            new SkuSelector() {
                @Override
                public void onSelectProduct(Product product) {
                    skuSelector.onSelectProduct(product);
                }

                // The adapter is always told a count of 0 for any SKU here. Real counts come only
                // through cartQuantityAt.
                @Override
                public int countOf(Sku sku) {
                    return 0;
                }

                @Override
                public int cartQuantityAt(int position) {
                    return skuSelector.countOf(filtered.get(position).getMainSku());
                }
            }, businessCart
        );

        layoutManager.setAutoMeasureEnabled(true);

        int offset = 10;

        // Checking the decoration count keeps repeated calls on the same RecyclerView from
        // stacking another spacing decoration with offset 10 each time.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(offset));
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new FadeInAnimator());

        final AnimationAdapter animatedAdapter;
        // In the horizontal case a fade-in adapter with a mild overshoot sits inside the scale-in
        // adapter, so items both fade and scale in; otherwise they only scale in.
        if (horizontal) {
            AlphaInAnimationAdapter alphaInAdapter = new AlphaInAnimationAdapter(adapter);
            alphaInAdapter.setDuration(500);
            alphaInAdapter.setFirstOnly(false);
            alphaInAdapter.setInterpolator(new OvershootInterpolator(.5f));
            animatedAdapter = new ScaleInAnimationAdapter(alphaInAdapter);
        } else {
            animatedAdapter = new ScaleInAnimationAdapter(adapter);
        }
        // setFirstOnly(false) replays the item animation every time a row is bound, including when
        // it scrolls back into view, not just the first time.
        animatedAdapter.setFirstOnly(false);

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(animatedAdapter);

        v.findViewById(emptyId).setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        return animatedAdapter;
    }

    /**
     * Only views whose layout params support margins are changed; others are left untouched. On
     * API 17 and later the start and end margins are set from left and right as well, so relative
     * margins, which take precedence once resolved, carry the same values. requestLayout makes the
     * new margins take effect.
     */
    @SuppressWarnings("deprecation")
    public static void setMarginsCompat(View view, int left, int top, int right, int bottom) {

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                p.setMarginEnd(right);
                p.setMarginStart(left);
            }

            view.requestLayout();
        }
    }

    public static void shareProduct(Context context, Product product) {
        String url = product.getUrl();


        if(url != null) {
            Uri uri = Uri.parse(url);
            String authority;
            Store store = Store.restore(context);

            if(store != null && !isNullOrEmpty(store.getBaseUrl())) {
                authority = Uri.parse(store.getBaseUrl()).getAuthority();
            } else {
                authority = "www.store.example";
            }

            // The URL is rebuilt only when the host differs, so a link already on the expected
            // host is shared unchanged.
            if(!uri.getAuthority().equals(authority)) {
                url = uri.buildUpon().authority(authority).build().toString();
            }
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, product.getName());
        sharingIntent.setType("text/plain");

        context.startActivity(Intent.createChooser(sharingIntent, context.getText(R.string.sendTo)));
    }

    /**
     * Shows the dialog only when AppConfig enables cross delivery; otherwise nothing is shown and
     * acceptContinueRunnable never runs. showCrossdocking picks the single-product text over the
     * multiple-product text. Without a runnable no accept button is added, leaving only cancel.
     */
    public static void showCrossDeliveryDialog(Context context, boolean showCrossdocking, Runnable acceptContinueRunnable) {

        if (AppConfig.getDefaultConfig().isCrossDeliveryEnabled()) {

            final CustomAlertDialog dialog = new CustomAlertDialog(context);

            if (showCrossdocking) {
                dialog.setDescription(R.string.product_cross_delivery_dialog_description_single);
            } else {
                dialog.setDescription(R.string.product_cross_delivery_dialog_description_multiple);
            }

            if (acceptContinueRunnable != null) {
                // The dialog is dismissed before the runnable runs, so the continuation starts
                // with the dialog already closed.
                dialog.setAcceptButton(R.string.product_cross_delivery_dialog_accept, view -> {
                    dialog.dismiss();
                    acceptContinueRunnable.run();
                });
            }

            dialog.setCancelText(R.string.cancel);
            dialog.show();
        }

    }

    public static void animateScrollY(ScrollView container, int targetY, int duration) {
        // The duration is in milliseconds; the scroll runs from the current position to targetY.
        ObjectAnimator.ofInt(container, "scrollY", targetY).setDuration(duration).start();
    }

    /**
     * Runs a view animation from fromAlpha to toAlpha over duration ms. The view's own alpha is
     * reset to 1 first because the animation's alpha is multiplied with it; a leftover alpha of
     * 0.5 would otherwise halve every frame. setFillAfter keeps the final alpha drawn after the
     * animation ends.
     */
    public static void fadeTo(final View viewFadeTo, final float fromAlpha, float toAlpha, final int duration) {
        final Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        viewFadeTo.setAlpha(1);
        viewFadeTo.startAnimation(animation);
    }

    /**
     * Moves the view to the given translation through its property animator while a separate view
     * animation fades it, both over 300 ms. No fill-after is set, so when the fade ends the
     * visibility decides what remains: VISIBLE only when toAlpha is exactly 1, GONE for any other
     * value, e.g. 0.5 ends hidden.
     */
    public static void translateAndFade(final View viewFadeTo, float x, float y, final float fromAlpha, final float toAlpha) {
        viewFadeTo.animate().translationY(y).translationX(x).setDuration(300).start();
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (toAlpha == 1) {
                    viewFadeTo.setVisibility(View.VISIBLE);
                } else {
                    viewFadeTo.setVisibility(View.GONE);
                }
            }
        });
        viewFadeTo.startAnimation(animation);
    }

    public static void collapse(final View v, Integer durationArg) {
        collapseWithCallback(v, durationArg, null);
    }

    /**
     * Shrinks the view's height linearly from its current measured height and sets it GONE on the
     * last frame instead of writing a zero height, so the layout height is left at its last
     * shrinking value and a later expand resets it. willChangeBounds returning true tells the
     * framework the layout changes each frame. The callback, if any, runs with null when the
     * animation ends.
     */
    public static void collapseWithCallback(final View v, Integer durationArg, final ResultCallback2 callback) {
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight
                        - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Example for the default duration: 300 px at density 2.0 gives 150 ms; a view with no
        // measured height gets a zero duration.
        if(durationArg == null) {
            // Collapse speed of 1dp/ms
            anim.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        } else {
            anim.setDuration(durationArg);
        }

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback != null) {
                    callback.run(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(anim);
    }

    /**
     * Fades the view in over 300 ms with no callback.
     */
    public static void showView(View v) {
        showView(v, 300);
    }

    public static void showView(View v, int duration) {
        AppUtils.showViewAnimated(v, duration, null);
    }

    public static void showView(View v, ResultCallback2 resultCallback) {
        AppUtils.showViewAnimated(v, 300, resultCallback);
    }
    
    /**
     * Fades the view in with animation id 5 unless it is already VISIBLE, in which case the
     * callback runs at once and no animation starts. The view is set INVISIBLE first so it takes
     * its layout space; the start listener in createAnimation then makes it VISIBLE, and the
     * callback runs when the fade ends.
     */
    public static void showViewAnimated(final View v, int duration, final ResultCallback2 resultCallback) {

        if(v.getVisibility() == View.VISIBLE) {
            if(resultCallback != null) {
                resultCallback.run(null);
            }
            return;
        }

        v.setVisibility(View.INVISIBLE);
        v.startAnimation(createAnimation(5, v, duration, resultCallback));
    }

    public static void expand(final View v, Integer durationArg) {
        expandWithCallback(v, durationArg, null);
    }

    /**
     * Measures the view's wanted height, shows it at height 1, then grows the height linearly to
     * that target. On the last frame the height becomes WRAP_CONTENT rather than the measured
     * number, so later content changes can still resize the view. The callback, if any, runs with
     * null at the end.
     */
    public static void expandWithCallback(final View v, Integer durationArg, final ResultCallback2 callback) {
        v.measure(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                    ? FrameLayout.LayoutParams.WRAP_CONTENT
                    : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        if(durationArg == null) {
            // Example for the default duration: a 450 px target at density 3.0 gives 150 ms.
            animation.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        } else {
            animation.setDuration(durationArg);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback != null) {
                    callback.run(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(animation);
    }

    public static void expandMeasured(final View v, Integer durationArg) {
        expandMeasuredWithCallback(v, durationArg, null);
    }

    /**
     * Like expandWithCallback, but the target is measured against the view's current width less
     * its left and right margins, with no limit on height, and the final height stays at that
     * measured number instead of WRAP_CONTENT. The layout params are cast to
     * LinearLayout.LayoutParams, so the view must sit in a LinearLayout or a ClassCastException is
     * thrown.
     */
    public static void expandMeasuredWithCallback(final View v, Integer durationArg, final ResultCallback2 callback) {
        v.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();

        int width = v.getWidth() - lp.leftMargin - lp.rightMargin;
        v.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // Height starts at 0 and is rewritten each frame, e.g. a 200 px target at half-way gives
        // 100 px.
        v.getLayoutParams().height = 0;

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        if(durationArg == null) {
            // Example for the default duration: 200 px at density 2.0 gives 100 ms.
            anim.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        } else {
            anim.setDuration(durationArg);
        }

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback != null) {
                    callback.run(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(anim);
    }

    /**
     * Returns brandEcomId from the stored JSON text, or 0 when the key is absent or the text does
     * not parse.
     */
    public static int getBrandEcomId(String json) {
        return getJsonIntValue(json, "brandEcomId");
    }

    /**
     * Same parsing as getBrandEcomId for cart_limit, with 0 for a missing key or unreadable text.
     */
    public static int getCartLimit(String json) {
        return getJsonIntValue(json, "cart_limit");
    }

    /**
     * Example: the text ["{\"brandEcomId\":5}"] cleans to {"brandEcomId":5} and gives 5. Every
     * bracket is removed, including any inside the object, and optInt gives 0 for a missing key or
     * a value that cannot be read as a number.
     */
    private static int getJsonIntValue(String json, String key) {
        // Unescape the stored value and drop the array brackets so it parses as a single object
        String cleanJson = json.replace("\\", "").replace("\"{", "{").replace("}\"", "}").replace("[", "").replace("]", "");
        try {
            return new JSONObject(cleanJson).optInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Fades the view out over 300 ms with no callback.
     */
    public static void hideView(View v) {
        hideView(v, 300);
    }

    public static void hideView(View v, int duration) {
        AppUtils.hideViewAnimated(v, duration, null);
    }

    public static void hideView(View v, ResultCallback2 resultCallback) {
        AppUtils.hideViewAnimated(v, 300, resultCallback);
    }
    
    /**
     * Mirror of showViewAnimated with animation id 6: a view that is not VISIBLE gets the callback
     * at once and no animation. Otherwise the view is set INVISIBLE before the fade starts, and
     * createAnimation's end listener sets it GONE, freeing its layout space, before running the
     * callback.
     */
    public static void hideViewAnimated(final View v, int duration, final ResultCallback2 resultCallback) {

        if(v.getVisibility() != View.VISIBLE) {
            if(resultCallback != null) {
                resultCallback.run(null);
            }
            return;
        }

        v.setVisibility(View.INVISIBLE);
        v.startAnimation(createAnimation(6, v, duration, resultCallback));
    }

    /**
     * Only "Si" counts as yes, in any letter case, once the array wrapper is stripped: ["Si"] and
     * "SI" give true, while "Sí" with an accent, "Yes" or " Si" with a leading space give false. A
     * null value throws NullPointerException.
     */
    public static boolean isYes(String value) {
        // Remove the brackets and double quotes that wrap a value sent as an array
        value = value.replace("[\"", "").replace("\"]", "");
        return value.equalsIgnoreCase("Si");
    }

    /**
     * Checks digit according the EAN 13 spec
     * 1*d1 + 3*d2 + 1*d3 + 3*d4 + 1*d5 + 3*d6 + 1*d7 + 3*d8 + 1*d9 + 3*d10 + 1*d11 + 3*d12
     *
     * @param upcstring the first 12 digits of the code
     * @return digit as int
     */
    public static int computeEanCheckDigit(String upcstring) {
        final char[] chars = upcstring.toCharArray();
        final int[] weights = {1, 3};
        int sum = 0;

        // The weight for index i is weights[i % 2], so even indexes weigh 1 and odd ones 3,
        // matching d1 at index 0.
        for (int i = 0; i < chars.length; i++) {
            final int numericValue = Character.getNumericValue(chars[i]);
            final int weight = weights[i % 2];

            sum += numericValue * weight;
        }

        // Worked example: for "000000000001" only the last digit counts, with weight 3, so sum = 3
        // and result = 10 - 3 = 7. A sum that is a multiple of 10 gives 10, which the check below
        // turns into 0.
        int result = 10 - sum % 10;

        if (result == 10) {
            result = 0;
        }

        return result;
    }

    public static void noOp(String value) {
    }

    /**
     * Same as the full overload with no callback.
     */
    public static Animation createAnimation(int animId, View view, int duration) {
        return AppUtils.createAnimation(animId, view, duration, null);
    }
    /**
     * Utility function to create a view animation with its listener. Argument view will be set to 'visible'
     * when an entering animation starts, or to 'gone' when a leaving animation is finished.
     */
    public static Animation createAnimation(int animId, View view, int duration, ResultCallback2 resultCallback) {

        // visibility stays -1 for ids outside 1 to 10; neither listener branch matches it, so the
        // default no-movement animation leaves visibility alone and only runs the callback.
        int visibility = -1;
        Animation animation = null;

        // Translations are fractions of the parent's size, so id 1 starts one full parent width to
        // the left and ends in place. Ids 1, 2, 5, 8 and 9 enter and become VISIBLE at start; ids
        // 3, 4, 6, 7 and 10 leave and become GONE at the end. Ids 7 and 8 make the same downward
        // move and differ only in that final visibility.
        switch (animId) {

            case 1: //in from left
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                visibility = View.VISIBLE;
                break;
            case 2: //in from right
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                visibility = View.VISIBLE;
                break;
            case 3: //left
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                visibility = View.GONE;
                break;
            case 4: //right
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                visibility = View.GONE;
                break;
            case 5: //fadeIn
                animation = new AlphaAnimation(0.0f, 1.0f);
                visibility = View.VISIBLE;
                break;
            case 6: //fadeOut
                animation = new AlphaAnimation(1.0f, 0.0f);
                visibility = View.GONE;
                break;
            case 7: //down, then hide
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
                visibility = View.GONE;
                break;
            case 8: //down
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
                visibility = View.VISIBLE;
                break;
            case 9: //up-to-down
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                visibility = View.VISIBLE;
                break;
            case 10: //down-to-up
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
                visibility = View.GONE;
                break;
            default: //no movement
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                break;
        }

        final int finalVisibility = visibility;
        
        animation.setDuration(duration);
        // Every id shares the accelerating interpolator, so motion starts slow and ends fast.
        animation.setInterpolator(new AccelerateInterpolator());
        
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(finalVisibility == View.VISIBLE && view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback runs after the GONE change, so it already sees the final
                // visibility.
                if(finalVisibility == View.GONE && view != null) {
                    view.setVisibility(View.GONE);
                }
                if(resultCallback != null) {
                    resultCallback.run(null);
                }
            }
        });

        return animation;
    }

    /**
     * Maps 1 to 12 to Spanish month names, e.g. 1 gives "Enero"; any other value, including 0,
     * gives "". Calendar.MONTH counts from 0, so its values are one below this numbering.
     */
    public static String getMonthName(int month) {
        String monthName = "";
        if (month == 1) {
            monthName = "Enero";
        } else if (month == 2) {
            monthName = "Febrero";
        } else if (month == 3) {
            monthName = "Marzo";
        } else if (month == 4) {
            monthName = "Abril";
        } else if (month == 5) {
            monthName = "Mayo";
        } else if (month == 6) {
            monthName = "Junio";
        } else if (month == 7) {
            monthName = "Julio";
        } else if (month == 8) {
            monthName = "Agosto";
        } else if (month == 9) {
            monthName = "Septiembre";
        } else if (month == 10) {
            monthName = "Octubre";
        } else if (month == 11) {
            monthName = "Noviembre";
        } else if (month == 12) {
            monthName = "Diciembre";
        }
        return monthName;
    }

    /**
     * Maps 1 to 7 to Spanish weekday names starting from Monday, e.g. 1 gives "Lunes" and 7
     * "Domingo"; other values give "". Calendar.DAY_OF_WEEK starts at Sunday = 1, so passing it
     * directly gives the next day's name, e.g. Calendar.SUNDAY yields "Lunes".
     */
    public static String getWeekdayName(int day) {
        String dayName = "";
        if (day == 1) {
            dayName = "Lunes";
        } else if (day == 2) {
            dayName = "Martes";
        } else if (day == 3) {
            dayName = "Miércoles";
        } else if (day == 4) {
            dayName = "Jueves";
        } else if (day == 5) {
            dayName = "Viernes";
        } else if (day == 6) {
            dayName = "Sábado";
        } else if (day == 7) {
            dayName = "Domingo";
        }
        return dayName;
    }


    /**
     * Decomposes with NFD so accented letters split into a base letter and a combining mark, then
     * keeps only characters up to U+007F. For example "Miércoles" becomes "Miercoles" and "ñ"
     * becomes "n". Characters with no ASCII base, such as "ß" or any non-Latin letter, are dropped
     * entirely rather than replaced.
     */
    public static String removeAccents(String string) {
        char[] chars = new char[string.length()];
        String normalized = Normalizer.normalize(string, Normalizer.Form.NFD);
        int j = 0;
        for (int i = 0, l = normalized.length(); i < l; ++i) {
            char c = normalized.charAt(i);

            if (c <= '\u007F') {
                chars[j++] = c;
            }
        }

        return new String(chars, 0, j);
    }
}
