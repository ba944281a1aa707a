/*
 * Reports the chosen Store, and inherits onDone from Finishable.
 */
package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.Store;

public interface StoreListener extends Finishable {

    void onStoreSelected(Store store);

}
