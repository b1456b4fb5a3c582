/*
 * Lists the study guide lessons read from lecture_howto.plist under a decorative header, and opens
 * the chosen lesson in EtcLessonViewActivity when the device is online. onCreate builds the header
 * and the adapter, then fills mArrayList. The adapter uses that list as its backing list, so
 * appending to it and calling notifyDataSetChanged is enough to show the rows. Clicks arrive
 * through itemClickedAction with positions that count the header.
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
import android.widget.ListView;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.data.PlistFetcher;

import java.util.ArrayList;
import java.util.Iterator;

public class EtcLessonListActivity extends MESLessonListActivity {

	private static final String TAG = "EtcLessonListActivity";
	EtcLessonsAdapter mAdapter;
	ArrayList<Dict> mArrayList;
	FrameLayout mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessons_activity_free);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ListView listView = (ListView)findViewById(android.R.id.list);
		LayoutInflater inflater = LayoutInflater.from(this);
		mHeaderView = (FrameLayout)inflater.inflate(R.layout.list_view_header, null);
		ImageView imgView = (ImageView)mHeaderView.findViewById(R.id.title_image);
		
		ImageView headerImgView = (ImageView)mHeaderView.findViewById(R.id.header_image);
		headerImgView.setImageResource(MESUtil.getRandomListHeaderImage());
		// The cast assumes getRandomListHeaderImage returns an animation-list drawable; any other
		// drawable type throws ClassCastException here.
		AnimationDrawable animation = (AnimationDrawable)headerImgView.getDrawable();
		animation.start();
		
		TextView headerTitle = (TextView)mHeaderView.findViewById(R.id.header_title);
		// Adding the header as unselectable shifts every lesson row down by one ListView position,
		// which is why itemClickedAction subtracts one.
		listView.addHeaderView(mHeaderView, null, false);
		// The list must be created before the adapter, because the adapter constructor passes
		// mArrayList as its backing list.
		mArrayList = new ArrayList<Dict>();
		mAdapter = new EtcLessonsAdapter(this);
		this.setListAdapter(mAdapter);
		
		imgView.setBackgroundColor(MESUtil.getMainColor(this, "how_to"));
		imgView.setImageResource(R.drawable.howtostudy_text);
		headerTitle.setText("How to speak real English");
		actionBar.setTitle("Study Guide");
		
		fetchEtcLessonData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@SuppressWarnings("unchecked")
	private void fetchEtcLessonData() {
		// Every element is cast to Dict, so the plist root array must contain only dictionaries.
		Array lessonData = PlistFetcher.lectureData("lecture_howto.plist", this);
		
		Iterator<PListObject> iterator = lessonData.iterator();
		while (iterator.hasNext()) {
			Dict dict = (Dict)iterator.next();
			mArrayList.add(dict);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	class EtcLessonsAdapter extends ArrayAdapter<Dict> {
		Activity context;

		public EtcLessonsAdapter(Activity context) {
			super(context, R.layout.lesson_cell, mArrayList);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			if(convertView != null) {
				row = convertView;
			} else {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.lesson_cell, null);
			}
			
			Dict dict = getLessonDict(position);
			TextView label = (TextView)row.findViewById(R.id.lesson_title);
			TextView subLabel = (TextView)row.findViewById(R.id.lesson_sub_title);
			
			label.setText(MESUtil.getStringValueForKey("etc_lesson_title", dict));
			subLabel.setText(MESUtil.getStringValueForKey("etc_lesson_sub_title", dict));
			
			return row;
		}
		
		public Dict getLessonDict(int index) {
			return mArrayList.get(index);
		}
	}
	
	@Override
	protected void itemClickedAction(int position) {
		if(MESUtil.isNetworkOnline(this)) {
			// Position 1 is the first lesson and maps to index 0, and offline taps do nothing. The
			// four extras are the ones EtcLessonViewActivity.loadIntentData reads.
			Dict dict = mArrayList.get(position -1);
			Intent intent = new Intent(this, EtcLessonViewActivity.class);
			intent.putExtra("etcLectureKey", MESUtil.getStringValueForKey("etc_lesson_key", dict));
			intent.putExtra("etcLectureTitle", MESUtil.getStringValueForKey("etc_lesson_title", dict));
			intent.putExtra("etcLectureSubTitle", MESUtil.getStringValueForKey("etc_lesson_sub_title", dict));
			intent.putExtra("etcLectureVideoId", MESUtil.getStringValueForKey("video_id", dict));
			
			startActivity(intent);
		}
	}
}
