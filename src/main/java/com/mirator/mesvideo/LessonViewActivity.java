/*
 * Plays a lecture's YouTube video and shows a script line timed to playback. The lines come from a
 * plist array whose entries carry a start time in seconds, English and localized script text, and
 * optional action names. Player callbacks drive the flow: onVideoStarted resets to the first entry
 * and starts a 100 ms background timer, onPaused and onPlaying stop and restart that timer, and
 * onSeekTo re-aligns the entry index to the new position. The timer task and seekAction share
 * currentIndex, mCurrentDict and mOldDict. Script text reaches the label through runOnUiThread
 * because the timer runs off the UI thread.
 */
package com.mirator.mesvideo;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mesvideo.common.Config;
import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.common.Settings;
import com.mirator.mesvideo.data.PlistFetcher;

import java.util.ListIterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LessonViewActivity extends StudyActivity implements YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {

	private static final String TAG = "LessonViewActivity";
	/**
	 * Fraction of the video that must have played for isCleared to report the study as cleared.
	 */
	private static final float STUDY_CLEAR_TIME_RATE = 0.9f;

	private Context mContext;

	private TextView  mScriptLabel;
	private ImageButton mFlagButton;

	private YouTubePlayerView mYouTubeView;
	private YouTubePlayer mYouTubePlayer;

	private Array mDataArray;
	/**
	 * Next entry the timer waits for, while mOldDict holds the entry whose script was last shown;
	 * the language button re-renders from mOldDict.
	 */
	protected Dict mCurrentDict;
	private Dict mOldDict;

	/**
	 * Background executor that polls playback; it is null while stopped, which is what lets
	 * startTimer create a fresh one.
	 */
	private ScheduledThreadPoolExecutor mTimer;
	private static final int TIMER_INTERVAL = 100;

	private MESUtil.SCRIPT_MODE mScriptMode;

	private boolean mSliderIsTracking;

	protected static final String kActionNameKey      = "action_name";
	protected static final String kActionTextKey      = "action_text";
	protected static final String kActionLocalizedTextKey = "localized_action";
	protected static final String kScriptKey          = "script";
	protected static final String kLocalizedScriptKey = "localized_script";
	protected static final String kTimeKey            = "time";

	public static final String kAction_To_Next        = "animation_next";
	public static final String kAction_Fixed          = "animation_fixed";
	public static final String kAction_Animation      = "animation_action";
	public static final String kAction_Full_Action      = "full_action";
	public static final String kAction_Fade_In      = "fade_in";
	public static final String kAction_Play_Movie      = "play_movie";
	public static final String kAction_Stay       = "stay";

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		mYouTubePlayer = player;
		mYouTubePlayer.setPlayerStateChangeListener(this);
		mYouTubePlayer.setPlaybackEventListener(this);
		// A restored player keeps its video, so the video is loaded only on a fresh
		// initialization.
		if (!wasRestored) {
			// With the purchase flag set, the video starts playing at once through loadVideo;
			// otherwise it is only cued and waits for the user to press play.
			if (Settings.getRemoveAdPurchased(this) == true) {
				player.loadVideo(getYoutubeId());
			} else {
				player.cueVideo(getYoutubeId());
			}
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView)findViewById(R.id.youtube_view);
	}

	String getYoutubeId() {
		return mCurrentLecture.getYoutubeId(mStudyKey);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.lesson_view_activity_free);

		loadIntentData();

		mDataArray = PlistFetcher.plistArrayData(this.lessonPlistFile(), this);

		mScriptLabel       = (TextView)  findViewById(R.id.ScriptLabel);
		mFlagButton		   = (ImageButton)findViewById(R.id.flag_button);

		registerForContextMenu(mScriptLabel);

		// English users never get the flag button and always see the English script.
		if (Settings.getUserLanguage(this) != Settings.LANGUAGE_OPTION.LANGUAGE_ENGLISH) {
			// Show the language button only if some entry has a localized script
			boolean showLanguageButton = false;
			for (ListIterator<PListObject> it = mDataArray.listIterator(); it.hasNext(); ) {

				Dict md = (Dict) it.next();
				String script = MESUtil.getStringValueForKey(kLocalizedScriptKey, md);
				if (script == null || script.trim().compareTo("") == 0) continue;
				// The localized_script value is a key resolved through localizedDBString, and both
				// the key and its resolved text must be non-blank.
				script = MESUtil.localizedDBString(script, this);
				if (script == null || script.trim().compareTo("") == 0) continue;
				showLanguageButton = true;
				break;
			}
			if (showLanguageButton) {
				mFlagButton.setVisibility(View.VISIBLE);
				mFlagButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Change script mode
						Settings.setScriptOption(!Settings.getScriptOption(mContext), mContext);
						// Toggles the stored option, then mirrors it into mScriptMode and the flag
						// icon; changeScriptData(true) redraws the last shown entry in the new
						// language without waiting for the next timed entry.
						setScriptMode(Settings.getScriptOption(mContext));
						manageFlagButton();
						changeScriptData(true);
					}
				});
			}
		} else {
			setScriptMode(true);
		}

		mYouTubeView = (YouTubePlayerView)findViewById(R.id.youtube_view);
		mYouTubeView.initialize(Config.YOUTUBE_DEVELOPER_KEY, this);
	}

	private void manageFlagButton() {
		// true means the English script, shown with the US flag; false shows the user's own
		// language flag.
		boolean is_us_language = Settings.getScriptOption(this);
		if (is_us_language) {
			mFlagButton.setImageResource(R.drawable.flag_us);
		} else {
			mFlagButton.setImageResource(Settings.getUserLanguageFlag(this));
		}
	}

	protected void loadIntentData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("task_title");

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
	}


	protected void onResume() {
		super.onResume();

		// Visibility is set only in onCreate, so a visible button means a non-English user whose
		// stored option may have changed while away.
		if (mFlagButton.getVisibility() == View.VISIBLE) {
			manageFlagButton();
			setScriptMode(Settings.getScriptOption(this));
		}
		this.setLessonTitleText(this.getSubTitle());

		// Re-shows the overlay if the current entry is a full_action entry.
		this.checkActionViewAction();
	}

	protected void onPause() {
		LOG.d(TAG, "onPause()");
		super.onPause();

		// Polling stops while the activity is not visible; onPlaying restarts it.
		stopTimer();
	}

	public void finish() {
		super.finish();
	}

	protected String getTeacherInfo() {
		return mCurrentLecture.lectureTeacher;
	}

	private int getCurrentRunningTime() {

		return mYouTubePlayer != null ? mYouTubePlayer.getCurrentTimeMillis() : 0;
	}

	private int getTotalDuration() {
		return mYouTubePlayer != null ? mYouTubePlayer.getDurationMillis() : 0;
	}

	@Override
	protected boolean isCleared() {
		int totalDuration = getTotalDuration();
		// Guards the division: a missing player or an unknown duration both read as 0 and count as
		// not cleared.
		if (totalDuration <= 0) return false;

		// Example: 180000 ms played of a 200000 ms video gives 0.9, which counts as cleared.
		float rate = (float)getCurrentRunningTime() / totalDuration;
		return rate >= STUDY_CLEAR_TIME_RATE;
	}

	protected String lessonPlistFile() {
		return mCurrentLecture.resourcePlistFileName(mStudyKey);
	}


	protected void resetLesson() {
		stopTimer();

		mScriptLabel.setText("");

		// Entry 0 is read directly, so the data array must not be empty.
		this.currentIndex = 0;
		this.mCurrentDict = (Dict) mDataArray.get(this.currentIndex);
	}

	@Override
	protected void startLesson() {
		resetLesson();

		startTimer();
	}

	private void startTimer() {
		LOG.d(TAG, "startTimer");

		// Only one executor runs at a time, so repeated onPlaying calls do not stack timers.
		if (mTimer == null) {
			LOG.d(TAG, "new Timer");
			Runnable timerTask = new Runnable() {
				@Override
				public void run() {
					LessonViewActivity.this.studyClearCheck();

					// Nothing advances once the position reaches the duration, or while there is
					// no player, since both values then read as 0.
					if (LessonViewActivity.this.getCurrentRunningTime() < getTotalDuration()) {
						int target_time = 0;
						// An entry without time counts as 0 s. Example: with entries at 0, 5 and
						// 12 s and the index on the 5 s entry, at position 5100 ms 5000 <= 5100
						// holds, so the entry's script is shown and the index moves to the 12 s
						// entry.
						if (mCurrentDict.getConfigurationInteger(kTimeKey) != null)
							target_time =  mCurrentDict.getConfigurationInteger(kTimeKey).getValue() * 1000;
						if (LessonViewActivity.this.getCurrentRunningTime() >= target_time) {

							if (mCurrentDict.equals(mOldDict) == false) {
								LOG.d(TAG, "data change : " + LessonViewActivity.this.getCurrentRunningTime());

								changeData(mCurrentDict);
							}

							// After each reached entry, mOldDict holds it and mCurrentDict becomes
							// the next entry to wait for; the last entry stays current, so later
							// ticks still run studyClearCheck.
							if (LessonViewActivity.this.currentIndex < mDataArray.size() - 1)
								LessonViewActivity.this.currentIndex++;
							LessonViewActivity.this.mOldDict = LessonViewActivity.this.mCurrentDict;
							LessonViewActivity.this.mCurrentDict = (Dict) mDataArray.get(LessonViewActivity.this.currentIndex);
						}
					}
				}
			};
			// Polls at a fixed rate every TIMER_INTERVAL ms, starting immediately; the task runs
			// on pool threads, not on the UI thread.
			mTimer = new ScheduledThreadPoolExecutor(2);
			mTimer.scheduleAtFixedRate(timerTask, 0, TIMER_INTERVAL, TimeUnit.MILLISECONDS);
		}
	}

	private void checkActionViewAction() {
		if (mDataArray == null) return;

		// This runs from onResume and may find currentIndex out of range, in which case it does
		// nothing.
		if(currentIndex >= mDataArray.size() || currentIndex < 0) return;

		final Dict actionDict = (Dict) mDataArray.get(this.currentIndex);
		final String actionString = MESUtil.getStringValueForKey(kActionNameKey, actionDict);

		// Only an entry whose action_name is full_action gets the overlay, and only while the
		// slider flag is false.
		if (actionString != null && actionString.compareTo(kAction_Full_Action) == 0 && mSliderIsTracking == false) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LessonViewActivity.this.mScriptLabel.setText("");
					LessonViewActivity.this.showActionView(actionDict);
				}
			});
		}
	}

	private void changeData(final Dict actionDict) {

		// Shows the script of mCurrentDict; the timer calls this just before it advances past that
		// entry.
		changeScriptData(false);

	}

	// Moves currentIndex to the script entry matching the player position after a seek
	private void seekAction(int target_time) {
		LOG.d(TAG, "seekAction");
		final int MOVING_UP = 1;
		final int MOVING_DOWN = 2;
		int movingDirection = 0;

		while (true) {
			// As in the timer, an entry without "time" counts as 0 seconds.
			int target_start_time = 0;
			if (mCurrentDict.getConfigurationInteger(kTimeKey) != null)
				target_start_time =  mCurrentDict.getConfigurationInteger(kTimeKey).getValue() * 1000;
			// Walks up while the entry's start has passed and down while it has not, and the first
			// reversal ends the walk. Example with entries at 0, 5 and 12 s, index 0 and position
			// 8000 ms: 0 s and 5 s have passed, so the index climbs to 2; 12 s has not, so it
			// steps back to 1 and stops on the 5 s entry.
			if (getCurrentRunningTime() >= target_start_time) {
				if (movingDirection == MOVING_DOWN) {
					break;
				}
				currentIndex++;
				movingDirection = MOVING_UP;
			} else {
				// Example: from index 2 at position 3000 ms, the walk goes down to the 0 s entry,
				// whose start has passed, and stops there.
				currentIndex--;
				if (movingDirection == MOVING_UP) {
					if (currentIndex >= mDataArray.size()) {
						currentIndex = mDataArray.size() - 1;
					} else if (currentIndex < 0) {
						currentIndex = 0;
					}
					mCurrentDict = (Dict) mDataArray.get(currentIndex);
					break;
				}
				movingDirection = MOVING_DOWN;
			}

			// Running off either end clamps the index and stops the walk, and mCurrentDict stays
			// on the last entry checked; for example, it stays on the final entry when the
			// position is past every start.
			if (currentIndex >= mDataArray.size()) {
				currentIndex = mDataArray.size() - 1;
				break;
			} else if (currentIndex < 0) {
				currentIndex = 0;
				break;
			}
			mCurrentDict = (Dict) mDataArray.get(currentIndex);
		}

		// Restarts polling if a pause stopped it; the next tick shows the found entry's script
		// once its start has passed.
		startTimer();
	}

	void changeScriptData(boolean oldDict) {
		// true reuses the entry whose script is on screen, so a language switch redraws the same
		// line.
		Dict dict = oldDict ? mOldDict : mCurrentDict;

		String script = null;

		// English mode or an English user reads script. Otherwise localized_script is a key
		// resolved through localizedDBString, falling back to script when it resolves to null or
		// empty.
		if (mScriptMode == MESUtil.SCRIPT_MODE.SCRIPT_MODE_ENGLISH || Settings.getUserLanguage(this) == Settings.LANGUAGE_OPTION.LANGUAGE_ENGLISH) {
			script = MESUtil.getStringValueForKey(kScriptKey, dict);
		} else {
			String scriptKey = MESUtil.getStringValueForKey(kLocalizedScriptKey,	dict);
			if (scriptKey != null && scriptKey.trim().compareTo("") != 0) {
				script = MESUtil.localizedDBString(scriptKey,this);
				LOG.d(TAG, "localized : " + script);
			}

			if (script == null || script.compareTo("") == 0) {
				script = MESUtil.getStringValueForKey(kScriptKey, dict);
			}
		}

		final String finalScript = script;

		// The timer calls this from a pool thread, so the label is set on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScriptLabel.setText(finalScript);
			}
		});
	}

	private void stopTimer() {
		if (mTimer != null) {
			// After shutdown no further periodic run starts; nulling the field lets startTimer
			// build a new executor.
			mTimer.shutdown();
			mTimer = null;
		}
	}


	protected void studyFinishedAction() {
		LOG.d(TAG, "studyFinishedAction");
		stopTimer();

		studyFinishedWithComment(getString(R.string.lesson_finished_action_sheet_comment), true, mScriptLabel);
	}

	void setScriptMode(boolean on) {
		if (on) {
			// true selects English, which matches the US flag in manageFlagButton; false selects
			// the user's own language.
			mScriptMode = MESUtil.SCRIPT_MODE.SCRIPT_MODE_ENGLISH;
		} else {
			mScriptMode = MESUtil.SCRIPT_MODE.SCRIPT_MODE_MOTHER_TONGUE;
		}
	}

	protected String getSubTitle() {
		return mCurrentLecture.lectureSubTitle;
	}

	public void setLessonTitleText(String lessonTitle) {
		TextView lessonTitleLabel = (TextView)findViewById(R.id.LessonTitle);
		lessonTitleLabel.setText(lessonTitle);
	}

	public void showActionView(Dict actionDict) {
		LOG.d(TAG, "showActionView");
		// The overlay is added over the lesson layout and removed when its animation ends, after
		// which playback resumes.
		final ViewGroup parent = (ViewGroup) findViewById(R.id.lesson_view_activity);
		final ActionView actionView = new ActionView(this);
		// The overlay covers the whole parent.
		actionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		actionView.setMainLabelText(MESUtil.getStringValueForKey(kActionTextKey, actionDict),MESUtil.getStringValueForKey(kScriptKey, actionDict));
		parent.addView(actionView);


		Animation animation = AnimationUtils.loadAnimation(this, R.anim.action_view_anim);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				if (parent != null)
					parent.removeView(actionView);
				if (LessonViewActivity.this.mYouTubePlayer != null)
					mYouTubePlayer.play();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		actionView.startAnimation(animation);
	}

	@Override
	public void onAdStarted() {

	}

	@Override
	public void onError(YouTubePlayer.ErrorReason errorReason) {

	}

	@Override
	public void onLoaded(String arg0) {
		LOG.d(TAG, "onLoaded");
	}

	@Override
	public void onLoading() {

	}

	@Override
	public void onVideoEnded() {
		LOG.d(TAG, "onVideoEnded");
		// The end of the video stops polling and shows the finish comment.
		this.studyFinishedAction();
	}

	@Override
	public void onVideoStarted() {
		LOG.d(TAG, "onVideoStarted");
		// Each start of playback restarts the lesson from the first entry.
		startLesson();
	}

	@Override
	public void onBuffering(boolean buffering) {
	}

	@Override
	public void onPaused() {
		LOG.d(TAG, "onPaused");
		stopTimer();
	}

	@Override
	public void onPlaying() {
		LOG.d(TAG, "onPlaying");
		startTimer();
	}

	@Override
	public void onSeekTo(int newPositionMillis) {
		LOG.d(TAG, "onSeekTo");
		// Re-aligns currentIndex with the new player position.
		seekAction(newPositionMillis);
	}

	@Override
	public void onStopped() {

	}
}
