/*
 * Draws an analog clock face from the hour, minute and second set on it, and each setter
 * invalidates so the view redraws. onDraw fits the face to the smaller half-size of the view and
 * sizes the hands and strokes from that radius.
 */
package zte.com.cn.globeltime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A clock face with hour, minute and second hands at the time set; the night face is dark with
 * light hands, the day face light with dark hands.
 */
public class CityAnalogClock extends View {
	private int mHour;
	private int mMinute;
	private int mSecond;
	private boolean mIsNight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CityAnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHour(int hour) {
		mHour = hour;
		invalidate();
	}

	public void setMinute(int minute) {
		mMinute = minute;
		invalidate();
	}

	public void setSecond(int second) {
		mSecond = second;
		invalidate();
	}

	public void setIsNight(boolean isNight) {
		mIsNight = isNight;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		mPaint.setColor(mIsNight ? Color.rgb(0x20, 0x28, 0x40) : Color.rgb(0xF0, 0xF0, 0xE0));
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(mIsNight ? Color.WHITE : Color.BLACK);
		mPaint.setStrokeWidth(r / 10);
		// The hour hand moves with the minutes and takes the hour mod 12: 15:30 gives (3 + 0.5) /
		// 12 = 0.29 turn, 105 degrees.
		drawHand(canvas, cx, cy, r * 0.5f, (mHour % 12 + mMinute / 60f) / 12);
		mPaint.setStrokeWidth(r / 16);
		drawHand(canvas, cx, cy, r * 0.75f, mMinute / 60f);
		// One Paint is shared, and its color and width are set before each hand, so the order of
		// these steps matters.
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(r / 30);
		drawHand(canvas, cx, cy, r * 0.85f, mSecond / 60f);
	}

	private void drawHand(Canvas canvas, float cx, float cy, float length, float turn) {
		double angle = turn * 2 * Math.PI;
		// turn is a fraction of a clockwise circle from 12 o'clock; y subtracts the cosine because
		// screen y grows downward.
		canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(angle)),
				cy - (float) (length * Math.cos(angle)), mPaint);
	}
}
