/*
 * Shows one word of a paged list as a flip card. create packs the word and page number into
 * arguments, and onCreateView places the front card in a per-page container through the child
 * fragment manager. Each click on the page hides the keyboard and swaps the front and back cards
 * with a flip animation. The front card shows the word and its hint, can slide its labels apart to
 * reveal the hint, and saves the memo text to the database as it is edited. The back card shows
 * the word kind, the word and two sentences, and setWord pushes a new word into both cards.
 */
package com.mirator.mesvideo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Word;

public class VocaPageFragment extends Fragment implements
FragmentManager.OnBackStackChangedListener, View.OnClickListener {
	public static final String ARG_PAGE = "page";
	public static final String ARG_WORD = "wordObject";
	public static final int BASE_ID = 1000;		//Fragment Container의 id
	private int mPageNumber;
	private Word mWord;
	private Handler mHandler = new Handler();
	private static final String TAG = "VocaPageFragment";
	private ViewGroup mRootView;
	/**
	 * Records which face is in the container. flipCard toggles it before committing.
	 */
	private boolean mShowingBack = false;
	private CardFrontFragment mFrontFragment;
	private CardBackFragment mBackFragment;

	public VocaPageFragment() {
		super();
	}
	
	/**
	 * The context is not used. Arguments survive fragment recreation, so the word and page number
	 * are passed there rather than in fields.
	 */
	public static VocaPageFragment create(Word pageObj, int pageNumber, Context context) {
		VocaPageFragment fragment = new VocaPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putParcelable(ARG_WORD, pageObj);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back the values stored by create. The page number sets the container id.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mWord = getArguments().getParcelable(ARG_WORD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LOG.d(TAG, "onCreateView : " + mPageNumber);
		
		// Container id is BASE_ID plus the page number, so page 3 gets 1003.
		int id = BASE_ID + mPageNumber;
		mRootView = (ViewGroup)inflater.inflate(R.layout.activity_card_flip, container, false);
		mRootView.setId(id);
		
		// Both cards are created together, so every flip swaps between these same two instances.
		mFrontFragment = CardFrontFragment.create(mWord);
		mBackFragment = CardBackFragment.create(mWord);
		
		// The cards live in this page's own fragment manager, so they are saved, restored and
		// destroyed with the page. A recreated page replaces any restored card with its new front.
		getChildFragmentManager()
		.beginTransaction()
		.replace(mRootView.getId(), mFrontFragment)
		.commit();

		// The page root takes clicks, and onClick turns each click into a flip.
		mRootView.setOnClickListener(this);

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		LOG.d(TAG, "onResume");
	}
	
	/**
	 * Does nothing until onCreateView has created the front card.
	 */
	public void hintButtonTouchedAction() {
		if (mFrontFragment != null) {
			mFrontFragment.showHint();
		}
	}
	
	public int getPageNumber() {
		return mPageNumber;
	}

	private void flipCard() {
		Fragment fragment;
		if (mShowingBack) {
			fragment = mFrontFragment;

		}
		else {
			fragment = mBackFragment;

		}

		// The flag toggles before the commit. Each flip goes on the page's own back stack.
		mShowingBack = !mShowingBack;

		// setCustomAnimations comes before replace because the animations apply only to operations
		// added after that call.
		getChildFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.card_flip_left_in,
				R.anim.card_flip_left_out)
				.replace(mRootView.getId(), fragment)
				.addToBackStack(null)
				.commit();

		mHandler.post(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	@Override
	public void onBackStackChanged() {
		
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard first so an open memo editor does not stay over the back face.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		flipCard();
	}
	
	/**
	 * Returns false before the front card exists and before showHint has run on it.
	 */
	public boolean hintShown() {
		if (mFrontFragment != null)
			return mFrontFragment.hintShown;
		else
			return false;
	}

	/**
	 * Both cards must already exist, so onCreateView has to run first.
	 */
	public void setWord(Word word) {
		mWord = word;
		mFrontFragment.setWord(mWord);
		mBackFragment.setWord(mWord);
	}

	public static class CardFrontFragment extends Fragment {
		private static final String ARG_WORD = "word";

		private Word word_;
		private TextView mMainLabel;
		private TextView mSubLabel;
		private View mBaseView;
		private EditText mMemoTextView;
		private float mSubTranslateY;
		private float mMainTranslateY;
		private Context mContext;
		/**
		 * Set by showHint and read by onResume, which reapplies the label offsets.
		 */
		public boolean hintShown;

		public static CardFrontFragment create(Word pageObj) {
			CardFrontFragment fragment = new CardFrontFragment();
			Bundle args = new Bundle();
			args.putParcelable(ARG_WORD, pageObj);	
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The activity context is kept for the database helper and for loading animations.
			mContext = this.getActivity();
			if (getArguments() != null) {
				word_ = getArguments().getParcelable(ARG_WORD);	
			}	
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.hint_view, container, false);
			mMainLabel = (TextView)rootView.findViewById(R.id.main_label);
			mSubLabel = (TextView)rootView.findViewById(R.id.sub_label);
			mBaseView = rootView.findViewById(R.id.hint_base_view);
			mMemoTextView = (EditText) rootView.findViewById(R.id.memo_edit_text);
			
			// Touching the memo makes it focusable in touch mode. Returning false lets the field
			// handle the touch as usual.
			View.OnTouchListener touchFIT = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mMemoTextView.setFocusableInTouchMode(true);
					return false;
				}
			};
			
			mMemoTextView.setOnTouchListener(touchFIT);
			
			// updateWord runs before the watcher is added, so filling in the stored memo here does
			// not trigger a save.
			updateWord();

			mMemoTextView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every text change saves, so the memo is stored as it is typed.
					saveMemo();
				}
			});

			return rootView;
		}

		private void updateWord() {
			if (word_.getLocalizedWord(mContext) != null) {
				mMainLabel.setText(word_.getLocalizedWord(mContext));
				mSubLabel.setText(word_.getWordHint());
			}
			else {
				// With no localized word, the hint moves to the main label and the sub label is
				// cleared, so no earlier word's hint stays there.
				mMainLabel.setText(word_.getWordHint());
				mSubLabel.setText("");
			}

			mMemoTextView.setText(word_.memo);
		}
		
		public void showHint() {
			LOG.d(TAG, "showHint");
			hintShown = true;
			// Each offset is half the label height plus 30 pixels. A 40-pixel main label moves up
			// 50, and a 40-pixel sub label moves down 50.
			mMainTranslateY = (float) (-(mMainLabel.getHeight()*0.5 + 30));
			mSubTranslateY = (float) (mSubLabel.getHeight()*0.5 + 30);
			// The sub label jumps to its offset and fades in, while the main label slides over 500
			// ms. Fill-after keeps the main label at its end point.
			mSubLabel.setTranslationY(mSubTranslateY);
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			anim.setFillAfter(true);
			mSubLabel.startAnimation(anim);
			anim = new TranslateAnimation(0, 0, 0, mMainTranslateY);
			anim.setDuration(500);
			anim.setFillAfter(true);
			mMainLabel.startAnimation(anim);
		}

		private void saveMemo() {
			LOG.d(TAG, "save memo");
			// Empty or whitespace-only text writes nothing, so the earlier stored memo stays.
			String memo = mMemoTextView.getText().toString().trim();
			if (!TextUtils.isEmpty(memo)) {
				word_.memo = memo;
				DBOpenHelper dbHelper = new DBOpenHelper(mContext);
				dbHelper.updateWord(word_);
				dbHelper.close();
			}
		}
		
		@Override
		public void onResume() {
			
			super.onResume();
			
			LOG.d(TAG, "onResume");
			
			// A fill-after animation does not change a view's real position, so the offsets are
			// set directly as translation.
			if (hintShown) {
				mSubLabel.setVisibility(View.VISIBLE);
				mSubLabel.setTranslationY(mSubTranslateY);
				mMainLabel.setTranslationY(mMainTranslateY);
			}
			
		}
		
		public void setWord(Word word) {
			// updateWord also sets the memo text. Once the view exists, that change runs the text
			// watcher, which saves the new word's memo if it is not blank.
			word_ = word;
			updateWord();
		}

	}
	
	public static class CardBackFragment extends Fragment {
		private Word word_;
		private static final String ARG_WORD = "word";
		private ViewGroup mView;
		public static CardBackFragment create(Word word) {
			CardBackFragment fragment = new CardBackFragment();
			Bundle args = new Bundle();
			args.putParcelable(ARG_WORD, word);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				word_ = getArguments().getParcelable(ARG_WORD);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = (ViewGroup)inflater.inflate(R.layout.sentence_view, container, false);
			updateWord();
			return mView;
		}
		
		private void updateWord() {
			// mView is null until onCreateView. A setWord before then only stores the word, and
			// onCreateView displays it later.
			if (mView != null) {
				((TextView)mView.findViewById(R.id.kind_label)).setText(word_.getWordKindString());
				((TextView)mView.findViewById(R.id.word_label)).setText(word_.word);
				((TextView)mView.findViewById(R.id.sentence_1)).setText(word_.sentence1);
				((TextView)mView.findViewById(R.id.sentence_2)).setText(word_.sentence2);
			}
		}
		
		public void setWord(Word word) {
			word_ = word;
			updateWord();
		}
	}
}
