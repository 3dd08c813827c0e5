/*
 * Entry screen that shows three tab pages over a ViewPager once the storage read permission is
 * held. onCreate either builds the tabs at once or asks for the permission, and the result
 * callback builds them on a grant. A page-change listener reloads the favourites page each time it
 * is selected, so changes made from the other tabs appear there.
 */
package com.ralravik.xyzplayer;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The start screen: the albums, every video and the favourites, as three tabs. The lists read the
 * media store, so the tabs come once the storage permission is granted.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order sets the page positions: 0 albums, 1 all videos, 2 favourites. getCount and
     * getPageTitle read this array, so getItem must follow the same order.
     */
    private static final String[] TITLES = {"Albums", "Videos", "Favourites"};
    private static final String STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (ContextCompat.checkSelfPermission(this, STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showTabs();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result array is empty when the request is cancelled. In that case, as on a refusal,
        // the pager is left without an adapter and no tabs appear.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showTabs();
        }
    }

    private void showTabs() {
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the pages it creates in the support fragment manager, which
        // is the list the page listener below searches.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new AlbumsFragment();
                } else if (position == 1) {
                    return new VideosFragment();
                }
                return new FavouritesFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Favourites added on the other tabs since the list was made show when its tab is chosen.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a FavouritesFragment whose view exists is reloaded. The pager may not have
                // built that page yet, and a fragment without a view has no list to refill.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (position == 2 && fragment instanceof FavouritesFragment && fragment.getView() != null) {
                        ((FavouritesFragment) fragment).loadFavourites();
                    }
                }
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        // Tab labels come from getPageTitle, and tapping a tab moves the pager to that page.
        tabs.setupWithViewPager(pager);
    }
}
