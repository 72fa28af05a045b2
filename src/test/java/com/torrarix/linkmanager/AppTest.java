/*
 * Base for the Robolectric tests. Before each test it empties the shared database. Its helpers
 * read the database by submitting to the same single-thread executor the app writes on, drive the
 * UI by setting EditText text and clicking, and run SplashScreen for 500 ms to see what it starts.
 * waitUntil covers work that ends on the main looper by alternately sleeping and draining posted
 * tasks. A read only waits for writes already queued, so tests act first and read afterwards.
 */
package com.torrarix.linkmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: an empty database each test, reads that wait for the queued writes, and the
 * clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The id between the path segments is what the app stores as the link's id; stored("DRIVE123")
     * in the tests relies on that.
     */
    static final String DRIVE_LINK = "https://drive.google.com/file/d/DRIVE123/view?usp=sharing";
    /**
     * The expected conversion of DRIVE_LINK, built from the same id.
     */
    static final String DRIVE_DOWNLOAD = "https://drive.google.com/uc?export=download&id=DRIVE123";
    Application app;

    @Before
    public void emptyDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database outlives a test under Robolectric, as it does in the app: empty it.
        query(() -> {
            // Runs on the database executor like every other access, so the clear cannot
            // interleave with writes still queued from a previous test.
            LinkDatabase.getDatabase(app).clearAllTables();
            return null;
        });
    }

    // The database executor runs in order, so this read sees every write queued before it.
    <T> T query(Callable<T> read) throws Exception {
        // get() blocks the test thread until the read finishes, and rethrows a failure wrapped in
        // an ExecutionException.
        return LinkDatabase.databaseExecutor.submit(read).get();
    }

    Link stored(String id) throws Exception {
        // Gives null when nothing is stored under this id.
        return query(() -> LinkDatabase.getDatabase(app).linkDao().getLink(id));
    }

    int count() throws Exception {
        return query(() -> {
            // Counts with raw SQL through the RoomDatabase, and try-with-resources closes the
            // cursor. COUNT(*) always yields exactly one row, so moveToFirst always finds it.
            try (Cursor cursor = LinkDatabase.getDatabase(app).query("SELECT COUNT(*) FROM links", null)) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        });
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 200 rounds of 10 ms, about two seconds. Each round idles the main looper
        // so that posted callbacks and LiveData deliveries run. The final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    MainActivity mainActivity() {
        // setup() drives the activity through create, start, resume and visible, so onResume's
        // banner check has already run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void convert(Activity activity, int input, int button, String link) {
        ((EditText) activity.findViewById(input)).setText(link);
        // performClick calls the listener directly on the test thread. Any database write it
        // queues may still be pending afterwards.
        activity.findViewById(button).performClick();
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    void setClipboard(String text) {
        // The label is empty because only the text is ever read back.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text));
    }

    String clipboard() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    void setVersion(int version) {
        // Tests set 7, the value Migrate writes, so that starting SplashScreen leads to
        // MainActivity, as StartTest shows.
        app.getSharedPreferences("com.torrarix.linkmanager.VERSION", Context.MODE_PRIVATE).edit().putInt("version", version).commit();
    }

    /** Starts SplashScreen as the launcher does and returns what it opens after 500 ms. */
    static Intent splashScreenResult() {
        SplashScreen splashScreen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // idleFor advances the main looper's clock by 500 ms and runs every delayed post due in
        // that time. getNextStartedActivity then removes and returns the first recorded intent, or
        // null if none.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return shadowOf(splashScreen).getNextStartedActivity();
    }
}
