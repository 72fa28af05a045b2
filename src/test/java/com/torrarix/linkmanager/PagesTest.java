/*
 * Drives MainActivity's download and share pages through the UI and checks both the converted text
 * and what reached the database. Each test builds a fresh activity on the empty database AppTest
 * prepares, types a link and clicks a convert button. It then reads through stored or count, which
 * wait for the queued inserts. The cases are a Drive link, a Dropbox link, the same link converted
 * twice, unusual or incomplete inputs, activity re-creation, and an unrecognised link.
 */
package com.torrarix.linkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PagesTest extends AppTest {

    @Test
    public void driveLinkGivesDownloadLinkIsSavedAndEditOpensTheStoredLink() throws Exception {
        MainActivity activity = mainActivity();
        // The Drive sharing link becomes the direct-download form. The id taken from its path
        // becomes both the id and the name of the stored record, because Link's constructor copies
        // id into name.
        convert(activity, R.id.down_in, R.id.convert_in_1, DRIVE_LINK);
        assertEquals(DRIVE_DOWNLOAD, text(activity, R.id.down_out));
        Link link = stored("DRIVE123");
        assertEquals(Link.GOOGLE_DRIVE, link.getType());
        assertEquals("DRIVE123", link.getName());

        // The copy button must put exactly the output field's text on the clipboard.
        activity.findViewById(R.id.copy_out_1).performClick();
        assertEquals(DRIVE_DOWNLOAD, clipboard());

        // The snackbar's views exist only after it is shown on the main looper, so the test polls
        // for the action instead of reading it at once.
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals("Link Saved", ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The details screen is not necessarily started synchronously by the click, so the test
        // polls until an intent is recorded.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkDetails.class.getName(), details.getComponent().getClassName());
        // The pk must match the stored row, because LinkDetails renames by pk.
        assertEquals(link.getPk(), details.getIntExtra("pk", 0));
    }

    @Test
    public void dropboxLinkGivesSharingLinkOnTheSharePageAndIsSaved() throws Exception {
        MainActivity activity = mainActivity();
        // A Dropbox link ending in dl=1 comes out on the share page with dl=0. The stored id is
        // the path without host or query, here s/abc/file.pdf.
        convert(activity, R.id.share_in, R.id.convert_in_2, "https://www.dropbox.com/s/abc/file.pdf?dl=1");
        assertEquals("https://www.dropbox.com/s/abc/file.pdf?dl=0", text(activity, R.id.share_out));
        assertEquals(Link.DROP_BOX, stored("s/abc/file.pdf").getType());
    }

    @Test
    public void convertingASavedLinkAgainKeepsOneRecord() throws Exception {
        MainActivity activity = mainActivity();
        convert(activity, R.id.down_in, R.id.convert_in_1, DRIVE_LINK);
        int pk = stored("DRIVE123").getPk();
        // Another link form on the other page yields the same id. The unique index makes the
        // insert a no-op, so the original pk stays and the count is 1.
        convert(activity, R.id.share_in, R.id.convert_in_2, "https://drive.google.com/open?id=DRIVE123");
        assertEquals(1, count());
        assertEquals(pk, stored("DRIVE123").getPk());
    }

    @Test
    public void uppercaseHostGridParameterAndMissingIdAreConvertedOrRefused() throws Exception {
        MainActivity activity = mainActivity();
        // An upper-case host is still recognised; the download output has a lower-case host and
        // dl=1.
        convert(activity, R.id.down_in, R.id.convert_in_1, "https://WWW.DROPBOX.COM/s/abc/file.pdf");
        assertEquals("https://www.dropbox.com/s/abc/file.pdf?dl=1", text(activity, R.id.down_out));
        // A spreadsheet link with a gid fragment gives the open form with just the sheet id.
        convert(activity, R.id.share_in, R.id.convert_in_2, "https://docs.google.com/spreadsheets/d/SHEET1/edit#gid=0");
        assertEquals("https://drive.google.com/open?id=SHEET1", text(activity, R.id.share_out));
        // None of these three has anything after the prefix, so none is stored. The share output
        // keeps its previous value, and the count stays at the two links saved above.
        convert(activity, R.id.down_in, R.id.convert_in_1, "https://drive.google.com/open?id=");
        convert(activity, R.id.share_in, R.id.convert_in_2, "https://drive.google.com/file/d/");
        convert(activity, R.id.share_in, R.id.convert_in_2, "https://www.dropbox.com/");
        assertEquals("https://drive.google.com/open?id=SHEET1", text(activity, R.id.share_out));
        assertEquals(2, count());
    }

    @Test
    public void pagesAreKeptWhenTheActivityIsRecreated() throws Exception {
        // recreate() destroys and rebuilds the activity, so MainActivity takes its restore branch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // Exactly two fragments means the restored pages were reused, not added again.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        // The restored download page must still convert and save.
        convert(activity, R.id.down_in, R.id.convert_in_1, DRIVE_LINK);
        assertEquals(DRIVE_DOWNLOAD, text(activity, R.id.down_out));
        assertEquals(Link.GOOGLE_DRIVE, stored("DRIVE123").getType());
    }

    @Test
    public void invalidLinkShowsToastAndTheSecondOpensInformation() {
        MainActivity activity = mainActivity();
        // A host the app does not accept is refused with a toast, and no screen opens.
        convert(activity, R.id.down_in, R.id.convert_in_1, "https://example.com/file");
        assertEquals("Invalid Link", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second click on convert, with the same refused text still in place, opens Information
        // instead of toasting again.
        activity.findViewById(R.id.convert_in_1).performClick();
        Intent information = shadowOf(activity).getNextStartedActivity();
        assertEquals(Information.class.getName(), information.getComponent().getClassName());
        // Building Information from the intent checks that its layout inflates.
        Robolectric.buildActivity(Information.class, information).setup();
    }
}
