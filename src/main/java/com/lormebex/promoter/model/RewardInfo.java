/*
 * Plain mutable holder that DataLoadThread fills field by field; absent numbers stay 0 and absent
 * URLs are empty strings.
 */
package com.lormebex.promoter.model;

import java.util.List;

/**
 * The promotion data of one user, as the server's expand_info reply gives it.
 */
public class RewardInfo {
	public String leftImageUrl;
	public String rightTopImageUrl;
	public String rightDownImageUrl;
	/** Reward levels reached and not yet received */
	public int availableRewards;
	/** 1 once the user has verified a promoter code */
	public int verified;
	/** 1 once the verified code is claimed */
	public int claimed;
	public int currentProgress;
	public int totalProgress;
	/**
	 * Non-null, though possibly empty, whenever DataLoadThread builds the object.
	 */
	public List<RewardLevel> rewardLevels;
}
