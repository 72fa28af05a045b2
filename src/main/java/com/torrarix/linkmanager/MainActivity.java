/*
 * Builds the main screen from one TabLayout over two views: a container holding the download and
 * share fragments, and a RecyclerView of saved links fed by the ViewModel's LiveData. On first
 * creation it makes both fragments, giving them the shared ViewModel and the link flag and text
 * that SplashScreen put in the extras. After re-creation it reuses the fragments the
 * FragmentManager restored by tag. showTab decides which fragment, and which of the two views, is
 * visible. onResume matches the ad placeholder to the settings preference on every return.
 */
package com.torrarix.linkmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the download page, the share page and the saved links, one tab each, and the placeholder
 * where an ad banner would be. A link handed over by SplashScreen goes to the download page.
 */
public class MainActivity extends AppCompatActivity {
    LinkViewModel linkViewModel;
    downloadLinkFragment downloadFragment;
    shareLinkFragment shareFragment;
    View pages;
    RecyclerView savedLinks;
    View adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pages = findViewById(R.id.pages);
        adBanner = findViewById(R.id.ad_banner);
        savedLinks = findViewById(R.id.saved_links);

        linkViewModel = new ViewModelProvider(this).get(LinkViewModel.class);

        boolean isLinkAvailable = getIntent().getBooleanExtra(SplashScreen.LINK_AVAILABLE, false);
        String linkText = getIntent().getStringExtra(SplashScreen.LINK_TEXT);
        // When the activity is re-created, the system has restored the pages already.
        downloadFragment = (downloadLinkFragment) getSupportFragmentManager().findFragmentByTag("download");
        shareFragment = (shareLinkFragment) getSupportFragmentManager().findFragmentByTag("share");
        // Both pages are added in one transaction, so checking the download page alone tells first
        // creation from re-creation.
        if (downloadFragment == null) {
            downloadFragment = new downloadLinkFragment(linkViewModel, isLinkAvailable, linkText);
            shareFragment = new shareLinkFragment(linkViewModel);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pages, downloadFragment, "download")
                    .add(R.id.pages, shareFragment, "share")
                    .hide(shareFragment)
                    .commit();
        } else {
            // The tabs start on the download page again, so the pages must too.
            showTab(0);
        }
        // Runs on both paths, so the fragments get this activity instance whether they were just
        // made or restored.
        downloadFragment.setContext(this);
        shareFragment.setContext(this);

        savedLinks.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this);
        savedLinks.setAdapter(adapter);
        // The observer is tied to this activity's lifecycle. Each insert, rename or deleteAll from
        // any screen arrives here as a fresh list, newest first.
        linkViewModel.getAllLinks().observe(this, new Observer<List<Link>>() {
            @Override
            public void onChanged(List<Link> links) {
                adapter.updateData(links);
            }
        });

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is passed straight through, so the tabs' order must match
                // showTab's numbering.
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 0 is the download page, 1 the share page and 2 the saved links.
     */
    void showTab(int position) {
        // Position 1 shows the share page and hides the download page. Positions 0 and 2 show the
        // download page and hide the share page. For 2 the container itself is hidden below, so
        // going back to tab 0 needs only the visibility switch.
        getSupportFragmentManager().beginTransaction()
                .show(position == 1 ? shareFragment : downloadFragment)
                .hide(position == 1 ? downloadFragment : shareFragment)
                .commit();
        // pages and savedLinks always take opposite visibility, so exactly one of them is shown.
        pages.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        savedLinks.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again here so the banner follows the switch when Settings closes.
        boolean showAds = getSharedPreferences("com.torrarix.linkmanager.SETTINGS", MODE_PRIVATE).getBoolean("show_ads", true);
        // An unset preference counts as true, so the placeholder shows until the switch is turned
        // off.
        adBanner.setVisibility(showAds ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static String getDateString() {
        // Formats the current time in the device locale: two-digit day, abbreviated month name,
        // four-digit year, then 24-hour time. A new formatter is made per call because
        // SimpleDateFormat is not thread-safe to share.
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date());
    }
}
