/*
 * Hosts WordbookFragment in the activity's content area, shows the wordbook title and an up button
 * in the action bar, and adds the fragment only on first creation.
 */
package com.mirator.mesvideo;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class WordbookActivity extends MESActivity {
    private static final String TAG = "WordbookActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.wordbook_navi_title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            WordbookFragment fragment = new WordbookFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The fragment is tagged with WordbookFragment.TAG so it can be found again later.
            fragmentTransaction.add(android.R.id.content, fragment, WordbookFragment.TAG);
            fragmentTransaction.commit();
        }
    }
}
