package com.mirator.mesvideo;

import android.view.View;
import android.widget.ListView;

/**
 * Base of the lesson lists below a header: a tap stores the row's index below the header in
 * mLastSelected and hands the list position to itemClickedAction.
 */
public abstract class MESLessonListActivity extends MESListActivity {
    protected int mLastSelected;

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        mLastSelected = position - l.getHeaderViewsCount();
        itemClickedAction(position);
    }

    protected abstract void itemClickedAction(int position);
}
