package com.lormebex.promoter.model;

/**
 * One reward threshold on the progress bar.
 */
public class RewardLevel {
	/** Progress at which this reward is reached */
	public int progress;
	/** Marker offset along the progress bar in scaled px, set by PromoterHandler */
	public int margin;
}
