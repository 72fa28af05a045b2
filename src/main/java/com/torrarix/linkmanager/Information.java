package com.torrarix.linkmanager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help page: which links the app accepts and what it makes of them.
 */
public class Information extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
    }
}
