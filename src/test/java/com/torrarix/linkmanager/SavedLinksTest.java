/*
 * Tests the Saved tab and the Settings screen end to end. savedRow saves a Drive link, switches to
 * the list tab and waits for the LiveData update to bind a row. Tests then click that row's
 * buttons, open LinkDetails, toggle settings switches or answer the clear-data dialog. Database
 * state is checked through AppTest's executor reads, and UI that changes after background work is
 * polled with waitUntil.
 */
package com.torrarix.linkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class SavedLinksTest extends AppTest {

    /** Saves a Drive link on the download page and returns its row in the Saved tab. */
    static View savedRow(MainActivity activity) throws InterruptedException {
        // The conversion only queues the insert. The row appears after Room's LiveData delivers
        // the new list on the main looper, hence the wait below.
        convert(activity, R.id.down_in, R.id.convert_in_1, DRIVE_LINK);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView list = activity.findViewById(R.id.saved_links);
        // Exactly one child is expected because AppTest empties the database before each test.
        waitUntil(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    @Test
    public void savedLinkIsListedAndItsDownloadButtonCopiesTheDownloadLink() throws Exception {
        MainActivity activity = mainActivity();
        View row = savedRow(activity);
        assertEquals("DRIVE123", ((TextView) row.findViewById(R.id.link_name)).getText().toString());
        // The download and share buttons build the two link forms from the stored id and put each
        // on the clipboard.
        row.findViewById(R.id.button_download).performClick();
        assertEquals(DRIVE_DOWNLOAD, clipboard());
        row.findViewById(R.id.button_share).performClick();
        assertEquals("https://drive.google.com/open?id=DRIVE123", clipboard());
        // The info button starts an activity carrying the link's type as an int extra.
        row.findViewById(R.id.button_info).performClick();
        assertEquals(Link.GOOGLE_DRIVE, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void renameInLinkDetailsIsStoredAndListed() throws Exception {
        MainActivity activity = mainActivity();
        View row = savedRow(activity);
        // Tapping the row itself starts LinkDetails with the record's fields as extras.
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Built from that recorded intent, so the fields shown are exactly what the row passed.
        LinkDetails details = Robolectric.buildActivity(LinkDetails.class, intent).setup().get();
        EditText name = details.findViewById(R.id.details_name);
        assertEquals("DRIVE123", name.getText().toString());
        name.setText("Holiday photos");
        details.findViewById(R.id.details_save).performClick();

        // finish() is called right after the rename is queued, before the write has run.
        assertTrue(details.isFinishing());
        // stored() queues behind the rename on the same executor, so it reads the new name.
        assertEquals("Holiday photos", stored("DRIVE123").getName());
        RecyclerView list = activity.findViewById(R.id.saved_links);
        // The list changes only after the LiveData delivers, so the test polls the first row's
        // text.
        waitUntil(() -> "Holiday photos".equals(((TextView) list.getChildAt(0).findViewById(R.id.link_name)).getText().toString()));
    }

    @Test
    public void adBannerFollowsTheShowAdsSwitchOfSettingsOpenedFromTheMenu() {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View banner = controller.get().findViewById(R.id.ad_banner);
        // Visible at first, because Robolectric starts each test with empty preferences and
        // show_ads defaults to true.
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        // One click on the switch turns ads off, as the assertion below shows.
        Robolectric.buildActivity(Settings.class, settings).setup().get().findViewById(R.id.ads_switch).performClick();
        // Pausing then resuming runs onResume again, which rereads the preference and hides the
        // banner.
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    static void answerClearAllData(Settings settings, int button) {
        ArrayList<View> found = new ArrayList<>();
        // The entry is found by its visible text from the string resource, not by view id.
        settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.clear_all_data), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the dismissal and anything the button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearAllDataConfirmedDeletesLinksAndResetsSwitches() throws Exception {
        // A row is saved first so the clear has something to delete.
        savedRow(mainActivity());
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Both switches are turned off first, so a reset can be seen afterwards.
        settings.findViewById(R.id.clipboard_switch).performClick();
        settings.findViewById(R.id.ads_switch).performClick();

        answerClearAllData(settings, AlertDialog.BUTTON_POSITIVE);
        // count() runs after whatever the confirmation queued on the executor.
        assertEquals(0, count());
        SharedPreferences preferences = app.getSharedPreferences("com.torrarix.linkmanager.SETTINGS", Context.MODE_PRIVATE);
        // Both are read with default false, so passing needs both keys present and true, not
        // merely removed.
        assertTrue(preferences.getBoolean("link_check", false) && preferences.getBoolean("show_ads", false));
        // Confirming also closes Settings.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void clearAllDataRefusedDeletesNothing() throws Exception {
        savedRow(mainActivity());
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        answerClearAllData(settings, AlertDialog.BUTTON_NEGATIVE);
        // Refusing leaves the one saved row in place.
        assertEquals(1, count());
    }
}
