/*
 * Stand-in for the AdMob ad view: an ad service is not rebuilt here. It is a plain, empty view
 * that takes the layout attributes and the refresh interval and shows no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private int requestInterval;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Seconds between ad requests; no request is ever made. */
	public void setRequestInterval(int seconds) {
		requestInterval = seconds;
	}
}
