package com.dalnetia.vtex.models;

/**
 * One row of the navigation drawer: its icons for the selected (icon) and unselected (iconOff)
 * states, the string resource of its text and the tag of the fragment it opens. enabled marks the
 * selected row; sub-items are drawn smaller and flat.
 */
public class DrawerItem {
    public int icon;
    public int iconOff;
    public int textId;
    public String fragmentTag;
    public boolean isSubitem;
    /**
     * Picks icon over iconOff for the selected row.
     */
    public boolean enabled;

    public DrawerItem(int icon, int iconOff, int textId, String fragmentTag, boolean isSubitem) {
        // A row built without enabled starts unselected.
        this(icon, iconOff, textId, fragmentTag, isSubitem, false);
    }

    public DrawerItem(int icon, int iconOff, int textId, String fragmentTag, boolean isSubitem, boolean enabled) {
        this.icon = icon;
        this.iconOff = iconOff;
        this.textId = textId;
        this.fragmentTag = fragmentTag;
        this.isSubitem = isSubitem;
        this.enabled = enabled;
    }
}
