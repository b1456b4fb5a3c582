/*
 * A RemoteViews for custom_noti_view whose constructor applies fixed styling once: launcher icon,
 * light title color, centered gravity and text sizes. setTitle and setMessage only fill the two
 * text views.
 */
package com.mirator.mesvideo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.mirator.mesvideo.common.MESUtil;

public class CustomNotiView extends RemoteViews {

	public CustomNotiView(String packageName, Context context) {
		super(packageName, R.layout.custom_noti_view);
		this.initView(context);
	}

	private void initView(Context context) {
		this.setImageViewResource(R.id.image_view, MESUtil.getResourceId("ic_launcher", "drawable", context));
		this.setTextColor(R.id.title_view, Color.parseColor("#EBEBEB"));
		this.setInt(R.id.layout_view, "setGravity", Gravity.CENTER_VERTICAL);
		// setFloat calls TextView.setTextSize(float) by reflection in the hosting process, so
		// these sizes are in sp.
		this.setFloat(R.id.title_view, "setTextSize", 14f);
		this.setFloat(R.id.message_view, "setTextSize", 12f);
	}

	public void setMessage(String message) {
		this.setTextViewText(R.id.message_view, message);
	}

	public void setTitle(String title) {
		this.setTextViewText(R.id.title_view, title);
	}
}
