package com.torrarix.linkmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Copies the old version's links into the database, marks the data as version 7 and starts
 * SplashScreen again, which then opens MainActivity.
 */
public class Migrate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrate);

        LinkViewModel linkViewModel = new ViewModelProvider(this).get(LinkViewModel.class);
        for (Link link : new DataManager(this).getDataList()) {
            linkViewModel.insert(link);
        }

        getSharedPreferences("com.torrarix.linkmanager.VERSION", Context.MODE_PRIVATE).edit().putInt("version", 7).commit();

        this.startActivity(new Intent(this, SplashScreen.class));
        this.finish();
    }
}
