/*
 * Shows a lesson's, the wordbook's or another list of words one page per word in a swipeable
 * pager, with a progress bar, left/right arrows and add/remove and hint buttons. The word list
 * comes either from the inherited current lecture or from intent extras, picked by the view type
 * passed in the intent. In lesson mode, if the lecture's word data is not fetched yet, a blocking
 * progress dialog is shown and a local broadcast receiver waits for the fetch notification, then
 * reloads the lecture and list and unregisters itself. Each page change, resume or removal updates
 * the inherited currentIndex and then calls changeData, which derives the current word, progress
 * and button and arrow states from that index.
 */
package com.mirator.mesvideo;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mirator.mesvideo.common.Config;
import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.common.Settings;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Word;

import java.util.ArrayList;
import java.util.Date;

public class VocaViewActivity extends StudyActivity {
    private static final String TAG = "VocaViewActivity";
    /**
     * Fraction of the list a learner must reach for isCleared to report the study as cleared.
     */
    private static final float WORD_STUDY_CLEAR_RATE = 0.9f;
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next words.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * Words behind the pager, in page order; the adapter, changeData and the add button all index
     * into this one list by currentIndex.
     */
    private ArrayList<Word> mWordArray;
    private VOCA_VIEW_TYPE mVocaViewType;
    private ProgressBar mProgressView;
    private Context mContext;
    /**
     * Fragment the pager last set as primary; the hint button forwards its clicks to it.
     */
    private VocaPageFragment mCurrentPage;
    private Word mCurrentWord;
    private ImageButton mAddButton;
    private ImageButton mHintButton;
    ProgressDialog mProgressDialog;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    protected BroadcastReceiver mBroadcastReceiver;
    protected IntentFilter mIntentFilter = new IntentFilter();
    {
        // Runs when the instance is built, so the filter already holds the fetch action by the
        // time loadWordData registers the receiver.
        mIntentFilter.addAction(Config.WORD_DATA_FETCHED_NOTIFICATION);
    }

    public enum VOCA_VIEW_TYPE
    {
        VOCA_VIEW_TYPE_LESSON,
        VOCA_VIEW_TYPE_MY_WORDBOOK,
        VOCA_VIEW_TYPE_ALL_WORDS,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide_free);
        mContext = this;

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.task_title_vocab);
        mWordArray = new ArrayList<Word>();

        Intent intent = getIntent();
        // The view type travels as an enum ordinal, defaulting to lesson mode when the extra is
        // absent.
        mVocaViewType = VOCA_VIEW_TYPE.values()[intent.getIntExtra("voca_view_type", VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_LESSON.ordinal())];
        mLeftArrow = (ImageView)findViewById(R.id.arrow_left);
        mRightArrow = (ImageView)findViewById(R.id.arrow_right);

        mAddButton = (ImageButton)findViewById(R.id.add_button);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to stop repeated taps; changeData re-enables it according to
                // the next word's wordbook state.
                mAddButton.setEnabled(false);
                // In wordbook mode the button removes the word from the wordbook; in every other
                // mode it adds the word and stamps the date it was added.
                if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK) {
                    mCurrentWord.addedToWordbook = false;
                    mCurrentWord.addedDate = null;
                } else {
                    mCurrentWord.addedToWordbook = true;
                    mCurrentWord.addedDate = new Date();
                }

                DBOpenHelper dbOpenHelper = new DBOpenHelper(mContext);
                dbOpenHelper.updateWord(mCurrentWord);
                dbOpenHelper.close();

                // Only wordbook mode drops the word from the list; other modes keep the page and
                // just leave the button disabled.
                if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK) {
                    mWordArray.remove(mCurrentWord);
                    // Works together with getItemPosition returning POSITION_NONE, so every page
                    // is rebuilt and the removed word's page disappears.
                    mPagerAdapter.notifyDataSetChanged();
                    mCurrentWord = null;
                    // Removing the last page steps back one page, e.g. with 3 words and
                    // currentIndex 2, the list shrinks to 2 and the index becomes 1; removing the
                    // only word takes it to -1 and closes the activity.
                    if (currentIndex >= mWordArray.size()) {
                        currentIndex --;
                        if (currentIndex < 0) {
                            // Word list empty. Exit vocabView
                            finish();
                        }
                    }
                    changeData();
                }
            }
        });
        // Wordbook mode turns the add button into a remove button.
        if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK) {
            mAddButton.setImageResource(R.drawable.remove_button_selector);
        }

        mHintButton = (ImageButton) findViewById(R.id.hint_button);
        mHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHintButton.setEnabled(false);
                if (mCurrentPage != null) {
                    mCurrentPage.hintButtonTouchedAction();
                }
            }
        });

        if (Settings.getUserLanguage(this) == Settings.LANGUAGE_OPTION.LANGUAGE_ENGLISH) {
            // hide this button for English users because there are no hints
            mHintButton.setVisibility(View.INVISIBLE);
        } else {
            mHintButton.setVisibility(View.VISIBLE);
        }
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setPageMargin(2);
        FragmentManager fm = getFragmentManager();
        mPagerAdapter = new ScreenSlidePagerAdapter(fm);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LOG.d(TAG, "onPageSelected : " + position);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hides any soft keyboard left open by the previous page before moving on.
                    imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
                }
                // The pager position becomes the shared index that changeData and the add button
                // rely on.
                currentIndex = position;
                changeData();
            }
        });

        mProgressView = (ProgressBar)findViewById(R.id.word_progress_bar);
        // Called after the pager and adapter exist, because loadWordData notifies the adapter and
        // may set the current item.
        loadWordData(intent);
    }

    private void loadBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LOG.d(TAG, "onReceive");
                String action = intent.getAction();
                if (Config.WORD_DATA_FETCHED_NOTIFICATION.equals(action)) {
                    String lectureKey = intent.getStringExtra("lectureKey");
                    // Notifications for other lectures are ignored, and the receiver stays
                    // registered until its own lecture's data arrives.
                    if (lectureKey.equals(mCurrentLecture.lectureKey)) {
                        DBOpenHelper dbOpenHelper = new DBOpenHelper(mContext);
                        // The lecture is read again from the database so the reload below sees the
                        // fetched words and the updated fetch state.
                        VocaViewActivity.this.mCurrentLecture = dbOpenHelper.getLecture(lectureKey);
                        dbOpenHelper.close();
                        // Passing null skips the intent branch; in lesson mode the words come from
                        // the refreshed lecture.
                        loadWordData(null);
                        changeData();

                        mPagerAdapter.notifyDataSetChanged();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // The receiver unregisters itself after handling its lecture, so a later
                        // fetch does not reload the list again.
                        unregisterNotiReceiver();
                    }
                }
            }
        };
    }

    private void loadWordData(Intent intent) {
        // Lesson mode reads words from the inherited current lecture and ignores the intent; with
        // no lecture the list stays empty.
        if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_LESSON) {
            if (mCurrentLecture != null) {
                mWordArray.clear();
                mWordArray.addAll(mCurrentLecture.getLectureWords());

                // word data not fully fetched yet: wait for the fetch notification
                if (mCurrentLecture.wordDataState <= 1) {
                    // The dialog cannot be cancelled, so the user waits until the broadcast
                    // receiver dismisses it.
                    mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.fetching_data), true, false);
                    mProgressDialog.show();

                    loadBroadcastReceiver();
                    if (mBroadcastReceiver != null && mIntentFilter != null) {
                        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
                        bm.registerReceiver(mBroadcastReceiver, mIntentFilter);
                    }
                }
            }
        } else {
            // Other modes take the list and starting page from the extras the caller put in the
            // intent, voca_list and voca_index.
            if (intent != null) {
                if (intent.getParcelableArrayListExtra("voca_list") != null) {
                    ArrayList<Word> vocaData = intent.getParcelableArrayListExtra("voca_list");
                    mWordArray.clear();
                    mWordArray.addAll(vocaData);
                }
                currentIndex = intent.getIntExtra("voca_index", 0);
                mPager.setCurrentItem(currentIndex);
            }
        }
        // The progress bar maximum equals the word count, with progress set 1-based in changeData.
        if (mWordArray.size() > 0) {
            mProgressView.setMax(mWordArray.size());
        }

        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeData();
        // When the inherited ad container is gone, the toolbar is pinned to the bottom of its
        // RelativeLayout to take the freed space.
        if (mAdBase.getVisibility() == View.GONE) {
            View toolBar = findViewById(R.id.voca_view_toolbar);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolBar.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            toolBar.setLayoutParams(params);
        }
    }

    /**
     * Called both by the receiver after a fetch and by onDestroy; an IllegalArgumentException from
     * the unregister is swallowed, so a second call does not throw.
     */
    private void unregisterNotiReceiver() {
        if (mBroadcastReceiver != null && mIntentFilter != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
    @Override
    protected void onDestroy() {
        LOG.d(TAG, "onDestroy");
        unregisterNotiReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A pager adapter that provides a VocaPageFragment for each word, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            VocaPageFragment fragment = null;
            if (mWordArray.size() > 0) {
                Word w = mWordArray.get(position);
                fragment = VocaPageFragment.create(w, position, mContext);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mWordArray.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            LOG.d(TAG, "setPrimaryItem : " + position);
            // The pager reports the page it shows here, so the hint button state follows whichever
            // page is on screen.
            mCurrentPage = (VocaPageFragment) object;
            if (mCurrentPage != null) {
                // hint button stays enabled only while the page's hint is not shown
                mHintButton.setEnabled(!mCurrentPage.hintShown());
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged recreate every page, which is needed after a word is
            // removed or the list reloaded.
            return POSITION_NONE;
        }
    }

    private void changeData() {
        LOG.d(TAG, "changeData : " + currentIndex);
        // Runs before the empty check, so it is called even when the list holds no words.
        studyClearCheck();
        if (mWordArray.size() > 0) {
            mCurrentWord = mWordArray.get(currentIndex);
            // Progress is 1-based: the first of 10 words shows 1 out of 10.
            mProgressView.setProgress(currentIndex + 1);
            // Enabled only when the button can still act: removing needs the word to be in the
            // wordbook, adding needs it not to be.
            if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK) {
                mAddButton.setEnabled(mCurrentWord.addedToWordbook);
            } else {
                mAddButton.setEnabled(!mCurrentWord.addedToWordbook);
            }
            // Arrows show whether swiping is possible, e.g. with 5 words index 0 shows only the
            // right arrow, index 4 only the left, and a single word shows neither.
            if (currentIndex == 0) {
                if (mWordArray.size() == 1) {
                    showArrows(View.INVISIBLE, View.INVISIBLE);
                } else {
                    showArrows(View.INVISIBLE, View.VISIBLE);
                }

            } else if (currentIndex == mWordArray.size() - 1) {
                showArrows(View.VISIBLE, View.INVISIBLE);

            } else {
                showArrows(View.VISIBLE, View.VISIBLE);
            }
        } else {
            mCurrentWord = null;
        }
    }

    @Override
    protected boolean isCleared() {
        // The position reached, not pages viewed, decides it: with 10 words, index 8 gives 9/10 =
        // 0.9 and counts as cleared, while index 7 gives 0.8 and does not.
        return  (float)(currentIndex + 1) / mWordArray.size() >= WORD_STUDY_CLEAR_RATE;
    }

    private void showArrows(int left, int right) {
        mLeftArrow.setVisibility(left);
        mRightArrow.setVisibility(right);
    }
}
