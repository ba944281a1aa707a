/*
 * Gives single product holders, built on ProductItemHolder, the same floating-menu behaviour as
 * FloatingMenuItemHolder. Subclasses supply the menu button and anchor ids, and tapping the anchor
 * toggles the menu using isPressed() as its open state. bindProduct resets the menu and hides the
 * anchor before the base binding, and both are shown again once the image loads.
 */
package com.dalnetia.vtex.holders;

import android.view.View;

import com.dalnetia.vtex.callbacks.CompletionListener;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.views.FloatingMenuButton;

/**
 * Base class for single View Holders with {@link FloatingMenuButton}
 */
public abstract class FloatingMenuSingleHolder extends ProductItemHolder {

  private FloatingMenuButton menuButton;
  private View anchorView;

  FloatingMenuSingleHolder(View itemView, SkuSelector skuSelector) {
    super(itemView, skuSelector);

    menuButton = itemView.findViewById(menuButtonId());
    menuButton.setUp();
    anchorView = itemView.findViewById(anchorId());
    anchorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (menuButton != null) {
          if (menuButton.isPressed()) {
            menuButton.close();
          } else {
            menuButton.open();
          }
        }
      }
    });
  }

  @Override
  public boolean isItemClickable() {
    // The item counts as clickable only while the menu is open, since isPressed() holds the open
    // state.
    return menuButton.isPressed();
  }

  @Override
  protected void onImageLoaded() {
    menuButton.setVisibility(View.VISIBLE);
    anchorView.setVisibility(View.VISIBLE);
  }

  @Override
  public void bindProduct(int position, Product product, boolean showCounter,
                          boolean canBuy) {
    menuButton.reset();
    // Hidden on every rebind, so a recycled view shows no anchor until onImageLoaded makes it
    // visible again.
    anchorView.setVisibility(View.INVISIBLE);
    menuButton.setProduct(product);

    super.bindProduct(position, product, showCounter, canBuy);
  }

  public void closeMenu() {
    menuButton.close();
  }

  public void setMenuListener(ShoppingActions listener) {
    menuButton.setListener(listener);
  }

  public void setInteractionListener(CompletionListener listener) {
    menuButton.setMenuButtonInteractionListener(listener);
  }

  public void setParentTag(String parentTag) {
    menuButton.setParentFragment(parentTag);
  }

  abstract int menuButtonId();

  abstract int anchorId();
}
