/*
 * Lists the words marked as added to the wordbook, reading them from the database on every resume
 * so changes made elsewhere show up on return. Tapping a word opens VocaViewActivity in wordbook
 * mode with the whole list and the tapped word's index. An ad view, when the layout has a
 * container for it, is paused, resumed and destroyed along with the fragment, and the container is
 * hidden once removing ads has been purchased. An empty list shows a placeholder view instead.
 */
package com.mirator.mesvideo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.common.Settings;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Word;

import java.util.ArrayList;

public class WordbookFragment extends Fragment {
    public static final String TAG = "WordbookFragment";
    private WordsAdapter mWordListAdapter;
    private Context mContext;
    private ListView mListView;
    private ViewGroup mRootView;
    AdView mAdView = null;
    FrameLayout mAdBase;

    public WordbookFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a purchase made while the fragment was paused hides the ad
        // container on return.
        if (mAdBase != null && Settings.getRemoveAdPurchased(mContext) == true) {
            mAdBase.setVisibility(View.GONE);
        }
        if (mAdView != null) {
            if (mAdView.getVisibility() == View.VISIBLE) {
                mAdView.resume();
            }
        }
        // Reloading here rather than in onCreateView means words removed in VocaViewActivity are
        // gone when the user comes back.
        inflateDBData();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            if (mAdView.getVisibility() == View.VISIBLE) {
                mAdView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            if (mAdView.getVisibility() == View.VISIBLE) {
                mAdView.destroy();
                mAdView = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.wordbook_fragment_free, container, false);
        Context context = getActivity();
        mAdBase = (FrameLayout)mRootView.findViewById(R.id.adView);
        // The ad is created only when the layout holds an ad container.
        if (mRootView.findViewById(R.id.adView) != null) {
            mAdView = MESUtil.loadAdmobAd(context, null);
            mAdBase.addView(mAdView);
        }
        mListView = (ListView)mRootView.findViewById(android.R.id.list);
        mListView.setFastScrollEnabled(true);
        // The adapter is built in inflateDBData during onResume, after this view exists.
        mWordListAdapter = null;

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Word> vocaArray = new ArrayList<Word>();
                Word toViewWord = mWordListAdapter.getItem(position);
                VocaViewActivity.VOCA_VIEW_TYPE viewType = VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK;

                // Finds the tapped word's position by equals, e.g. tapping b in [a, b, c] gives
                // index 1, which VocaViewActivity opens first.
                int index = 0;
                ArrayList<Word> wordList = mWordListAdapter.getWordList();
                for(Word w : wordList) {
                    if (w.equals(toViewWord)) {
                        break;
                    }
                    index ++;
                }

                Intent intent = new Intent(mContext, VocaViewActivity.class);
                intent.putExtra("voca_view_type", viewType.ordinal());
                intent.putExtra("voca_index", index);
                // The adapter's own list is passed whole, so the viewer can swipe through every
                // wordbook word.
                intent.putParcelableArrayListExtra("voca_list", wordList);
                startActivity(intent);
            }
        });


        return mRootView;
    }

    private void inflateDBData() {
        DBOpenHelper dbOpenHelper = new DBOpenHelper(mContext);
        ArrayList<Word> wordList = dbOpenHelper.getWordbookAddedWords();
        // A fresh adapter is built on each load rather than refreshing the old one, so the list
        // always matches the database.
        mWordListAdapter = new WordsAdapter((Activity)mContext,wordList);
        mListView.setAdapter(mWordListAdapter);

        boolean show = false;
        // A null or empty result shows the placeholder; any words hide it.
        if (wordList == null || wordList.size() <= 0) {
            show = true;
        }

        showNoWordView(show);
        dbOpenHelper.close();
    }

    private void showNoWordView(boolean show) {
        RelativeLayout noWordView = (RelativeLayout)mRootView.findViewById(R.id.no_word_view);
        if (show == true) {
            noWordView.setVisibility(View.VISIBLE);
        } else {
            noWordView.setVisibility(View.INVISIBLE);
        }
    }

    class WordsAdapter extends ArrayAdapter<Word> {

        Activity context;
        ArrayList<Word> mWordList;
        public WordsAdapter(Activity context, ArrayList<Word> wordsList) {
            super(context, R.layout.word_cell, wordsList);
            this.context = context;
            mWordList = wordsList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;

            // Only views carrying a tag are reused; the tag is set below, so any row this adapter
            // made before can be recycled.
            if(convertView != null && convertView.getTag() != null) {
                rowView = convertView;
            } else {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.word_cell, null);
            }

            Word word = mWordList.get(position);

            // The cast needs word_cell's root view to be a TextView showing the word.
            TextView textView = (TextView)rowView;
            textView.setText(word.word);
            // Storing the word as the tag also marks the row as one this adapter built, for reuse
            // above.
            rowView.setTag(word);
            return rowView;
        } // end of getView

        public ArrayList<Word> getWordList() {
            return mWordList;
        }

    } // end of class WordsAdapter
}
