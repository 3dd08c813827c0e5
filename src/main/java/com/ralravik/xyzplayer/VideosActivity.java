/*
 * Hosts a VideoListFragment that fills the content view. The screen is titled with the album name,
 * and the fragment gets the launching intent's extras unchanged.
 */
package com.ralravik.xyzplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the videos of one album; the intent's extras ("albumName", "isTV") become the list's
 * arguments.
 */
public class VideosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("albumName"));
        // After recreation the fragment manager restores the fragment itself, and adding another
        // here would stack a second list.
        if (savedInstanceState == null) {
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
