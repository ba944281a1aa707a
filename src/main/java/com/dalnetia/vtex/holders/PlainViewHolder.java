/*
 * A drawer item holder that adds nothing to DrawerItemViewHolder.
 */
package com.dalnetia.vtex.holders;

import android.view.View;

public class PlainViewHolder extends DrawerItemViewHolder {
  public PlainViewHolder(View itemView) {
    super(itemView);
  }
}
