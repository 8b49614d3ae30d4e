/*
 * Custom View that draws itself in onDraw. setProgress stores the fraction and calls invalidate,
 * so the next draw paints the track over the full size and the fill over the left part.
 */
package com.lormebex.promoter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar: a track across the whole width and a filled part for the progress.
 */
public class ProgressBar extends View {
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Filled proportion, 0 to 1 */
	private float progress;

	/**
	 * This two-argument constructor is the one layout inflation calls.
	 */
	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setColor(Color.rgb(0xEC, 0xEF, 0xF1));
		fillPaint.setColor(Color.rgb(0x66, 0xBB, 0x6A));
	}

	/**
	 * @param progress
	 *            the filled proportion, 0 to 1
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.drawRect(0, 0, width, height, trackPaint);
		// The fill ends at width times progress: a bar 729 px wide at 0.2 fills 145.8 px.
		canvas.drawRect(0, 0, width * progress, height, fillPaint);
	}
}
