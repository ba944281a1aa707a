/*
 * Builds the success result after lists were updated and closes the screen.
 */
package com.dalnetia.vtex.activities;

import android.app.Activity;
import android.text.TextUtils;

class ModifiedNamesRunnable implements Runnable {

    final ModifyListsCallback callback;

    ModifiedNamesRunnable(ModifyListsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Names of the changed lists, joined with a comma and a space; for example, two lists
        // named A and B give "A, B".
        String names = TextUtils.join(", ", callback.modifications.getNames(callback.modifiedIds));
        callback.host.getIntent().putExtra("MODIFIED_NAMES", names);
        // True only for two or more changed ids, so a single changed list gives false.
        callback.host.getIntent().putExtra("MODIFIED_NAMES_MANY", callback.modifiedIds.size() > 1);
        callback.host.setResult(Activity.RESULT_OK, callback.host.getIntent());
        callback.host.finish();
    }
}
