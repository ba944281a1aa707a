/*
 * Robolectric tests for the update check: StubServer is told which version to publish, and
 * UpdateChecker compares it with the app's version. An equal version gives no update and 10.0.0
 * gives one, which a text comparison of "10" against "2" would not. A page without a version reads
 * as "0.0.0" and gives no update.
 */
package com.dalnetia.vtex.helpers;

import com.dalnetia.vtex.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The update check: the version published on the store page against the app's 2.18.13. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends AppTestBase {

    @Test
    public void samePublishedVersionIsNoUpdate() {
        StubServer.setLatestVersion("2.18.13");
        assertFalse(new UpdateChecker().isUpdateAvailable());

        StubServer.setLatestVersion("10.0.0");
        assertTrue(new UpdateChecker().isUpdateAvailable());
    }

    @Test
    public void pageWithoutAVersionGivesTheDefaultAndNoUpdate() {
        StubServer.setLatestVersion("Varies with device");

        // doInBackground is called directly, so the test thread does the fetch.
        assertEquals("0.0.0", new VersionChecker().doInBackground());
        assertFalse(new UpdateChecker().isUpdateAvailable());
    }
}
