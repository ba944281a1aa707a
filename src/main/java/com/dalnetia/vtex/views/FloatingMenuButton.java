package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.CompletionListener;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.fragments.FavouritesFragment;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Product;

/**
 * Floating action menu of one product row or cell: favourite, add to a shopping list and share.
 * <br />
 *
 * The pressed state reports whether the menu is open. It is kept here rather than in the View
 * pressed flag, which the row's own touches would change.
 */
public class FloatingMenuButton extends LinearLayout implements View.OnClickListener {

    private View itemsLayout;
    private ImageView favouriteView;
    private Product product;
    private ShoppingActions listener;
    private CompletionListener interactionListener;
    private String parentFragment;
    /**
     * Backs isPressed(); only open, close and reset change it.
     */
    private boolean open;

    public FloatingMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the menu items; the owning holder calls it once, before any other method.
     */
    public void setUp() {
        // Inflating with this as root adds the items as children, so a second call would add a
        // second copy.
        inflate(getContext(), R.layout.floating_menu_button, this);

        itemsLayout = findViewById(R.id.floating_menu_items);
        favouriteView = findViewById(R.id.floating_menu_favourite);
        favouriteView.setOnClickListener(this);
        findViewById(R.id.floating_menu_list).setOnClickListener(this);
        findViewById(R.id.floating_menu_share).setOnClickListener(this);
    }

    /**
     * Shows the items, with the favourite icon matching the product, and tells the interaction
     * listener so that other open menus can close.
     */
    public void open() {
        open = true;
        // setProduct must have been called first. The favourite state is read again on every open,
        // so a change made since the last open shows correctly.
        favouriteView.setImageResource(FavouritesFragment.isFavourite(getContext(), product.getId()) ?
                R.drawable.favourite_active : R.drawable.favourite_inactive);
        AppUtils.showView(itemsLayout);

        // The interaction listener is optional; without one, other open menus stay as they are.
        if (interactionListener != null) {
            interactionListener.onMenuOpened();
        }
    }

    public void close() {
        open = false;
        AppUtils.hideView(itemsLayout);
    }

    /** Closes the menu at once, without animation, for a recycled row */
    public void reset() {
        open = false;
        // Stops any animation still running on the items, so the recycled row does not show a
        // half-finished one.
        itemsLayout.clearAnimation();
        itemsLayout.setVisibility(GONE);
    }

    @Override
    public boolean isPressed() {
        return open;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setListener(ShoppingActions listener) {
        this.listener = listener;
    }

    public void setMenuButtonInteractionListener(CompletionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Tag of the screen showing the product; a signed-out user adding to a list returns to it
     * after signing in.
     */
    public void setParentFragment(String parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floating_menu_favourite:
                // The stored favourite is toggled first, then the listener gets the new state:
                // true when the product is now a favourite.
                boolean isFavourite = FavouritesFragment.isFavourite(getContext(), product.getId());
                if (isFavourite) {
                    FavouritesFragment.removeFavourite(getContext(), product.getId());
                } else {
                    FavouritesFragment.addFavourite(getContext(), product.getId());
                }
                // The listener must be set before any item is clicked; it is not null-checked.
                listener.onFavouriteChanged(!isFavourite);
                break;
            case R.id.floating_menu_list:
                // Passes the main SKU id, not the product id; parentFragment is null if
                // setParentFragment was never called.
                listener.onAddToList(product.getMainSku().getId(), parentFragment);
                break;
            case R.id.floating_menu_share:
                AppUtils.shareProduct(getContext(), product);
                break;
        }
        // Every click closes the menu, including ids not handled above.
        close();
    }
}
