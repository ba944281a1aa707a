/*
 * Base for product list item holders that carry a FloatingMenuButton toggled by tapping an anchor
 * view. Subclasses supply both view ids through menuButtonId and anchorId, which the constructor
 * resolves, so those ids must exist in the item layout. Each bind resets the menu and hides the
 * anchor, and both become visible only once the product image has loaded.
 */
package com.dalnetia.vtex.holders;

import android.content.Context;
import android.view.View;

import com.dalnetia.vtex.callbacks.CompletionListener;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.views.FloatingMenuButton;

/**
 * Base class for item of View Holders with {@link FloatingMenuButton}
 */
public abstract class FloatingMenuItemHolder extends ProductItemBaseViewHolder {

  private FloatingMenuButton menuButton;
  private View anchorView;

  FloatingMenuItemHolder(Context context, View itemView, SkuSelector skuSelector) {
    super(context, itemView, skuSelector);

    // These calls run inside the constructor, so subclass overrides run before the subclass's own
    // fields are set and must not read them.
    menuButton = itemView.findViewById(menuButtonId());
    menuButton.setUp();
    anchorView = itemView.findViewById(anchorId());
    anchorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // isPressed() serves as the open flag here: an open menu closes and a closed one opens.
        if (menuButton.isPressed()) {
          menuButton.close();
        } else {
          menuButton.open();
        }
      }
    });
  }

  @Override
  protected void onImageLoaded() {
    menuButton.setVisibility(View.VISIBLE);
    anchorView.setVisibility(View.VISIBLE);
  }

  @Override
  public void bind(int position, Product product) {
    menuButton.reset();
    anchorView.setVisibility(View.INVISIBLE);
    menuButton.setProduct(product);

    super.bind(position, product);
  }

  public void closeMenu() {
    menuButton.close();
  }

  public boolean isMenuOpen() {
    return menuButton.isPressed();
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
