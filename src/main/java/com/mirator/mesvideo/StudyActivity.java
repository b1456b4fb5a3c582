/*
 * Base screen for one study task. onCreate loads the lecture named by the lectureKey extra from
 * the database and keeps the task_key and exist_next_task extras. An interstitial is prepared
 * unless the ad-removal purchase is recorded, and setContentView attaches a banner that onResume
 * hides once that purchase exists. Subclasses move progress through studyClearCheck, whose final
 * step depends on their own isCleared. When a task ends, studyFinishedWithComment stores the
 * outcome and opens a context menu: one choice restarts through startLesson, and the others finish
 * with RESULT_OK for the next task or RESULT_CANCELED to choose another task.
 */
package com.mirator.mesvideo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubePlayer;
import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.common.Settings;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Lecture;

import java.util.Random;

public class StudyActivity extends YouTubeFailureRecoveryActivity {
	/**
	 * Set from the task_key extra. It stays null when the extra is absent, and studyClearCheck
	 * then does nothing.
	 */
	protected String mStudyKey;
	/**
	 * Filled from the database only when the lectureKey extra exists. studyClearCheck reads and
	 * writes its status for mStudyKey.
	 */
	protected Lecture mCurrentLecture;
	/**
	 * Decides whether the skip menu is inflated and whether the finish menu offers the next-task
	 * item.
	 */
	protected boolean mExistNextTask;
	/**
	 * True only between onStart and onStop. It decides whether studyFinishedWithComment opens the
	 * menu right away.
	 */
	protected boolean mIsActive = false;
	private static final String TAG = "StudyActivity";
	private boolean mStudyFinished;			//학습완료 표시 플래그
	/**
	 * Set to whether the last finished attempt counted as cleared. The next-task item appears only
	 * when this and mExistNextTask are both true.
	 */
	private boolean mCleared;
	private String mComment;				//학습완료시 보여줄 메시지
	public int currentIndex;
	/**
	 * Found in setContentView. It is null when the layout has no adView id, which skips both
	 * loading and hiding the banner.
	 */
	FrameLayout mAdBase;
	AdView mAdView = null;
	/**
	 * Created in onCreate only without the ad-removal purchase. When it is null, onResume loads
	 * nothing and onPause shows nothing.
	 */
	InterstitialAd mInterstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		if (intent.getStringExtra("lectureKey") != null) {
			String key = intent.getStringExtra("lectureKey");
			// The helper is opened for this one lookup and closed right after it.
			DBOpenHelper dbhelper = new DBOpenHelper(this);
			mCurrentLecture = dbhelper.getLecture(key);
			dbhelper.close();
		}
		if (intent.getStringExtra("task_key") != null) {
			mStudyKey = intent.getStringExtra("task_key");
		}
		mExistNextTask = intent.getBooleanExtra("exist_next_task", false);
		currentIndex = 0;
		
		//ad.
    	if (!Settings.getRemoveAdPurchased(this)) {
    		mInterstitial = new InterstitialAd(this);
    		Random rand = new Random();
            // Chooses between two meta-data keys for the ad unit id. The values 0, 3, ..., 99 (34
            // of the 100) use the first key: for example, 42 % 3 == 0 picks the first, and 43
            // picks the second.
            int fullID = rand.nextInt(100); //0~99
            String interID = "";
            if(fullID % 3 == 0){
                interID = MESUtil.getMetaData(this).getString("com.mirator.mesvideo.admobidfullalt");
            }
            else{
                interID = MESUtil.getMetaData(this).getString("com.mirator.mesvideo.admobfullid");
            }
            mInterstitial.setAdUnitId(interID);
    	}
	}
	
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// This runs on every layout inflation, so subclasses get the banner just by calling
		// setContentView. The banner is loaded even when ads are removed and is hidden later in
		// onResume.
		mAdBase = (FrameLayout)findViewById(R.id.adView);
		if (findViewById(R.id.adView) != null) {
    		mAdView = MESUtil.loadAdmobAd(this, null);
    		mAdBase.addView(mAdView);
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//ad
    	if (mAdBase != null && Settings.getRemoveAdPurchased(this)) {
    		mAdBase.setVisibility(View.GONE);
    	}
    	if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
    		mAdView.resume();
    	}
    	
    	// A fresh request is made on each resume, and the ad it loads is the one onPause shows.
    	if (mInterstitial != null) {
    		AdRequest adRequest = new AdRequest.Builder().build();
    		mInterstitial.loadAd(adRequest);
    	}
	}
	
	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return null;
	}
	
	//ad
	@Override
	protected void onPause() {
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
    		mAdView.pause();
    	}
		
		// Leaving the screen shows the interstitial only if a load has completed. Otherwise
		// nothing is shown, and the next resume requests again.
		if (mInterstitial != null) {
			if (mInterstitial.isLoaded()) {
				mInterstitial.show();
			}
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
    		mAdView.destroy();
    		mAdView = null;
    	}
		
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mIsActive = true;
	}

	@Override
	protected void onStop() {
		mIsActive = false;
		super.onStop();
	}
	
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		
	}

	/**
	 * Advances the task status one step per call. START becomes IN_PROGRESS, and IN_PROGRESS
	 * becomes FINISHED only when isCleared returns true; any other status is left alone. So the
	 * first call never finishes a task, even one already cleared.
	 */
	protected void studyClearCheck() {
		if (mStudyKey != null) {
			MESUtil.STUDY_STATUS status = mCurrentLecture.getStudyStatus(mStudyKey);
			if (status == MESUtil.STUDY_STATUS.STUDY_STATUS_START) {
				mCurrentLecture.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, mStudyKey);
			}
			else if (status == MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS) {
				if (isCleared() == true) {
					LOG.d(TAG, "lesson cleared");
					mCurrentLecture.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, mStudyKey);
				}
			}
		}
	}
	
	//각 학습에서 미션이 클리어 되었는지 여부를 판단하는 것이 달라서 따로 구현해야함.
	protected boolean isCleared() {
		return false;
	}
	
	/**
	 * Stores the outcome for onCreateContextMenu to read. When the screen is not active, the menu
	 * is not opened and the values wait for a later opening.
	 */
	protected void studyFinishedWithComment(String comment, boolean isCleared, View sourceView) {
		Log.d(TAG, "studyFinishedWithComment");
		mStudyFinished = true;
		mCleared = isCleared;
		mComment = comment;
		if (mIsActive) {
			openContextMenu(sourceView);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.d(TAG, "onCreateContextMenu");
		// Before a study finishes, nothing is added beyond what super adds.
		if (mStudyFinished) {
			menu.setHeaderTitle(mComment);
			// Item ids 0, 1 and 2 are the cases that onContextItemSelected handles.
			menu.add(0, 0, 0, getString(R.string.action_sheet_select_task));
			menu.add(0, 1, 0, getString(R.string.action_sheet_study_again));
			if (mExistNextTask && mCleared) {
				menu.add(0, 2, 0, getString(R.string.action_sheet_goto_next));
			}
		}
	}
	
	/**
	 * Clearing the flag stops onCreateContextMenu from adding the finish items until
	 * studyFinishedWithComment runs again.
	 */
	protected void resetLesson() {
		mStudyFinished = false;
	}
	
	/**
	 * Empty here. The study-again item calls it, so a subclass restarts its lesson by overriding
	 * it.
	 */
	protected void startLesson() {
		
	}
	
	/**
	 * Both the skip menu item and the next-task choice end here with RESULT_OK.
	 */
	private void nextButtonTouched() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Choosing another task finishes with RESULT_CANCELED, which the caller can tell apart
			// from the RESULT_OK of the next-task choice.
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case 1:		//Action Sheet is closed automatically.
			startLesson();
			break;
		case 2:
			nextButtonTouched();
			break;
		}
		// Returns true for every id, including ids the switch does not handle.
		return true;
	}
	
	@Override
	public void finish() {	
		super.finish();
		overridePendingTransition(R.anim.transition_back_in_anim, R.anim.transition_back_out_anim);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.transition_in_anim, R.anim.transition_out_anim);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a next task, no skip item is added.
		if (mExistNextTask) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.skip_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.skip_lesson) {
			nextButtonTouched();
		}
		else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// The parent handler still runs after the skip or home action.
		return super.onOptionsItemSelected(item);
	}
}
