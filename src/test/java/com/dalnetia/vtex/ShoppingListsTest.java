/*
 * Tests shopping lists against a stub server. The helper createList builds a signed-in user's
 * lists through StubCalls, with one create request and then one request per SKU. openLists opens
 * the drawer's lists screen and waits until it holds a given number of rows, and row finds a row
 * by its text. The tests then act through the UI and check the outcome in the Cart or in what
 * StubCalls.get returns. The test for creating a list relays ShoppingListsActivity's result to
 * Main by hand, as Robolectric does not.
 */
package com.dalnetia.vtex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.activities.ShoppingListsActivity;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shopping lists (jobs 25 to 27): the drawer's LISTS screen shows the server's lists, adds one to
 * the cart, deletes one, creates one through the lists activity, opens one list's products; the
 * product page's "to list" adds its product to a list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListsTest extends CartTestBase {

    /**
     * This is the lists endpoint, used both to create lists and to read them back in assertions.
     */
    private static final String LISTS = "https://front.api.example/api/1/list";
    /**
     * This is the drawer position handed to tapDrawerItem to reach the lists screen.
     */
    private static final int LISTS_ITEM = 3;

    /** The user lives in a static that outlasts the test; later tests start signed out. */
    @After
    public void signOutAfterwards() {
        User.logout(context());
    }

    @Test
    public void listsScreenShowsTheServersListsAndAddsOneToTheCart() {
        // Signed out, the lists ask for a sign-in first.
        Main main = openMain();
        // The lists row is tapped while still signed out, so the first check is that the app asks
        // for a sign-in.
        tapDrawerItem(main, LISTS_ITEM);
        waitFor("the sign-in screen", () -> main.findViewById(R.id.sign_in_button) != null);

        User user = signIn();
        createList(user, "Desayuno", "1011", 2, "1021", 1);
        createList(user, "Limpieza", "1181", 1);
        // A fresh Main is opened after signing in, so the lists screen loads with the user and
        // shows both lists.
        RecyclerView lists = openLists(openMain(), 2);
        assertNotNull(findText(lists, "Desayuno"));
        assertNotNull(findText(lists, "Limpieza"));

        row(lists, "Desayuno").findViewById(R.id.shopping_list_selector_item_add_to_cart).performClick();

        // Only the tapped list reaches the cart, each SKU with its own quantity: 1011 with 2 and
        // 1021 with 1. SKU 1181 from the other list stays out.
        assertEquals(2, Cart.getInstance().getById("1011").getSelectedQuantity());
        assertEquals(1, Cart.getInstance().getById("1021").getSelectedQuantity());
        assertNull(Cart.getInstance().getById("1181"));
    }

    @Test
    public void deletingAListRemovesItFromTheServer() {
        User user = signIn();
        createList(user, "Desayuno", "1011", 1);
        createList(user, "Limpieza", "1181", 1);
        Main main = openMain();
        RecyclerView lists = openLists(main, 2);

        // Select mode has to be on for a row tap to mark the row, instead of opening it, and for
        // the delete header to show.
        main.findViewById(R.id.options_header_select).performClick();
        assertTrue(main.findViewById(R.id.options_header_delete).isShown());
        row(lists, "Limpieza").performClick();
        main.findViewById(R.id.options_header_delete).performClick();
        // The deletion waits for the confirmation dialog, so the test checks that it is showing
        // and then accepts it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("the deletion asks first", confirm != null && confirm.isShowing());
        confirm.findViewById(R.id.alert_dialog_accept).performClick();

        waitFor("the list to go", () -> lists.getAdapter().getItemCount() == 1);
        // The server's copy is read back, so the check covers the delete request and not just the
        // adapter.
        String onServer = StubCalls.get(LISTS, user);
        assertFalse(onServer, onServer.contains("Limpieza"));
        assertTrue(onServer.contains("Desayuno"));
    }

    @Test
    public void creatingAListStoresItOnTheServer() {
        User user = signIn();
        createList(user, "Desayuno", "1011", 1);
        Main main = openMain();
        RecyclerView lists = openLists(main, 1);

        main.findViewById(R.id.shopping_lists_create_new_list_fab).performClick();
        // followTo returns the ShoppingListsActivity that Main started from the button.
        ShoppingListsActivity activity = followTo(main, ShoppingListsActivity.class).get();
        EditText name = activity.findViewById(R.id.createListName);
        assertNotNull("without a SKU the activity opens on the create form", name);

        activity.findViewById(R.id.createListButton).performClick();
        // Tapping create with an empty name only sets an error on the field, and the activity
        // stays open.
        assertNotNull("an empty name is refused", name.getError());

        name.setText("Asado");
        // The keyboard's done action submits the form, as the create button does.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the activity to finish", activity::isFinishing);

        // Robolectric does not deliver a finished activity's result on its own. The test takes
        // Main's pending request and replays the activity's result code and intent to it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        // The lists screen gains the new list from that result, going from 1 row to 2.
        waitFor("the new list on the lists screen", () -> lists.getAdapter().getItemCount() == 2);
        assertNotNull(findText(lists, "Asado"));
        assertTrue(StubCalls.get(LISTS, user).contains("\"Asado\""));
    }

    @Test
    public void productPageAddsItsProductToAList() {
        User user = signIn();
        // The list is created with another SKU, so the product shown on the page starts outside
        // it. Its id is kept to read the list's SKUs back.
        int breakfast = createList(user, "Desayuno", "1021", 1);
        Main main = openMain();
        main.openProductLink("pl", "leche-entera-1-l");
        waitFor("the product page", () -> main.findViewById(R.id.toList) != null
                && findText(main, "Leche entera 1 L") != null);

        main.findViewById(R.id.toList).performClick();
        ShoppingListsActivity activity = followTo(main, ShoppingListsActivity.class).get();
        waitFor("the user's lists", () -> activity.findViewById(R.id.shoppingListPickerRecycler) != null
                && ((RecyclerView) activity.findViewById(R.id.shoppingListPickerRecycler)).getChildCount() == 1);
        View save = activity.findViewById(R.id.shoppingListPickerSave);
        // Save starts disabled and needs a quantity change first.
        assertFalse("nothing to save yet", save.isEnabled());

        RecyclerView picker = activity.findViewById(R.id.shoppingListPickerRecycler);
        View listRow = picker.getChildAt(0);
        // Two taps on the plus button take the product's quantity in this list to 2, the value the
        // server copy must then hold for SKU 1011.
        listRow.findViewById(R.id.edit_shopping_list_item_plus_button).performClick();
        listRow.findViewById(R.id.edit_shopping_list_item_plus_button).performClick();
        save.performClick();

        waitFor("the activity to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The list's SKU endpoint is read straight from the stub server, so the check covers what
        // the save request sent.
        JsonObject list = JsonParser.parseString(StubCalls.get(
                "https://front.api.example/api/2/list/sku/" + breakfast, user)).getAsJsonObject();
        assertTrue(list.toString(), list.toString().contains("{\"sku\":\"1011\",\"quantity\":2}"));
    }

    @Test
    public void tappingAListOpensItsProducts() {
        User user = signIn();
        createList(user, "Desayuno", "1011", 3, "1021", 1);
        Main main = openMain();
        RecyclerView lists = openLists(main, 1);

        row(lists, "Desayuno").performClick();

        waitFor("the list's products", () -> findText(main, "Leche entera 1 L") != null
                && findText(main, "Leche descremada 1 L") != null);
        // The products screen takes its title from the tapped list's name.
        assertEquals("Desayuno", ((TextView) main.findViewById(R.id.listProductsTitle)).getText().toString());
    }

    /** Taps LISTS in the drawer and waits for the lists screen to show that many lists. */
    private static RecyclerView openLists(Main main, int count) {
        tapDrawerItem(main, LISTS_ITEM);
        waitFor("the lists screen", () -> {
            RecyclerView lists = main.findViewById(R.id.shopping_lists_recycler_view);
            // Waiting on the adapter count alone is not enough: row() only walks attached
            // children, so the child count must match too. The progress view must also be hidden,
            // so that loading is over.
            return lists != null && lists.getAdapter() != null && lists.getAdapter().getItemCount() == count
                    && lists.getChildCount() == count && !main.findViewById(R.id.progress).isShown();
        });
        return main.findViewById(R.id.shopping_lists_recycler_view);
    }

    private static View row(RecyclerView lists, String name) {
        for (int i = 0; i < lists.getChildCount(); i++) {
            // Only rows currently attached to the RecyclerView are searched.
            if (findText(lists.getChildAt(i), name) != null) {
                return lists.getChildAt(i);
            }
        }
        // A missing row fails the test with the list's name instead of a null pointer later on.
        throw new AssertionError("no row " + name);
    }

    /**
     * Makes a list on the server beforehand, as the app's create and add requests do: the name,
     * then each SKU with its quantity (pairs of arguments). Returns the list's id.
     */
    private static int createList(User user, String name, Object... skusAndQuantities) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("customerEmail", user.getEmail());
        // The create request returns JSON whose "id" names the new list, and that id keys the SKU
        // requests below.
        int id = JsonParser.parseString(StubCalls.put(LISTS, body.toString(), user)).getAsJsonObject().get("id").getAsInt();
        // The varargs are read in pairs. For example, ("1011", 2, "1021", 1) posts 1011 with
        // quantity 2, then 1021 with quantity 1. An odd count or wrong types make the casts or the
        // index fail.
        for (int i = 0; i < skusAndQuantities.length; i += 2) {
            JsonObject sku = new JsonObject();
            sku.addProperty("sku", (String) skusAndQuantities[i]);
            sku.addProperty("quantity", (Integer) skusAndQuantities[i + 1]);
            // Each SKU request must get a reply, otherwise the setup fails here and not in the
            // test that relies on it.
            assertNotNull(StubCalls.post("https://front.api.example/api/2/list/sku/" + id, sku.toString(), user));
        }
        return id;
    }
}
