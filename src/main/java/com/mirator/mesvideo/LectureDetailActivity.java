/*
 * Shows the tasks of one lecture, loaded from the database by the lectureKey extra. Each row has a
 * YouTube thumbnail, a title and a study status icon, under a header with the lecture's number and
 * titles. onResume reloads the lecture every time, so statuses changed by a finished task appear
 * on return. A tapped task is started for result with request code 0. A RESULT_OK reply advances
 * mLastSelected and opens the following task, while mGoingToTask blocks a second launch while one
 * is pending. The adapter keeps one thumbnail loader per inflated thumbnail view, and onDestroy
 * releases them all.
 */
package com.mirator.mesvideo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.mirator.mesvideo.common.Config;
import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Lecture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LectureDetailActivity extends MESLessonListActivity {

	private static final String TAG = "LectureDetailActivity";
	String mLectureKey;
	Lecture mLecture;
	LectureDetailAdapter mAdapter;
	ArrayList<HashMap<String, String>> mTaskArrayList;
	FrameLayout mHeaderView;
	/**
	 * Stays true from the moment a task is launched until onResume or a result clears it, so quick
	 * repeat taps start only one task.
	 */
	boolean mGoingToTask;

	public LectureDetailActivity() {
		super();
		// The list is created in the constructor because onCreate hands it to the adapter as its
		// backing list; onResume later fills it in place.
		mTaskArrayList = new ArrayList<HashMap<String, String>>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessons_activity_free);
		Intent intent = getIntent();
		mLectureKey = intent.getStringExtra("lectureKey");
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.task_navi_title));
		actionBar.setDisplayHomeAsUpEnabled(true);
		ListView listView = (ListView)findViewById(android.R.id.list);
		LayoutInflater inflater = LayoutInflater.from(this);
		mHeaderView = (FrameLayout)inflater.inflate(R.layout.task_list_view_header, null);
		ImageView headerImgView = (ImageView)mHeaderView.findViewById(R.id.header_image);
		// The cast assumes header_image in task_list_view_header holds an animation-list drawable.
		AnimationDrawable animation = (AnimationDrawable)headerImgView.getDrawable();
		animation.start();
		listView.addHeaderView(mHeaderView, null, false);
		
		mAdapter = new LectureDetailAdapter(this);
		this.setListAdapter(mAdapter);
	}

	private void loadLecture() {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(this);
		mLecture = dbOpenHelper.getLecture(mLectureKey);
		dbOpenHelper.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mGoingToTask = false;
		// mLecture is null until this first runs. The task list is also empty until then, so
		// getView, which reads mLecture, is only called after it is set.
		this.loadLecture();
		mTaskArrayList.clear();
		mTaskArrayList.addAll(mLecture.getLectureTaskArray());
		mAdapter.notifyDataSetChanged();
		TextView lessonLabel = (TextView)mHeaderView.findViewById(R.id.lesson_label);
		lessonLabel.setText("Lesson " + mLecture.lectureNumber);
		TextView titleLabel = (TextView)mHeaderView.findViewById(R.id.title_label);
		titleLabel.setText(mLecture.lectureTitle);
		TextView subLabel = (TextView)mHeaderView.findViewById(R.id.sub_title_label);
		subLabel.setText(mLecture.lectureSubTitle);
		ImageView imgView = (ImageView)mHeaderView.findViewById(R.id.title_image);
		imgView.setBackgroundColor(MESUtil.getMainColor(this, mLecture.lectureGroupKey));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
        // Loaders must be released when they are no longer needed; this frees every one created
        // for this list.
        mAdapter.releaseLoaders();
        super.onDestroy();
    }

	class LectureDetailAdapter extends ArrayAdapter<HashMap<String, String>> {
		Activity context;
		/**
		 * Filled asynchronously by ThumbnailListener when a thumbnail view finishes initializing.
		 * A view missing from the map is still initializing or has failed.
		 */
		private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
	    private final ThumbnailListener thumbnailListener;
	    
		public LectureDetailAdapter(Activity context) {
			super(context, R.layout.lesson_detail_cell, mTaskArrayList);
			this.context = context;
			thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
	        thumbnailListener = new ThumbnailListener();
		}
		
		public void releaseLoaders() {
	        for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
	            loader.release();
	        }
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, String> dict = mTaskArrayList.get(position);
			View row;
			String taskKey = dict.get(Lecture.kTaskKey);
			// A null id means the task has no video, and its thumbnail is hidden below.
			String youtubeId = mLecture.getYoutubeId(taskKey);
			if(convertView != null) {
				row = convertView;
				YouTubeThumbnailView thumbnail = (YouTubeThumbnailView)row.findViewById(R.id.thumbnail);
				YouTubeThumbnailLoader loader = thumbnailViewToLoaderMap.get(thumbnail);
				// No loader yet means initialization is still pending, so the new id goes into the
				// tag, where onInitializationSuccess reads it. Without this, a recycled row would
				// load the previous row's video.
				if(loader == null) {
					thumbnail.setTag(youtubeId);
				} else {
					// Showing the loading picture first keeps the old row's thumbnail from
					// lingering until the new one arrives.
					thumbnail.setImageResource(R.drawable.loading_thumbnail);
					if(youtubeId != null) {
						loader.setVideo(youtubeId);
					}
				}
			} else {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.lesson_detail_cell, null);
				YouTubeThumbnailView thumbnail = (YouTubeThumbnailView)row.findViewById(R.id.thumbnail);
				// The tag must be set before initialize, because the listener reads it when
				// initialization completes.
				thumbnail.setTag(youtubeId);
				thumbnail.initialize(Config.YOUTUBE_DEVELOPER_KEY, thumbnailListener);
			}
			
			YouTubeThumbnailView thumbnail = (YouTubeThumbnailView)row.findViewById(R.id.thumbnail);
			if(youtubeId == null) {
				thumbnail.setVisibility(View.GONE);
			} else {
				thumbnail.setVisibility(View.VISIBLE);
			}
			
			TextView label = (TextView)row.findViewById(R.id.task_title);
			label.setText(dict.get(Lecture.kTaskTitleKey));
			
			ImageView imgView = (ImageView)row.findViewById(R.id.status_image_view);
			MESUtil.STUDY_STATUS studyStatus = mLecture.getStudyStatus(taskKey);
			imgView.setImageResource(MESUtil.getStatusImageId(studyStatus, context));
			
			return row;
		}
		
		private final class ThumbnailListener implements
	        YouTubeThumbnailView.OnInitializedListener,
	        YouTubeThumbnailLoader.OnThumbnailLoadedListener {

	        @Override
	        public void onInitializationSuccess(
	                YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
	            
	        	loader.setOnThumbnailLoadedListener(this);
	            // Registering the view here is what lets getView reuse this loader for later rows
	            // bound to the same view.
	            thumbnailViewToLoaderMap.put(view, loader);
	            view.setImageResource(R.drawable.loading_thumbnail);
	            String videoId = (String) view.getTag();
	            if(videoId != null) {
	            	loader.setVideo(videoId);
	            }
	        }

	        @Override
	        public void onInitializationFailure(
	                YouTubeThumbnailView view, YouTubeInitializationResult loader) {
	            // Failure leaves the view out of the map, so recycled rows that use it keep
	            // setting the tag and never load a thumbnail.
	            view.setImageResource(R.drawable.no_thumbnail);
	        }

	        @Override
	        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
	            
	        }

			@Override
			public void onThumbnailError(YouTubeThumbnailView view,
					YouTubeThumbnailLoader.ErrorReason errorReason) {
				view.setImageResource(R.drawable.no_thumbnail);
			}
	    }
	}
	
	@Override
	protected void itemClickedAction(int position) {
		// Subtracts one for the header row, so the first task at ListView position 1 becomes index
		// 0.
		gotoTask(position - 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.goto_home_menu, menu);
	    return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
            	// RESULT_OK from a task moves on to the next task. For example, after task 2 it
            	// opens task 3; gotoTask ignores an index past the end. This runs before onResume,
            	// so the double-launch guard is cleared here first.
            	mGoingToTask = false;
            	mLastSelected++;
            	LOG.d(TAG, "onActivityResult : " + mLastSelected);
            	gotoTask(mLastSelected);
            } 
        }
	}

	private boolean existNextTask() {
		// Compares mLastSelected, not the index passed to gotoTask. With four tasks the last index
		// is 3: mLastSelected 2 gives true, and 3 or more gives false.
		if(mLastSelected >= mTaskArrayList.size() - 1) {
			return false;
		}
		
		return true;
	}
	
	private void gotoTask(int index) {
		if(!mGoingToTask) {
			if(mTaskArrayList == null || mTaskArrayList.size() == 0)
    			return;
			
			if(index < mTaskArrayList.size()) {
	    		HashMap<String, String> dict = mTaskArrayList.get(index);
	    		String taskKey = dict.get(Lecture.kTaskKey);
	    		Intent intent;
	    		// Vocabulary tasks open VocaViewActivity in lesson mode and need no network. All
	    		// other tasks open LessonViewActivity and do nothing when the device is offline.
	    		if(taskKey.compareTo(Lecture.kVocaKey) == 0) {
	    			intent = new Intent(this, VocaViewActivity.class);
	    			intent.putExtra("voca_view_type", VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_LESSON.ordinal());
	    		} else {
	    			if(!MESUtil.isNetworkOnline(this))
	    				return;
	    			intent = new Intent(this, LessonViewActivity.class);
	    		}
	    		
	    		intent.putExtra("task_title", dict.get(Lecture.kTaskTitleKey));
        		intent.putExtra("task_key", taskKey);
        		intent.putExtra("lectureKey", mLecture.lectureKey);
        		intent.putExtra("exist_next_task", existNextTask());
        		// Set only once a task starts, so an offline tap does not block later taps.
        		mGoingToTask = true;
        		// Request code 0 is the one onActivityResult checks.
        		startActivityForResult(intent, 0);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_home) {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP finishes the activities above an existing MainActivity in the stack. The
			// call still falls through to super for every item.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
