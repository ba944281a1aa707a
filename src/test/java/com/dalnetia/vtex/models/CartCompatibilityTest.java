/*
 * Checks how a cart-type rule decides which category ids it claims, which other types may share a
 * cart with it, and when one cart type gives way to another. Each rule is read from JSON with
 * Gson, as the cache reads it, and must have buildConditions run before any check is made.
 */
package com.dalnetia.vtex.models;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart type rules of the IC data entity, read as the cache reads them. */
public class CartCompatibilityTest {

    /**
     * The rule is read from a JSON object in which the type doubles as the display name, and
     * conditions is a comma-separated list of category ids.
     */
    private static CartCompatibility rule(String type, String conditions) {
        CartCompatibility rule = new Gson().fromJson("{\"cartType\": \"" + type + "\", \"cartName\": \"" + type
                + "\", \"conditions\": \"" + conditions + "\"}", CartCompatibility.class);
        // buildConditions turns the conditions string into the ids that the two-argument
        // isCompatibleWith checks, so a rule read without it claims nothing.
        rule.buildConditions();
        return rule;
    }

    @Test
    public void conditionsClaimTheListedCategoryIdsOnly() {
        CartCompatibility electro = rule("electro", "1000012, 1000034,");

        assertTrue(electro.isCompatibleWith(null, "1000012"));
        assertTrue(electro.isCompatibleWith(null, "1000034"));
        // Matching compares whole ids: "1000" is a prefix of both listed ids but is not claimed.
        // The trailing comma and the spaces in the list do not stop either listed id from
        // matching.
        assertFalse(electro.isCompatibleWith(null, "1000"));
        // An empty conditions string claims no category, not even an empty id.
        assertFalse(rule("food", "").isCompatibleWith(null, ""));
    }

    @Test
    public void foodMixesWithAnyTypeButTwoOtherTypesDoNot() {
        CartCompatibility food = rule("food", "");
        CartCompatibility electro = rule("electro", "6");
        CartCompatibility cleaning = rule("cleaning", "2,5");

        assertTrue(food.isCompatibleWith(electro));
        assertTrue(electro.isCompatibleWith(food));
        // The types are compared without regard to case, so a rule with different conditions but
        // the type "ELECTRO" still matches "electro".
        assertTrue(electro.isCompatibleWith(rule("ELECTRO", "7")));
        // A null other rule, meaning no type is set yet, mixes with any type.
        assertTrue(electro.isCompatibleWith(null));
        assertFalse(electro.isCompatibleWith(cleaning));
        assertFalse(cleaning.isCompatibleWith(electro));
    }

    @Test
    public void onlyAFoodCartTurnsIntoAnotherType() {
        CartCompatibility food = rule("Food", "");
        CartCompatibility electro = rule("electro", "6");

        assertTrue(food.isReplacedBy(electro));
        assertFalse(electro.isReplacedBy(food));
        // A food cart gives way only to a rule of a different type, and not to null.
        assertFalse(food.isReplacedBy(rule("food", "")));
        assertFalse(food.isReplacedBy(null));
    }
}
