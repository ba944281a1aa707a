/*
 * Row of social and return-policy icons. Each icon is shown only when its link is non-empty, and
 * one click handler either opens the matching link in another app or, for the return-policy icon,
 * asks a NavigationListener to open RegretFragment. The constructor finds the views before setting
 * visibility and listeners, since both steps need the fields assigned. The Facebook link comes
 * from the stored Store when it has one.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.NavigationListener;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.fragments.RegretFragment;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Store;

public class SocialIconsLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Optional; it stays null until setNavigationViewListener is called, and the return-policy
     * click checks for that.
     */
    private NavigationListener navigationListener;
    private View facebookView;
    private View twitterView;
    private View youtubeView;
    private View linkedinView;
    private View emailView;
    private View instagramView;
    private View regretView;

    public SocialIconsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialIconsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LinearLayout.inflate(context, R.layout.social_icons, this);

        findViews();
        updateVisibility();
        setListeners();
    }

    private void findViews() {
        facebookView = findViewById(R.id.facebook);
        twitterView = findViewById(R.id.twitter);
        youtubeView = findViewById(R.id.youtube);
        linkedinView = findViewById(R.id.linkedin);
        emailView = findViewById(R.id.email);
        instagramView = findViewById(R.id.instagram);
        regretView = findViewById(R.id.regret);
    }

    private void updateVisibility() {
        // Visibility is decided once, at construction. Because getFacebookUrl falls back to a
        // built-in link, the Facebook icon is always shown.
        facebookView.setVisibility(!AppUtils.isNullOrEmpty(getFacebookUrl()) ? View.VISIBLE : View.GONE);
        twitterView.setVisibility(!AppUtils.isNullOrEmpty("") ? View.VISIBLE : View.GONE);
        youtubeView.setVisibility(!AppUtils.isNullOrEmpty("https://www.youtube.com/user/SampleShopChannel") ? View.VISIBLE : View.GONE);
        linkedinView.setVisibility(!AppUtils.isNullOrEmpty("") ? View.VISIBLE : View.GONE);
        emailView.setVisibility(!AppUtils.isNullOrEmpty("") ? View.VISIBLE : View.GONE);
        instagramView.setVisibility(!AppUtils.isNullOrEmpty("https://www.instagram.com/sample_shop/") ? View.VISIBLE : View.GONE);
        // The return-policy icon depends on the default AppConfig's URL, which is read only here.
        regretView.setVisibility(!AppUtils.isNullOrEmpty(AppConfig.getDefaultConfig().getReturnPolicyUrl()) ? View.VISIBLE : View.GONE);
    }

    private void setListeners() {
        facebookView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        youtubeView.setOnClickListener(this);
        linkedinView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        instagramView.setOnClickListener(this);
        regretView.setOnClickListener(this);
    }

    /**
     * Store.restore runs on every call, so a click uses the most recently stored store. Its
     * Facebook URL wins only when it is non-null and non-empty; otherwise the built-in link is
     * returned.
     */
    private String getFacebookUrl() {
        Store store = Store.restore(getContext());
        String result = "https://www.facebook.com/sampleshop?fref=ts";
        if (store != null && !AppUtils.isNullOrEmpty(store.getFacebookUrl()))
            result = store.getFacebookUrl();

        return result;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches by view id, since this one listener serves all seven icons.
        switch (v.getId()) {
            case R.id.facebook:
                // AppUtils builds the intent from the package manager and the URL, and the view's
                // Context starts it.
                getContext().startActivity(AppUtils.facebookIntent(getContext().getPackageManager(), getFacebookUrl()));
                break;
            case R.id.twitter:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                getContext().startActivity(intent);
                break;
            case R.id.youtube:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/SampleShopChannel"));
                getContext().startActivity(intent);
                break;
            case R.id.linkedin:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                getContext().startActivity(intent);
                break;
            case R.id.email:
                intent = new Intent(android.content.Intent.ACTION_VIEW, 
                        Uri.parse("" + ""));
                getContext().startActivity(intent);
                break;
            case R.id.instagram:
                getContext().startActivity(AppUtils.instagramIntent(getContext().getPackageManager(),
                        "https://www.instagram.com/sample_shop/"));
                break;
            case R.id.regret:
                // Without a listener, the click is ignored.
                if (navigationListener != null) {
                    navigationListener.onNavigate("REGRET", RegretFragment.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the return-policy icon uses this listener.
     */
    public void setNavigationViewListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }
}
