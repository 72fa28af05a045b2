/*
 * Settings screen whose switches mirror two boolean preferences, clipboard link checking and ads,
 * and write each change straight back. Both live in the SETTINGS preferences file under link_check
 * and show_ads and default to true. SplashScreen reads link_check from the same file. After a
 * confirmation dialog, the reset deletes every stored link through LinkViewModel, restores both
 * preferences to true and closes the screen.
 */
package com.torrarix.linkmanager;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

public class Settings extends AppCompatActivity {
    LinkViewModel linkViewModel;
    Switch clipboardSwitch;
    Switch adsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setTitle(getString(R.string.settings));

        linkViewModel = new ViewModelProvider(this).get(LinkViewModel.class);

        SharedPreferences sharedPreferences = getSharedPreferences("com.torrarix.linkmanager.SETTINGS", MODE_PRIVATE);
        ((TextView) findViewById(R.id.text_credit)).setMovementMethod(LinkMovementMethod.getInstance());

        clipboardSwitch = findViewById(R.id.clipboard_switch);
        adsSwitch = findViewById(R.id.ads_switch);

        // Switches start from the stored value, or true when the key has never been written, which
        // matches the values confirmedClear writes back.
        clipboardSwitch.setChecked(sharedPreferences.getBoolean("link_check", true));
        adsSwitch.setChecked(sharedPreferences.getBoolean("show_ads", true));

        adsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked is read after the click has already toggled the switch, and commit
                // writes synchronously, so the new value is stored before the handler returns.
                boolean checked = adsSwitch.isChecked();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("show_ads", checked);
                editor.commit();
            }
        });


        clipboardSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = clipboardSwitch.isChecked();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("link_check", checked);
                editor.commit();
            }
        });

    }


    public void clear(View view) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.clear_data_warning));
        // Not cancelable, so back or an outside tap cannot dismiss it; only Yes or No closes the
        // dialog, and No does nothing more.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_warning);
        builder.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Settings.this.confirmedClear();
            }
        });

        builder.setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }

    public void confirmedClear() {
        // Links are deleted first, then both preferences are reset to their default true, and
        // finish closes this activity.
        linkViewModel.deleteAll();
        SharedPreferences sharedPreferences = getSharedPreferences("com.torrarix.linkmanager.SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_ads", true);
        editor.putBoolean("link_check", true);
        editor.commit();


        this.finish();


    }

}
