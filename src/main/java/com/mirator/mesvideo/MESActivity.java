package com.mirator.mesvideo;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Base of the plain screens: the action bar's Up closes the screen.
 */
public class MESActivity extends Activity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
