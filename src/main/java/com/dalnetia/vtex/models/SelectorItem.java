package com.dalnetia.vtex.models;

/**
 * One option of an item selector: the text shown, the value it stands for (a sort order, or
 * empty for a variation) and whether it is the selected option.
 */
public class SelectorItem {
    public String name;
    public String value;
    public boolean enabled;

    /**
     * A new item starts unselected; enabled is set when it is chosen.
     */
    public SelectorItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
