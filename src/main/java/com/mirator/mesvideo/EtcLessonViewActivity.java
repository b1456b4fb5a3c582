/*
 * Plays a study guide lesson by supplying LessonViewActivity with the video id, subtitle and plist
 * path it takes from the launching intent.
 */
package com.mirator.mesvideo;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

public class EtcLessonViewActivity extends LessonViewActivity {
	private static final String TAG = "EtcLessonViewActivity";
	String mEtcLectureKey;
	String mVideoId;
	String mSubTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	String getYoutubeId() {
		return mVideoId;
	}
	
	@Override
	protected String getSubTitle() {
		return mSubTitle;
	}

	@Override
	protected String lessonPlistFile() {
		// For a key such as intro this yields etc_lesson/intro.plist; a missing key extra gives
		// etc_lesson/null.plist.
		return "etc_lesson/" + mEtcLectureKey + ".plist";
	}

	@Override
	protected void loadIntentData() {
		Intent intent = getIntent();
		// These fields stay null until this method runs, so the getters above depend on it being
		// called first.
		mEtcLectureKey = intent.getStringExtra("etcLectureKey");
		mSubTitle = intent.getStringExtra("etcLectureSubTitle");
		mVideoId = intent.getStringExtra("etcLectureVideoId");
		String title = intent.getStringExtra("etcLectureTitle");
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
	}
}
