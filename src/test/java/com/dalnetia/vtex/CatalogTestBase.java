package com.dalnetia.vtex;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ErrorResultCallback;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the catalog job tests (categories, search, product page, favourites, scan): a
 * store saved the way the store picker saves it, so the launcher opens Main directly, and a few
 * ways to find what the screen shows.
 */
public abstract class CatalogTestBase extends AppTestBase {

    /** Saves the first store of stores.json as the store picker does. */
    @SuppressWarnings("unchecked")
    protected static void saveStore() {
        // Filled in by the callback; the array lets the anonymous class write to it.
        final Store[] first = new Store[1];
        Store.getStores(context(), new ErrorResultCallback() {
            @Override
            public void error(Object object) {
            }

            @Override
            public void run(Object stores) {
                // The callback receives a plain Object, hence the unchecked cast. The first entry
                // follows the server's list order.
                first[0] = ((ArrayList<Store>) stores).get(0);
            }

            @Override
            public void run(Object object1, Object object2) {
            }
        });
        waitFor("the stores", () -> first[0] != null);
        // The launcher checks for a saved store, so saving one here sends it straight to Main.
        Store.save(first[0], context());
    }

    /** Saves the first store of stores.json as the picker does, then launches the app into Main. */
    protected static Main openMain() {
        saveStore();
        // Catalog tests don't extend CartTestBase, whose @Before empties the cart, so Main is
        // opened here on an empty cart.
        Cart.getInstance().emptyCart(context());

        Main main = followTo(launch().get(), Main.class).get();
        // The deals view marks that the home screen is in place.
        waitFor("the home screen", () -> main.findViewById(R.id.deals) != null);
        return main;
    }

    /** Opens the overlay from the toolbar, types the query and presses the keyboard's done key. */
    protected static void search(Main main, String query) {
        main.findViewById(R.id.searchIcon).performClick();
        EditText input = main.findViewById(R.id.searchbarSearchInput);
        // isShown needs the view and all of its parents to be visible, so this waits for the
        // overlay to open.
        waitFor("the search overlay", input::isShown);
        input.setText(query);
        // Done sends the query the way the keyboard's action key does.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The screen Main shows in its content frame. */
    protected static Fragment shown(Main main) {
        return main.getFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    /** Taps the drawer item with the given position, as the user does from the hamburger menu. */
    protected static void tapDrawerItem(Main main, int position) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // The item view is built fresh from the adapter, since a drawer that hasn't been laid out
        // may have no children. The position is also passed as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /** The names of the products in the shown product grid (search results, favourites). */
    protected static List<String> gridNames(Activity activity) {
        List<String> names = new ArrayList<>();
        GridView grid = activity.findViewById(R.id.productGrid);
        // Returns an empty list when there is no grid, when it is hidden, or when it has no
        // adapter yet, so waits can poll before the results arrive.
        if (grid != null && grid.isShown() && grid.getAdapter() != null) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Names are read from the adapter, so items scrolled off screen count too.
                names.add(((Product) grid.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** The card of the shown product grid at the given position, laid out as the grid shows it. */
    protected static View gridCard(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.productGrid);
        // Children are counted from the first visible row: with position 5 and first visible 3,
        // the card is child 2. An off-screen card is built from the adapter and not attached.
        View card = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return card != null ? card : grid.getAdapter().getView(position, null, grid);
    }

    /** The shown view whose text is exactly the given text, or null. */
    protected static View findText(View root, String text) {
        // contentEquals compares characters, so styled text still matches. Hidden views never
        // match, even when their text is right.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first search in child order; the first match wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The texts of the shown views with the given id under root, in layout order. */
    protected static List<String> textsOf(View root, int id) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, id, texts);
        return texts;
    }

    private static void collectTexts(View view, int id, List<String> texts) {
        // Hidden views are left out, but the walk still goes into every child.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), id, texts);
            }
        }
    }
}
