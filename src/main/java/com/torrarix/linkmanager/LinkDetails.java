/*
 * Edits the name of one saved link. The caller passes the record's fields as extras, the views are
 * filled from them, and Save queues a rename by pk through LinkViewModel. The screen then closes
 * at once, without waiting for the write.
 */
package com.torrarix.linkmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Shows a saved link from the extras id, name, date and pk, and saves an edited name by pk.
 */
public class LinkDetails extends AppCompatActivity {
    LinkViewModel linkViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_details);

        linkViewModel = new ViewModelProvider(this).get(LinkViewModel.class);

        int pk = getIntent().getIntExtra("pk", 0);
        EditText name = findViewById(R.id.details_name);
        name.setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.details_id)).setText(getIntent().getStringExtra("id"));
        ((TextView) findViewById(R.id.details_date)).setText(getIntent().getStringExtra("date"));

        Button save = findViewById(R.id.details_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so the edited name is what gets stored.
                // MainActivity's list picks it up through its LiveData once the write runs.
                linkViewModel.rename(pk, name.getText().toString());
                LinkDetails.this.finish();
            }
        });
    }
}
