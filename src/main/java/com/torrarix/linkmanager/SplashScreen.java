/*
 * Start-up screen that picks the next screen from a version number stored in the VERSION
 * preferences. Version 1, the default when none is stored, sends a user with legacy DataManager
 * data to Migrate; a user without such data is marked as version 7 and the screen restarts itself.
 * Version 7 waits half a second and reads the clipboard when link_check allows it. It then opens
 * MainActivity, adding the clipboard text as extras when the text looks like a Drive or Dropbox
 * link.
 */
package com.torrarix.linkmanager;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {
    /**
     * Extra keys on the MainActivity intent: LINK_AVAILABLE is true and LINK_TEXT holds the
     * clipboard text only when a link type was recognised.
     */
    public static String LINK_AVAILABLE = "link_available";
    public static String LINK_TEXT = "link_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Created on the main thread, so the delayed runnable runs there too and may start an
        // activity.
        Handler handler = new Handler();


        SharedPreferences versionSharedPreferences = getSharedPreferences("com.torrarix.linkmanager.VERSION", Context.MODE_PRIVATE);
        int version = versionSharedPreferences.getInt("version", 1);

        if (version == 1) {
            DataManager dataManager = new DataManager(this);

            //case when no legacy data, new user
            if (dataManager.getDataList().size() == 0) {
                //mark as current version and restart the splash screen
                SharedPreferences.Editor editor = versionSharedPreferences.edit();
                editor.putInt("version", 7);
                editor.commit();

                // The new instance goes through onCreate again, now reads 7 and takes the delayed
                // path below.
                this.startActivity(new Intent(this, SplashScreen.class));
                this.finish();
            }
            //legacy data found, go to migrate
            else {
                this.startActivity(new Intent(this, Migrate.class));
                this.finish();
            }

        } else if (version == 7) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int type = 0;
                    String text = "";

                    // With checking turned off, type stays 0 and MainActivity starts without
                    // extras.
                    if (shouldCheckForLink()) {
                        text = paste();
                        System.out.println("aaa clipboard " + text);
                        type = checkLinkType(text);
                    }
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);

                    if (type != 0) {
                        intent.putExtra(LINK_AVAILABLE, true);
                        intent.putExtra(LINK_TEXT, text);
                    }
                    System.out.println("aaa starting activity");
                    SplashScreen.this.startActivity(intent);
                    SplashScreen.this.finish();

                }
            }, 500);

        }



    }

    public String paste() {
        String clip;
        try {
            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Any failure on the way, such as no primary clip or an item without text, lands in
            // the catch and yields the empty string.
            clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

        } catch (Exception e) {
            clip = "";
        }


        return clip;
    }

    public int checkLinkType(String link) {

        if (link == null) return 0;

        // Drive hosts are tested first, so text holding both a Drive and a Dropbox address counts
        // as Drive; the host may appear anywhere in the text, in any letter case.
        if (link.toLowerCase().contains("docs.google.com") || link.toLowerCase().contains("drive.google.com")) {
            return Link.GOOGLE_DRIVE;
        } else if (link.toLowerCase().contains("dropbox.com")) {
            return Link.DROP_BOX;
        }
        return 0;

    }


    public boolean shouldCheckForLink() {

        SharedPreferences sharedPreferences = getSharedPreferences("com.torrarix.linkmanager.SETTINGS", MODE_PRIVATE);
        return sharedPreferences.getBoolean("link_check", true);
    }


}
