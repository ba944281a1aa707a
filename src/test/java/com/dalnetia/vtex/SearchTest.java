/*
 * Tests search through Main's UI: a typed query fills the product grid, and the sort selector, the
 * brand filter in the drawer and the pager change what the grid shows. Most tests read the result
 * as the card names from gridNames and wait for it, because results load asynchronously. One test
 * calls CatalogApi.search directly and reads the geo parameter off the request it builds. Others
 * use a SearchFragment subclass to check the query hook, reload a live fragment, or return to
 * scrolled results while the screen animations are cut to zero. Shared state (the default locale,
 * AppConfig, the Cart's store and the animator duration scale) is put back in finally blocks.
 */
package com.dalnetia.vtex;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.fragments.BaseSearchFragment;
import com.dalnetia.vtex.fragments.ProductPageFragment;
import com.dalnetia.vtex.fragments.SearchFragment;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.SelectorItem;
import com.dalnetia.vtex.models.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text search from the toolbar's search overlay, and the refining of its results: sort, filters,
 * pages. The data set's Lácteos are five products; "Campo Sur" makes two of them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends CatalogTestBase {

    /**
     * These are the five Lácteos names. Tests compare them as sets whenever the grid's order is
     * not what is under test.
     */
    private static final List<String> DAIRY = Arrays.asList("Leche entera 1 L", "Leche descremada 1 L",
            "Yogur bebible 1 L", "Queso dambo", "Manteca 200 g");

    @Test
    public void typedQueryShowsItsResults() {
        Main main = openMain();
        search(main, "lacteos");
        // Both sides are turned into HashSets, so only membership counts: the default order may
        // differ from this list.
        waitFor("the dairy products", () -> new HashSet<>(gridNames(main)).equals(new HashSet<>(DAIRY)));
    }

    @Test
    public void sortByPriceOrdersTheResults() {
        Main main = openMain();
        search(main, "lacteos");
        // The test waits for all five results before sorting, so the reordering below is seen on a
        // full grid.
        waitFor("the results", () -> gridNames(main).size() == 5);

        main.findViewById(R.id.sort).performClick();
        ListView sorts = main.findViewById(R.id.itemSelectorList);
        String highestFirst = main.getString(R.string.sort_filter_price_desc);
        int position = 0;
        // The loop scans the selector's entries for the one whose name equals the price-descending
        // string, so the test does not depend on that entry's position.
        while (!highestFirst.equals(((SelectorItem) sorts.getAdapter().getItem(position)).name)) {
            position++;
        }
        sorts.performItemClick(sorts.getAdapter().getView(position, null, sorts), position, position);

        // The order is compared exactly, as a List, because the order is the point of this test.
        waitFor("the results by price, highest first", () -> gridNames(main).equals(Arrays.asList(
                "Queso dambo", "Manteca 200 g", "Yogur bebible 1 L", "Leche descremada 1 L", "Leche entera 1 L")));
    }

    @Test
    public void brandFilterNarrowsTheResults() {
        Main main = openMain();
        search(main, "lacteos");
        waitFor("the results", () -> gridNames(main).size() == 5);

        main.findViewById(R.id.filter).performClick();
        // Filters load with the results, so the "Marca" label is waited for. Its parent row is the
        // view that takes the tap.
        waitFor("the brand filter", () -> findText(main, "Marca") != null);
        ((View) findText(main, "Marca").getParent()).performClick();
        // The lookup is confined to drawerFilters, so "Campo Sur" is found as a filter value
        // inside the drawer.
        waitFor("the brand values", () -> findText(main.findViewById(R.id.drawerFilters), "Campo Sur") != null);
        findText(main.findViewById(R.id.drawerFilters), "Campo Sur").performClick();
        // Choosing a value does not change the grid until applyFilters is tapped.
        main.findViewById(R.id.applyFilters).performClick();

        waitFor("only the brand's products", () -> new HashSet<>(gridNames(main)).equals(
                new HashSet<>(Arrays.asList("Yogur bebible 1 L", "Queso dambo"))));
    }

    /** "almacen" finds the department's 25 products: 24 on the first page, the least sold on the second. */
    @Test
    public void pagerMovesBetweenPages() {
        Main main = openMain();
        search(main, "almacen");
        // With 24 cards a page, 25 products make two pages: 24 on the first and 1 on the second.
        // That is why the pager adapter must count 2.
        waitFor("the first page and two pages in the pager", () -> gridNames(main).size() == 24
                && ((RecyclerView) main.findViewById(R.id.pager_recycler_view)).getAdapter().getItemCount() == 2);
        assertTrue(gridNames(main).contains("Leche entera 1 L"));

        main.findViewById(R.id.nextPage).performClick();
        // The second page holds only the 25th product, so it is compared as an exact one-item
        // list.
        waitFor("the second page", () -> gridNames(main).equals(Arrays.asList("Atún al natural 170 g")));

        main.findViewById(R.id.previousPage).performClick();
        waitFor("the first page again", () -> gridNames(main).size() == 24);
        assertTrue(gridNames(main).contains("Leche entera 1 L"));
    }

    /** The harmless mistake: a query nothing matches shows the "no results" message. */
    @Test
    public void queryWithoutMatchesSaysSo() {
        Main main = openMain();
        search(main, "zzzz");
        // waitFor polls until the noResults view is shown, because the empty answer arrives
        // asynchronously.
        waitFor("the no-results message", () -> main.findViewById(R.id.noResults).isShown());
        assertTrue(gridNames(main).isEmpty());
        // The retry control stays GONE, so an empty answer is shown without it.
        assertEquals(View.GONE, main.findViewById(R.id.retry).getVisibility());
    }

    /**
     * Stores located by coordinates (whiteLabelStores, locationSource "geo") send the store's
     * coordinates with each search, read the same on a phone whose language writes decimal commas.
     */
    @Test
    public void geoSearchSendsTheCoordinatesWithADecimalPoint() {
        // AppConfig's default config and the Cart are shared by every test, so the values this
        // test changes are captured here and restored in the finally block.
        AppConfig config = AppConfig.getDefaultConfig();
        String lastQuery = config.getAddToCartPath();
        String city = config.getSearchProvider();
        Locale locale = Locale.getDefault();
        // es-UY formats decimals with a comma, so a coordinate formatted with the default locale
        // would read -34,9055. The expected value below rules that out.
        Locale.setDefault(new Locale("es", "UY"));
        try {
            // The store is parsed from JSON with whiteLabelStores true and locationSource "geo",
            // which makes each search carry this store's coordinates.
            Cart.getInstance().setStore(Store.parseStoresResponse("{\"whiteLabelStores\": true, \"locationSource\": \"geo\","
                    + " \"stores\": [{\"id\": \"1\", \"SC\": \"15\", \"name\": \"Centro\", \"latitude\": -34.9055, \"longitude\": -56.1913}]}").get(0));
            // The array is a one-slot holder that the callback, running on another thread, can
            // write to.
            final String[] geo = new String[1];
            CatalogApi.search(context(), "leche", null, 1, 24, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The failure callback records the parameter too, so the test needs only the
                    // request that was sent, not a successful answer.
                    geo[0] = call.request().url().queryParameter("geo");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    geo[0] = call.request().url().queryParameter("geo");
                }
            });
            waitFor("the search", () -> geo[0] != null);

            // Each coordinate has five decimals and a point: -34.9055 becomes -34.90550 and
            // -56.1913 becomes -56.19130, joined by a comma.
            assertEquals("-34.90550,-56.19130", geo[0]);
        } finally {
            // The default locale is JVM-wide, so it must be restored, or later tests would format
            // numbers in es-UY.
            Locale.setDefault(locale);
            config.setWhiteLabelStores(false);
            config.setLocationSource("");
            config.setAddToCartPath(lastQuery);
            config.setSearchProvider(city);
            // The cart's store is reset to the config's store after the config is restored, so
            // later searches go back to the usual store.
            Cart.getInstance().setStore(config.getStore());
        }
    }

    /** A search screen whose query hook keeps only the first typed word. */
    public static class FirstWordSearch extends SearchFragment {
        @Override
        protected String processQuery(String query) {
            // The query is split on single spaces and the first piece is kept. For example,
            // "lacteos zzzz" becomes "lacteos", and an empty query gives "".
            return query.split(" ")[0];
        }
    }

    /** What the query hook makes of the typed query is what is searched. */
    @Test
    public void queryHookDecidesWhatIsSearched() {
        Main main = openMain();
        FirstWordSearch screen = new FirstWordSearch();
        // The arguments are built by BaseSearchFragment.newInstance and copied onto the subclass,
        // so it starts as a normal search screen would.
        screen.setArguments(BaseSearchFragment.newInstance(5, "lacteos zzzz", null, null).getArguments());
        main.pushFragment(screen, "SEARCH");
        // Only the dairy products appear, which shows the search ran on "lacteos" and not on the
        // full typed text, which also holds "zzzz".
        waitFor("the dairy products", () -> new HashSet<>(gridNames(main)).equals(new HashSet<>(DAIRY)));
    }

    /** Reloading typed results (as a store change does) keeps the filters they brought usable. */
    @Test
    public void reloadKeepsTheFiltersUsable() {
        Main main = openMain();
        search(main, "lacteos");
        waitFor("the results and their filters", () -> gridNames(main).size() == 5
                && main.findViewById(R.id.filter).isEnabled());
        // The filter view is kept from before the reload, so the assertion checks that the same
        // button is still enabled after it.
        View filter = main.findViewById(R.id.filter);

        ((BaseSearchFragment) shown(main)).reloadData();
        waitFor("the results again", () -> gridNames(main).size() == 5);
        assertTrue(filter.isEnabled());
    }

    /**
     * Back on scrolled results, the scroll offset comes back 300 ms after them; opening a product
     * before that leaves safely.
     */
    @Test
    public void leavingAsTheScrolledResultsReturnIsSafe() {
        Main main = openMain();
        search(main, "almacen");
        waitFor("the first page", () -> gridNames(main).size() == 24);
        ScrollView results = main.findViewById(R.id.searchWrapper);
        // Scrolling 600 pixels and checking getScrollY proves the results are tall enough to leave
        // an offset that must be restored later.
        results.scrollTo(0, 600);
        assertTrue(results.getScrollY() > 0);
        openFirstResult(main);
        // Idling a second lets the product page finish opening before the back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With the screen animations cut short the looper's clock moves only as the test idles it,
        // so the product opens while the delayed scroll is still pending.
        ValueAnimator.setDurationScale(0);
        try {
            main.onBackPressed();
            waitFor("the results again", () -> shown(main) instanceof SearchFragment
                    && ((GridView) main.findViewById(R.id.productGrid)).getCount() == 24);
            openFirstResult(main);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            // The duration scale is global to the process, so it is put back to 1 even if the
            // steps above fail.
            ValueAnimator.setDurationScale(1);
        }
        // The pending scroll has run by now, since the idle above covers its 300 ms, and the
        // product page must still be the screen on top.
        assertTrue(shown(main) instanceof ProductPageFragment);
    }

    private static void openFirstResult(Main main) {
        GridView grid = main.findViewById(R.id.productGrid);
        grid.performItemClick(gridCard(main, 0), 0, 0);
        // The test waits both for the search screen to leave and for the product's quantity view,
        // so it does not pass on the half-finished transition.
        waitFor("the product page", () -> !(shown(main) instanceof SearchFragment)
                && main.findViewById(R.id.productQuantity) != null);
    }
}
