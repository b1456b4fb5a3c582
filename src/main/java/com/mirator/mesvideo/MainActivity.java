/*
 * Builds the start screen's rows from the lecture groups in lecture_info.plist, followed by three
 * fixed rows, and starts a data load for each group whose stored version is behind. A tap maps the
 * list position back either to a group or to a fixed row, then starts the matching screen. Push
 * messages arrive in two ways: as extras on the launching intent, read once in onCreate, and as
 * local broadcasts, which are received only between onResume and onPause.
 */
package com.mirator.mesvideo;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mesvideo.common.Config;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.common.Settings;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.DataManager;
import com.mirator.mesvideo.data.PlistFetcher;
import com.mirator.mesvideo.data.Word;

import java.util.ArrayList;

/**
 * The start screen: one row a lecture group of lecture_info.plist, then the study guide, the
 * wordbook and all words. It loads each group whose data version is newer than the database's,
 * registers the reminder alarm and shows push messages.
 */
public class MainActivity extends ListActivity {
    /**
     * Kept in the same order as the first rows of the adapter, so onListItemClick can index it
     * directly by list position.
     */
    private ArrayList<Dict> mGroups = new ArrayList<Dict>();
    /**
     * Registered only while the screen is resumed, so a broadcast that arrives while paused is not
     * shown.
     */
    private BroadcastReceiver mNotiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each group adds its title row before the fixed rows, so positions 0 to mGroups.size()-1
        // are always groups; a title key with no string resource of that name is shown as the key
        // itself.
        ArrayList<String> rows = new ArrayList<String>();
        Array groups = PlistFetcher.lectureGroupData(this);
        for (PListObject o : groups) {
            Dict group = (Dict) o;
            mGroups.add(group);
            rows.add(MESUtil.localizedString(MESUtil.getStringValueForKey("group_title", group), this));
            // The version check and load start once per group, inside the loop, before the adapter
            // is set.
            fetchGroupData(group);
        }
        rows.add(getString(R.string.main_menu_study_guide));
        rows.add(getString(R.string.wordbook_navi_title));
        rows.add(getString(R.string.main_menu_all_words));
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));

        // Started on every creation of this screen, not only on the first launch.
        startService(new Intent(this, BootService.class));

        // remote_noti only marks a push launch; the toast shows the separate message extra.
        if (getIntent().getStringExtra("remote_noti") != null) {
            showMessage(getIntent().getStringExtra("message"));
        }
    }

    /**
     * Loads the group's lectures and words when lecture_info.plist gives a newer version than the
     * one stored after the group's last load.
     */
    private void fetchGroupData(Dict group) {
        String groupKey = MESUtil.getStringValueForKey("group_key", group);
        // Every group entry must carry data_version, since its value is read without a check.
        int version = group.getConfigurationInteger("data_version").getValue();
        // Example: a plist version of 3 against a stored 2 starts a load; a stored 3 does not, and
        // on a first run any version above 0 loads because an unset version reads 0.
        if (version > Settings.getDataVersion(groupKey, this)) {
            // The version goes to the load; this method stores nothing itself, so each creation
            // compares against whatever the load last stored.
            DataManager.fetchPlistData(MESUtil.getStringValueForKey("group_plist", group), groupKey, version, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so registrations never stack across resumes.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotiReceiver, new IntentFilter(Config.NEW_APP_NOTIFICATION));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotiReceiver);
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent;
        // Example with two groups: positions 0 and 1 give rows -2 and -1 (the groups), position 2
        // the study guide, 3 the wordbook and 4 all words.
        int row = position - mGroups.size();
        if (row < 0) {
            Dict group = mGroups.get(position);
            intent = new Intent(this, LessonsActivity.class);
            intent.putExtra("group_key", MESUtil.getStringValueForKey("group_key", group));
            intent.putExtra("group_title", MESUtil.getStringValueForKey("group_title", group));
        } else if (row == 0) {
            intent = new Intent(this, EtcLessonListActivity.class);
        } else if (row == 1) {
            intent = new Intent(this, WordbookActivity.class);
        } else {
            // Reads every word on the main thread and closes the helper before the list travels as
            // parcelables in the intent.
            ArrayList<Word> words = new ArrayList<Word>();
            DBOpenHelper dbOpenHelper = new DBOpenHelper(this);
            dbOpenHelper.getAllWordsList(words);
            dbOpenHelper.close();
            intent = new Intent(this, VocaViewActivity.class);
            // The view type travels as the enum's ordinal, so VocaViewActivity has to map it back
            // by position.
            intent.putExtra("voca_view_type", VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_ALL_WORDS.ordinal());
            intent.putParcelableArrayListExtra("voca_list", words);
        }
        startActivity(intent);
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
