/*
 * Inherits everything from UserListsActivity under its own class name.
 */
package com.dalnetia.vtex.activities;

public class ShoppingListsActivity extends UserListsActivity {
}
