package com.mirator.mesvideo;

import android.app.ListActivity;
import android.view.MenuItem;

/**
 * Base of the list screens: the action bar's Up closes the screen.
 */
public class MESListActivity extends ListActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
