package com.melvonex.easyrecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.quinny898.library.persistentsearch.SearchBox;

import config.AppConfig;

/**
 * Host of the older screens: the toolbar, the search box and the drawer, with the screens as
 * fragments in frame_container. It opens on the old home page, the back stack's entry "home";
 * when the back stack is empty it closes.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so other screens can reach the search box, drawer and toolbar; each onCreate
     * replaces them.
     */
    public static SearchBox search;
    public static Drawer result;
    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_old);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        search = (SearchBox) findViewById(R.id.searchbox);
        // Request code 100 ties the speech result to onActivityResult below.
        search.setVoiceRecognitionListener(() -> startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), 100));
        final FragmentManager fragmentManager = getSupportFragmentManager();
        result = new DrawerBuilder().withActivity(this).withToolbar(toolbar)
                .addDrawerItems(new PrimaryDrawerItem().withIdentifier(1).withName(R.string.nav_home))
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    // Flag 0 pops every entry above "home" but keeps "home" itself, so the old
                    // home page shows.
                    fragmentManager.popBackStack("home", 0);
                    // Returning false lets the drawer close itself after the tap.
                    return false;
                })
                .build();

        // "advar" holds the minute of the last interstitial ad; -1 turns them off.
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // With ads removed the value is always -1. Otherwise a stored or missing -1 becomes 0,
        // which turns the ads back on.
        if (AppConfig.isAdsRemoved() || pref.getString("advar", "-1").equals("-1")) {
            pref.edit().putString("advar", AppConfig.isAdsRemoved() ? "-1" : "0").apply();
        }

        fragmentManager.addOnBackStackChangedListener(() -> {
            int count = fragmentManager.getBackStackEntryCount();
            // Popping the last entry, home included, closes the activity instead of leaving an
            // empty container.
            if (count == 0) {
                finish();
            } else if ("home".equals(fragmentManager.getBackStackEntryAt(count - 1).getName())) {
                search.setVisibility(View.VISIBLE);
            }
        });
        // After a restore, the fragment manager brings home back itself; adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.frame_container, new HomeFragment(), "home").addToBackStack("home").commit();
        }
    }

    /** Hands the voice search's result (request 100) to the home page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment home = getSupportFragmentManager().findFragmentByTag("home");
        // Only request 100 is forwarded, and only while the home fragment exists.
        if (requestCode == 100 && home != null) {
            home.onActivityResult(requestCode, resultCode, data);
        }
    }
}
