package com.dalnetia.vtex;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.SelectorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product page: opened by link (banners, deep links) and by id (a tap on a search result),
 * its variation selector, quantity buttons, related products and share.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest extends CatalogTestBase {

    /** Opens a product page by its link, as a banner or deep link does, and waits for it. */
    private static void openProduct(Main main, String link, String name) {
        main.openProductLink("pl", link);
        // Both checks are needed: the name alone could show before the page's controls exist.
        waitFor("the product page", () -> findText(main, name) != null
                && main.findViewById(R.id.productQuantity) != null);
    }

    /** Opens the yogurt (two flavours, SKUs 1031 and 1032). */
    private static Main openYogurt() {
        Main main = openMain();
        openProduct(main, "yogur-bebible-1-l", "Yogur bebible 1 L");
        return main;
    }

    /** Picks one of the two values that the variation selector lists. */
    private static void pickValue(Main main, String value) {
        ListView values = main.findViewById(R.id.itemSelectorList);
        waitFor("the two values", () -> values.getAdapter() != null && values.getAdapter().getCount() == 2);
        // Any value other than the first picks position 1. This relies on exactly two values,
        // which was waited for above.
        int position = value.equals(((SelectorItem) values.getAdapter().getItem(0)).name) ? 0 : 1;
        // The row view is built fresh, so the click works whether or not the list has laid the row
        // out.
        values.performItemClick(values.getAdapter().getView(position, null, values), position, position);
    }

    @Test
    public void searchResultTapOpensTheProductById() {
        Main main = openMain();
        search(main, "tannat");
        waitFor("the search result", () -> gridNames(main).size() == 1);

        android.widget.GridView grid = main.findViewById(R.id.productGrid);
        grid.performItemClick(gridCard(main, 0), 0, 0);

        waitFor("the product page", () -> main.findViewById(R.id.productQuantity) != null
                && findText(main, "Vino tinto tannat 750 ml") != null);
    }

    @Test
    public void choosingAFlavourSelectsItsSku() {
        Main main = openYogurt();
        View buy = main.findViewById(R.id.buy);
        // With two flavours no SKU is chosen yet, so buy stays off.
        assertFalse("no flavour chosen yet", buy.isEnabled());

        ((View) findText(main, "Sabor").getParent()).performClick();
        pickValue(main, "Vainilla");

        waitFor("the chosen flavour", () -> findText(main, "Vainilla") != null);
        assertTrue(buy.isEnabled());
        buy.performClick();
        assertNotNull("the vanilla SKU is in the cart", Cart.getInstance().getById("1032"));
        // Only the vanilla SKU goes in, not the other flavour.
        assertNull(Cart.getInstance().getById("1031"));
    }

    @Test
    public void quantityButtonsChangeTheAmount() {
        Main main = openMain();
        openProduct(main, "leche-entera-1-l", "Leche entera 1 L");
        TextView quantity = main.findViewById(R.id.productQuantity);

        // The amount starts at 1: two taps make 3, one subtraction makes 2.
        main.findViewById(R.id.addQuantity).performClick();
        main.findViewById(R.id.addQuantity).performClick();
        assertEquals("3", quantity.getText().toString());
        main.findViewById(R.id.subtractQuantity).performClick();
        assertEquals("2", quantity.getText().toString());

        main.findViewById(R.id.buy).performClick();
        assertEquals(2, Cart.getInstance().getById("1011").getSelectedQuantity());
    }

    @Test
    public void relatedProductsShowTheCategorysOthers() {
        Main main = openYogurt();
        // Related products are loaded only after their wrapper is tapped.
        main.findViewById(R.id.relatedWrapper).performClick();
        waitFor("the related products", () -> {
            RecyclerView related = main.findViewById(R.id.related);
            return related.isShown() && related.getAdapter() != null && related.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void shareSendsTheProductLink() {
        Main main = openYogurt();
        main.findViewById(R.id.share).performClick();

        // Share opens a chooser that wraps an ACTION_SEND carrying the product's link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("yogur-bebible-1-l"));
    }

    /**
     * A product page with nothing else to show reopens the product left open last time; when its
     * SKU is no longer sold, the page says the product is not found.
     */
    @Test
    public void productNoLongerSoldShowsNotFound() {
        // The saved product, together with the held product and fetch-by-id flag cleared next,
        // leaves the page only the saved product to reopen.
        new Product().save(context(), "999999", 1);
        CheckoutState.getInstance().setProduct(null).setFetchProductById(false);
        Main main = openMain();
        // The id "999" matches no product sold, so the not-found notice shows.
        main.openProductPage("pi", "999", null);
        waitFor("the not-found notice", () -> main.findViewById(R.id.productNotFound) != null
                && main.findViewById(R.id.productNotFound).isShown());
    }

    /** A link to no product (a stale banner, say) shows the "product not found" notice. */
    @Test
    public void unknownLinkShowsNotFound() {
        Main main = openMain();
        main.openProductLink("pl", "producto-inexistente");
        waitFor("the not-found notice", () -> main.findViewById(R.id.productNotFound) != null
                && main.findViewById(R.id.productNotFound).isShown());
    }

    /** The bucket's two SKUs differ in colour and share their one size: a colour picks its SKU. */
    @Test
    public void choosingAColourSelectsItsSkuBesideASharedSize() {
        Main main = openMain();
        openProduct(main, "balde-10-l", "Balde 10 L");
        // The selector rows are tagged with their variation name.
        View colour = main.findViewById(R.id.skuSelectorWrapper).findViewWithTag("Color");
        colour.performClick();
        pickValue(main, "Azul");

        // The row label shows the chosen colour. The shared size needs no choice, so buy turns on.
        assertEquals("Azul", ((TextView) colour.findViewById(R.id.skuSelectorValue)).getText().toString());
        View buy = main.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        buy.performClick();
        assertNotNull("the blue SKU is in the cart", Cart.getInstance().getById("1172"));
    }

    /** Back on a product page after another one, the amount starts again at 1, and so does the buy. */
    @Test
    public void amountStartsAgainWhenThePageComesBack() {
        Main main = openMain();
        openProduct(main, "leche-entera-1-l", "Leche entera 1 L");
        main.findViewById(R.id.addQuantity).performClick();
        main.findViewById(R.id.addQuantity).performClick();

        main.openProductLink("pl", "manteca-200-g");
        waitFor("the other product", () -> findText(main, "Manteca 200 g") != null);
        // Back is ignored while the screen change animates, so the test idles past the animation
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onBackPressed();
        // The test also waits for buy to be enabled, since the page is still being restored.
        waitFor("the first product again", () -> shown(main).getView() != null
                && findText(shown(main).getView(), "Leche entera 1 L") != null
                && shown(main).getView().findViewById(R.id.buy).isEnabled());

        View page = shown(main).getView();
        // The earlier 3 is not kept: the amount is back at 1.
        assertEquals("1", ((TextView) page.findViewById(R.id.productQuantity)).getText().toString());
        page.findViewById(R.id.buy).performClick();
        // One unit goes in, not the three chosen before leaving.
        assertEquals(1, Cart.getInstance().getById("1011").getSelectedQuantity());
    }
}
