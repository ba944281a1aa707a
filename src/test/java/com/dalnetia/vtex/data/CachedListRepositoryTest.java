/*
 * Robolectric tests for three SharedPreferences-backed caches: cart compatibility rules,
 * departments and collections. Before and after each test, reflection clears every cache's static
 * singleton so that none keeps the previous test's application. cacheRules plants a rule list with
 * a save time, and answer wraps a repository call in a ResponseCallback, then waits with waitFor
 * until one of its three methods fills the result slot. The rule tests compare the planted rule
 * "Guardada" with the server's list to tell a cache hit from a fetch.
 */
package com.dalnetia.vtex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.AppTestBase;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.helpers.CartCompatibilityManager;
import com.dalnetia.vtex.models.CartCompatibility;
import com.dalnetia.vtex.models.CustomCategory;
import com.dalnetia.vtex.models.Sku;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lists cached in SharedPreferences (cart compatibility rules, departments): a fresh cache
 * answers without the network, an expired one is fetched again from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedListRepositoryTest extends AppTestBase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    /**
     * The single cached rule is named "Guardada", a name the fetched list does not use, so a
     * result shows where it came from.
     */
    private static final String CACHED_RULES = "[{\"cartType\": \"food\", \"cartName\": \"Guardada\", \"conditions\": \"\"}]";

    /** The caches are singletons on the application; each test has a new application. */
    @Before
    @After
    public void forgetCaches() throws Exception {
        // Each class must declare a static field named "instance"; if one is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        for (Class<?> type : new Class<?>[]{CartCompatibilityCache.class, CategoriesCache.class, CollectionsCache.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * The file name and keys must be the ones CartCompatibilityCache reads, or cacheRules plants
     * nothing the cache sees.
     */
    private SharedPreferences rulesPrefs() {
        return context().getSharedPreferences("COMPATIBILITY_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * The save time is stored as the text of its milliseconds, not as a long.
     */
    private void cacheRules(long savedAt) {
        rulesPrefs().edit().putString("COMPATIBILITY_KEY", CACHED_RULES)
                .putString("COMPATIBILITY_LAST_REFRESH_KEY", String.valueOf(savedAt)).commit();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> await(String what, Consumer<ResponseCallback<List<T>>> call) {
        // The cast holds only when the call answers with a list; an error text or "unauthorized"
        // would make the caller's assignment throw ClassCastException.
        return (List<T>) answer(what, call);
    }

    /** Runs a repository call and waits for its answer: the list, or the error text. */
    private static <T> Object answer(String what, Consumer<ResponseCallback<List<T>>> call) {
        // The slot stays null until a callback fills it, and waitFor ends on the first non-null
        // value.
        final Object[] result = new Object[1];
        call.accept(new ResponseCallback<List<T>>() {
            @Override
            public void onResponse(List<T> response) {
                result[0] = response;
            }

            @Override
            public void onError(String statusText) {
                // A null status text leaves the slot empty, so the wait would not end on that
                // error.
                result[0] = statusText;
            }

            @Override
            public void onUnauthorized() {
                result[0] = "unauthorized";
            }
        });
        waitFor(what, () -> result[0] != null);
        return result[0];
    }

    private List<CartCompatibility> loadRules() {
        return await("the rules", callback -> CartCompatibilityCache.getInstance(context()).load(0, callback));
    }

    @Test
    public void freshCacheAnswersWithoutTheNetwork() {
        // Half a day old is inside the one-day window, so the planted rule must come back and no
        // fetch happens.
        cacheRules(System.currentTimeMillis() - DAY / 2);

        List<CartCompatibility> rules = loadRules();

        assertEquals(1, rules.size());
        assertEquals("Guardada", rules.get(0).getCartName());
    }

    @Test
    public void expiredCacheIsDroppedAndFetchedAgain() {
        // A day and one second old is just past the window.
        long savedAt = System.currentTimeMillis() - DAY - 1000;
        cacheRules(savedAt);

        List<CartCompatibility> rules = loadRules();

        // Three server rules replace the planted one, the stored list now holds "Electro", and the
        // save time is rewritten.
        assertEquals(3, rules.size());
        assertEquals("Supermercado", rules.get(0).getCartName());
        assertTrue(rulesPrefs().getString("COMPATIBILITY_KEY", "").contains("Electro"));
        assertNotEquals(String.valueOf(savedAt), rulesPrefs().getString("COMPATIBILITY_LAST_REFRESH_KEY", ""));
    }

    @Test
    public void rulesAreLoadedBeforeTheStartGoesOn() {
        // The manager is preset with "Otra" for category 6, so finding "Electro" for /6/ shows
        // that loadThen replaced the rules before the runnable ran.
        CartCompatibilityManager.getInstance().setCompatibilities(Arrays.asList(new Gson().fromJson(
                "[{\"cartType\": \"other\", \"cartName\": \"Otra\", \"conditions\": \"6\"}]", CartCompatibility[].class)));
        final boolean[] started = new boolean[1];
        CartCompatibilityCache.loadThen(context(), () -> started[0] = true);
        waitFor("the start to go on", () -> started[0]);

        Sku electro = new Sku();
        electro.setCategoryIds("/6/");
        assertEquals("Electro", CartCompatibilityManager.getInstance().findCompatibility(electro).getCartName());
    }

    @Test
    public void departmentsAreNumberedAndInheritTheQueriesAbove() {
        List<CustomCategory> departments = loadDepartments();
        CustomCategory almacen = departments.get(0);
        CustomCategory ofertas = almacen.getCustomChildren().get(2);

        // The ids fit numbering in order: the department as 0, its children as 1 to 3, then the
        // next department as 4.
        assertEquals(0, almacen.getId());
        assertEquals(3, ofertas.getId());
        assertEquals(4, departments.get(1).getId());
        assertFalse(almacen.isSubCategory());
        assertTrue(ofertas.isSubCategory());
        // The subcategory's query is the parent's category filter joined by a comma to its own.
        assertEquals("C:/1/,H:1347", ofertas.getSearchQuery());

        // Read back from the cache, the departments keep their numbers and queries.
        CustomCategory cached = loadDepartments().get(0).getCustomChildren().get(2);
        assertEquals(3, cached.getId());
        assertEquals("C:/1/,H:1347", cached.getSearchQuery());
    }

    private List<CustomCategory> loadDepartments() {
        return await("the departments", callback -> CategoriesCache.getInstance(context()).fetchCategories(callback));
    }

    @Test
    public void errorPageInPlaceOfTheListReachesTheCallerAsAnError() {
        // This host answers a file it does not have with an HTML page, not with a JSON error.
        CollectionsCache collections = CollectionsCache.getInstance(context());
        // This host is a real public site, so the test needs network access.
        collections.setBaseUrl("https://play.google.com");

        Object answer = answer("the collections' answer", collections::fetchCollections);
        // The HTML body must reach the callback as the localized unexpected-error text rather than
        // as an exception.
        assertEquals(context().getString(R.string.unexpected_error), answer);
    }
}
