/*
 * Checks the category tree: restoring it from the "categories" preferences, fetching and saving
 * it, and the lookups the screens use. A restored tree is expected to give each node its full id
 * path for search. Lookups work by id at any depth, by a path of names, and by breadcrumb. Each
 * test starts from cleared preferences.
 */
package com.dalnetia.vtex.models;

import android.content.Context;

import com.dalnetia.vtex.AppTestBase;
import com.dalnetia.vtex.callbacks.ResultCallback2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The category tree as the app saves and restores it, and the lookups the screens make on it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends AppTestBase {

    /** A tree in the form Category.getCategories saves it. */
    private static final String SAVED_TREE = "[{\"id\": 1, \"name\": \"Almacén\", \"url\": \"https://www.shop.example/almacen\","
            + " \"children\": [{\"id\": 12, \"name\": \"Bebidas\", \"url\": \"https://www.shop.example/almacen/bebidas\","
            + " \"children\": [{\"id\": 120, \"name\": \"Aguas\", \"children\": []}]}]},"
            + " {\"id\": 2, \"name\": \"Limpieza\", \"children\": []}]";

    /**
     * Set fresh before each test from the base class's context.
     */
    private Context context;

    /**
     * Clearing the preferences means no test sees a tree saved by another, and isSaved starts out
     * false.
     */
    @Before
    public void clearSavedTree() {
        context = context();
        context.getSharedPreferences("categories", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Writes the given JSON where the app saves the tree, then reads it back through
     * Category.restore, so the tests go through the same path as the app.
     */
    private ArrayList<Category> restore(String saved) {
        context.getSharedPreferences("categories", Context.MODE_PRIVATE).edit().putString("categories", saved).commit();
        return Category.restore(context);
    }

    @Test
    public void restoredTreeGivesEachCategoryItsPathFromTheTop() {
        ArrayList<Category> tree = restore(SAVED_TREE);
        Category almacen = tree.get(0);
        Category bebidas = almacen.getChildren().get(0);
        Category aguas = bebidas.getChildren().get(0);

        // The search query is "C:" followed by the ids from the top down to this node, between
        // slashes: Aguas gives "C:/1/12/120/".
        assertEquals("C:/1/", almacen.getSearchQuery());
        assertEquals("C:/1/12/120/", aguas.getSearchQuery());
        assertFalse(almacen.isSubCategory());
        assertTrue(aguas.isSubCategory());
        // The URI is the path of the stored URL without scheme or host.
        assertEquals("/almacen/bebidas", bebidas.getURI());
        // A category with sub-categories opens their list; a leaf opens its products.
        assertEquals(Integer.valueOf(12), bebidas.getGroup());
        assertNull(aguas.getGroup());
    }

    @Test
    public void fetchedTreeIsSavedForUseWithoutTheNetwork() {
        final Object[] fetched = new Object[1];
        // getCategories fetches the tree and hands the list to the one-argument callback. The test
        // waits for it, then checks that the list was also saved and restores it the same way.
        Category.getCategories(context, new ResultCallback2() {
            @Override
            public void run(Object list) {
                fetched[0] = list;
            }

            @Override
            public void run(Object list, Object key) {
            }
        });
        waitFor("the category tree", () -> fetched[0] != null);

        assertTrue(Category.isSaved(context));
        ArrayList<Category> restored = Category.restore(context);
        assertEquals(((ArrayList<?>) fetched[0]).size(), restored.size());
        // Category 4 is expected under category 1 in the served tree, so its path is built from
        // the top.
        assertEquals("C:/1/4/", Category.getCategoryById(restored, 4).getSearchQuery());
    }

    @Test
    public void missingOrUnreadableSavedTreeRestoresEmpty() {
        assertFalse(Category.isSaved(context));
        assertTrue(Category.restore(context).isEmpty());

        // Unreadable JSON restores an empty list, but isSaved still reports true because the key
        // is present.
        assertTrue(restore("{not a tree").isEmpty());
        assertTrue(Category.isSaved(context));
    }

    @Test
    public void lookupByIdSearchesEveryLevel() {
        ArrayList<Category> tree = restore(SAVED_TREE);

        assertEquals("Aguas", Category.getCategoryById(tree, 120).getName());
        assertNull(Category.getCategoryById(tree, 99));
        // A null id finds nothing, and does not throw.
        assertNull(Category.getCategoryById(tree, null));
    }

    @Test
    public void lookupByNameFollowsTheNamesAndStopsAtTheDeepestMatch() {
        ArrayList<Category> tree = restore(SAVED_TREE);
        Category bebidas = Category.getCategoryById(tree, 12);
        Category almacen = Category.getCategoryById(tree, 1);

        // Names are compared trimmed and without case, as products carry them.
        assertSame(bebidas, Category.getCategoryByName(tree, names(" almacén", "BEBIDAS "), null));
        // The names are matched level by level. "Vinos" is not under Almacén, so the search stops
        // and returns the deepest match so far.
        assertSame(almacen, Category.getCategoryByName(tree, names("Almacén", "Vinos"), null));
        // When the first name matches no top-level category, the result is null.
        assertNull(Category.getCategoryByName(tree, names("Vinos", "Bebidas"), null));
    }

    @Test
    public void breadcrumbNamesThePathOrOnlyTheCategoryWhenTheTreeLacksIt() {
        ArrayList<Category> tree = restore(SAVED_TREE);
        Category aguas = Category.getCategoryById(tree, 120);

        // The breadcrumb names the path from the top down to the category.
        assertEquals(Arrays.asList("Almacén", "Bebidas", "Aguas"), aguas.buildBreadCrumb(tree));
        ArrayList<Category> otherTree = new ArrayList<>(Arrays.asList(Category.getCategoryById(tree, 2)));
        // When the given tree does not contain the category's ancestors, only the category's own
        // name is returned.
        assertEquals(Arrays.asList("Aguas"), aguas.buildBreadCrumb(otherTree));
    }

    /**
     * Copies into an ArrayList, the type getCategoryByName takes.
     */
    private static ArrayList<String> names(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }
}
