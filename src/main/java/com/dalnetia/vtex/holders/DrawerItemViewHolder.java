/*
 * Styles one navigation drawer row from a DrawerItem, choosing colours, icon, typeface, caps and
 * row height from two flags: whether the item is a subitem and whether it is enabled. The caller
 * passes an already inflated row view that must contain the icon and name views.
 */
package com.dalnetia.vtex.holders;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.DrawerItem;

public class DrawerItemViewHolder {
	protected View itemView;
	protected ImageView iconView;
	protected TextView textView;
	DrawerItemViewHolder(View view) {
        itemView = view;
		iconView = view.findViewById(R.id.imageViewIcon);
        textView = view.findViewById(R.id.textViewName);
    }

    public void bind(DrawerItem item) {
        Resources r = itemView.getResources();
		// Subitems get a flat background colour and top-level items a drawable; both branches pick
		// their on or off resource from enabled.
		if (item.isSubitem) {
            itemView.setBackgroundColor(r.getColor(
                    item.enabled ? R.color.drawerSubitemBackgroundOn : R.color.drawerSubitemBackgroundOff));
            textView.setTextColor(
                    r.getColor(item.enabled ? R.color.drawerSubitemTextColorOn : R.color.drawerSubitemTextColorOff));
        } else {
            AppUtils.setBackgroundCompat(itemView, r.getDrawable(item.enabled ? R.drawable.drawer_item_on : R.drawable.drawer_item_off));
            textView.setTextColor(
                    r.getColor(item.enabled ? R.color.drawerItemTextOn : R.color.drawerItemTextOff));
		}
        iconView.setImageResource(item.enabled ? item.icon : item.iconOff);
        textView.setTypeface(null, item.isSubitem ? Typeface.NORMAL : Typeface.BOLD);
        textView.setAllCaps(!(item.isSubitem));
        textView.setText(item.textId);
		// Height is written into the existing layout params, so the view must already have params,
		// for example from being inflated with a parent, or getLayoutParams returns null.
		ViewGroup.LayoutParams params = itemView.getLayoutParams();
		params.height=(int) r.getDimension(item.isSubitem ? R.dimen.drawerSubItem : R.dimen.drawerItem);
        itemView.setLayoutParams(params);
	}
}
