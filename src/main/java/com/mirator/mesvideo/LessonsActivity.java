/*
 * Lists the lectures of one group, named by the group_key intent extra, under a non-selectable
 * header that shows the localized group title, a group-coloured title image and a random animated
 * picture. Each time the screen resumes, onResume reloads the lectures from the database into
 * mArrayList, builds a new adapter and restores the last clicked position. Clicking a row opens
 * LectureDetailActivity with the lecture's key. The header takes list position 0, so the adapter
 * index is the click position minus one.
 */
package com.mirator.mesvideo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Lecture;

import java.util.ArrayList;

public class LessonsActivity extends MESListActivity {

    private static final String TAG = "LessonsActivity";

    String mGroupKey;
    String mGroupTitle;
    FrameLayout mHeaderView;

    ListView mListView;
    private ListAdapter mListAdapter;
    ArrayList<Lecture> mArrayList;
    int mSelectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();

        mGroupKey = intent.getStringExtra("group_key");
        mGroupTitle = MESUtil.localizedString(intent.getStringExtra("group_title"), this);

        setContentView(R.layout.lessons_activity_free);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.main_title_lesson);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mListView = (ListView)findViewById(android.R.id.list);
        LayoutInflater inflater = LayoutInflater.from(this);
        mHeaderView = (FrameLayout)inflater.inflate(R.layout.list_view_header, null);

        ImageView imgView = (ImageView)mHeaderView.findViewById(R.id.title_image);
        imgView.setBackgroundColor(MESUtil.getMainColor(this, mGroupKey));

        imgView.setImageResource(R.drawable.lesson_title_text);

        ImageView headerImgView = (ImageView)mHeaderView.findViewById(R.id.header_image);
        headerImgView.setImageResource(MESUtil.getRandomListHeaderImage());
        // The cast requires the chosen header drawable to be an AnimationDrawable, which is then
        // started.
        AnimationDrawable animation = (AnimationDrawable) headerImgView.getDrawable();
        animation.start();

        // Passing false for isSelectable keeps the header from reacting to clicks, while it still
        // occupies position 0.
        mListView.addHeaderView(mHeaderView, null, false);

        mArrayList = new ArrayList<Lecture>();
    }

    protected void onResume() {
        super.onResume();

        // A helper is opened on each resume and closed right after, so the rows and status images
        // are rebuilt from the database on every return to this screen.
        DBOpenHelper dbOpenHelper = new DBOpenHelper(this);

        dbOpenHelper.getLectureList(mArrayList, this.mGroupKey);

        dbOpenHelper.close();

        TextView headerTitle = (TextView)mHeaderView.findViewById(R.id.header_title);
        headerTitle.setText(mGroupTitle);

        mListAdapter = new LessonsAdapter(this, mArrayList);
        mListView.setAdapter(mListAdapter);

        // mSelectedPosition counts the header, as ListView positions do, so it can be passed
        // straight to setSelection; before any click it is 0, the header.
        this.setSelection(mSelectedPosition);

    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Stored with the header offset so onResume can pass it to setSelection.
        mSelectedPosition = position;
        Lecture lecture = (Lecture) mListAdapter.getItem(position - 1); // minus 1 for adjust the header position

        LOG.d(TAG, "selected lecture : " + lecture.lectureKey);

        Intent intent = new Intent(this, LectureDetailActivity.class);

        intent.putExtra("lectureKey", lecture.lectureKey);

        startActivity(intent);
    }

    class LessonsAdapter extends ArrayAdapter<Lecture> {

        Activity context;
        ArrayList<Lecture> mLectureList;

        public LessonsAdapter(Activity context, ArrayList<Lecture> lectureList)
        {
            super(context, R.layout.lesson_cell, lectureList);
            this.context = context;
            mLectureList = lectureList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = null;
            if (convertView != null)
            {
                if (convertView.getTag() != null)
                    row = convertView;
            }

            if (row == null)
            {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(R.layout.lesson_cell, null);
            }

            Lecture lecture = mLectureList.get(position);
            TextView label = (TextView)row.findViewById(R.id.lesson_title);

            // Example: number 3 and title Greetings give "3   Greetings", with three spaces
            // between them.
            String title = lecture.lectureNumber + "   " + lecture.lectureTitle;

            label.setText(title);

            label = (TextView)row.findViewById(R.id.lesson_sub_title);
            label.setText(lecture.lectureSubTitle);


            ImageView imgView = (ImageView)row.findViewById(R.id.status_image_view);

            // The status icon follows the lecture's current status, so rows redraw with the status
            // loaded in onResume.
            int imageId = MESUtil.getStatusImageId(lecture.getLectureStatus(), context);
            imgView.setImageResource(imageId);

            // The tag marks the row as built here, which lets a later getView call reuse it.
            row.setTag(lecture);
            return row;
        }
    }
}
