package com.dalnetia.vtex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once, and drives the app the way it starts: the launcher activity
 * from the manifest, then the activity it opens. Network answers arrive on OkHttp's threads, so
 * every wait runs the main looper until the screen shows what the test waits for.
 */
public abstract class AppTestBase {

    /**
     * Retrofit hands its callbacks to the main thread only on Dalvik, as the phone is; the test JVM
     * says so before Retrofit first looks.
     */
    @BeforeClass
    public static void startServer() {
        // The property stays set for the rest of the JVM, so every test class run after this one
        // also reports Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        StubServer.start();
    }

    /**
     * Each test is a fresh start of the app: the server's state goes back to its data set, and the
     * store chosen in an earlier test (held in a static, as for the life of a process) is forgotten.
     */
    @Before
    public void resetServer() throws Exception {
        StubServer.reset();
        // The field can't be reached from here, so reflection opens it. A static field takes null
        // as its owner in set().
        java.lang.reflect.Field selected = com.dalnetia.vtex.models.Store.class.getDeclaredField("selectedStore");
        selected.setAccessible(true);
        selected.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and the frames of its views) until the condition holds, 15 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time: idleFor moves only the shadow clock,
        // while server answers come from real threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each turn moves the main looper's clock on by 50 ms and runs whatever falls due in
            // that span, delayed posts included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the network threads real time to answer before the next turn. After an
                // interrupt the flag is set again, so later sleeps return at once and the loop
                // still ends at the deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Launches the manifest's launcher activity. */
    protected static ActivityController<? extends Activity> launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("the manifest has a launcher activity", launcher);
        // Starts the activity outside any existing task, as the launcher does.
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() takes the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(SalesChannels.class, launcher).setup();
    }

    /** Waits until the activity starts another one, then builds and shows that one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> followTo(Activity from, Class<T> type) {
        // A one-element array, because the lambda can only capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            // Each call takes the next started intent off the shadow's queue, so intents for other
            // activities ahead of the wanted one are used up and dropped.
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && type.getName().equals(next[0].getComponent().getClassName());
        });
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    protected static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // A window that hasn't been laid out has no size, and createBitmap rejects a zero width or
        // height; in that case no file is written.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is not checked because the directory may already exist; a write that
        // still fails throws below.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // Turns a write failure into a test failure.
            throw new AssertionError(e);
        }
    }
}
