/*
 * Checks the launch path through SplashScreen. Robolectric records started intents instead of
 * opening them, so each test follows them by hand, building the next activity from the recorded
 * intent. The cases are a fresh install passing through an upgrade back to SplashScreen and then
 * to MainActivity, a clipboard link reaching the download page, the clipboard check switched off,
 * and old links moved into the database by Migrate.
 */
package com.torrarix.linkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void newUserIsUpgradedAndReachesMainActivity() {
        // With nothing stored, the first launch sets the version to 7 and starts SplashScreen
        // again rather than MainActivity.
        Intent restart = splashScreenResult();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // Read with default 1, so an unset value cannot pass as 7.
        assertEquals(7, app.getSharedPreferences("com.torrarix.linkmanager.VERSION", Context.MODE_PRIVATE).getInt("version", 1));

        // The second launch, now at version 7, opens MainActivity.
        Intent main = splashScreenResult();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Building MainActivity from that intent checks it starts with whatever extras the splash
        // passed.
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @Test
    public void clipboardLinkIsConvertedAndSavedOnTheDownloadPage() throws Exception {
        // Version 7 skips the upgrade step.
        setVersion(7);
        setClipboard(DRIVE_LINK);
        Intent main = splashScreenResult();
        // The flag is set because the clipboard holds a recognised link.
        assertTrue(main.getBooleanExtra(SplashScreen.LINK_AVAILABLE, false));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The download input shows the open form of the clipboard link, not the copied text, and
        // it is converted and saved during setup without any click.
        assertEquals("https://drive.google.com/open?id=DRIVE123", text(activity, R.id.down_in));
        assertEquals(DRIVE_DOWNLOAD, text(activity, R.id.down_out));
        assertEquals(Link.GOOGLE_DRIVE, stored("DRIVE123").getType());
    }

    @Test
    public void clipboardCheckTurnedOffInSettingsHandsNoLink() {
        setVersion(7);
        setClipboard(DRIVE_LINK);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // One click turns the clipboard check off. SplashScreen then omits the flag entirely
        // instead of passing false.
        settings.findViewById(R.id.clipboard_switch).performClick();

        Intent main = splashScreenResult();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra(SplashScreen.LINK_AVAILABLE));
    }

    @Test
    public void legacyLinksAreMigratedIntoTheDatabase() throws Exception {
        // Two old records, one of each type, in the JSON that DataManager reads.
        app.getSharedPreferences("com.torrarix.linkmanager.DATA", Context.MODE_PRIVATE).edit().putString("data",
                "[{\"id\":\"OLD1\",\"date\":\"1 Jan 2020\",\"type\":1},{\"id\":\"s/x/f.pdf\",\"date\":\"2 Jan 2020\",\"type\":2}]").commit();
        Intent migrate = splashScreenResult();
        // With data under the old key and no version set, SplashScreen starts Migrate.
        assertEquals(Migrate.class.getName(), migrate.getComponent().getClassName());

        Migrate activity = Robolectric.buildActivity(Migrate.class, migrate).setup().get();
        // Migrate restarts SplashScreen, which opens MainActivity now that the version is 7.
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), splashScreenResult().getComponent().getClassName());
        // stored() waits for Migrate's queued inserts. The date strings are copied over as they
        // were.
        assertEquals("1 Jan 2020", stored("OLD1").getDateTime());
        assertEquals(Link.DROP_BOX, stored("s/x/f.pdf").getType());
        // Exactly two rows, so nothing beyond the old records was inserted.
        assertEquals(2, count());
    }
}
