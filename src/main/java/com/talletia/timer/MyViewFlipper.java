package com.talletia.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * Sound switch of the stopwatch and the countdown: child 0 shows sound off, child 1 sound on.
 * A tap shows the other child and tells the listener which one is now shown.
 */
public class MyViewFlipper extends ViewFlipper implements View.OnClickListener {

	public interface onFlipperListener {
		/** Child 0 is now shown: the sound goes off. */
		void soundOff();

		/** Child 1 is now shown: the sound goes on. */
		void soundOn();
	}

	private onFlipperListener mListener;

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setMyListener(onFlipperListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		showNext();
		if (getDisplayedChild() == 0) {
			mListener.soundOff();
		} else {
			mListener.soundOn();
		}
	}
}
