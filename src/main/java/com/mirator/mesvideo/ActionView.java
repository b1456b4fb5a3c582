/*
 * Builds a panel from the action_view layout with a randomly chosen intro picture and a middle
 * area tinted with the how_to main color. The main and sub labels are filled together through
 * setMainLabelText.
 */
package com.mirator.mesvideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirator.mesvideo.common.MESUtil;

import java.util.Random;

public class ActionView extends LinearLayout {
	private static final String TAG = "ActionView";
	/**
	 * These are drawable resource names, not ids. The constructor looks one up by name at run
	 * time, so each entry must match a drawable in the app package.
	 */
	private static final String[] introImages = {"intro_img_01","intro_img_02"};
	private TextView mMainLabel;
	private TextView mSubLabel;
	private Context mContext;

	public ActionView(Context context) {
		super(context);
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.action_view, this);
		mMainLabel = (TextView)this.findViewById(R.id.action_main_label);
		mSubLabel = (TextView)this.findViewById(R.id.action_sub_label);

		ImageView imageView = (ImageView)this.findViewById(R.id.action_image_view);
		Random random = new Random();
		// nextInt(length) returns 0 or 1 for the two names, so each picture is equally likely
		// every time the view is constructed.
		int rand = random.nextInt(introImages.length);
		String imgFile = introImages[rand];
    	int imageResId = getResources().getIdentifier(imgFile, "drawable", mContext.getPackageName());
    	imageView.setImageResource(imageResId);

		FrameLayout middleView = (FrameLayout)this.findViewById(R.id.action_middle_view);
		middleView.setBackgroundColor(MESUtil.getMainColor(mContext, "how_to"));

	}

	public void setMainLabelText(String mainText, String subText) {
		mMainLabel.setText(mainText);
		// An empty or null subText hides the sub label with INVISIBLE, which keeps its space. A
		// later call with text shows it again.
		if(subText != null && subText.compareTo("") != 0) {
			mSubLabel.setText(subText);
			mSubLabel.setVisibility(View.VISIBLE);
		} else {
			mSubLabel.setVisibility(View.INVISIBLE);
		}
	}

}
