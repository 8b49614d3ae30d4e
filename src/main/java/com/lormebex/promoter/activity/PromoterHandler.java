/*
 * Applies messages to PromoterActivity's widgets by switching on msg.what. Message 1000 fills the
 * screen from a RewardInfo, 1002 shares the text in msg.obj, 1003 greys out the reward button,
 * 1001 either relabels Claim or shows a toast, and 1004 marks the code as verified and claimed.
 * The handler reads the activity's scale factors and bound widgets directly, so messages must
 * arrive after onCreate has bound them. It also writes claimState, which the activity's onClick
 * reads to choose between verifying and claiming.
 */
package com.lormebex.promoter.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormebex.promoter.model.RewardInfo;
import com.lormebex.promoter.model.RewardLevel;
import com.lormebex.promoter.util.ImageUtils;
import com.lormebex.promoter.util.RoundedImageViewTarget;

final class PromoterHandler extends Handler {

	/**
	 * Strong reference to the owning activity; every widget update goes through it.
	 */
	private PromoterActivity activity;

	/**
	 * super() with no Looper binds to the constructing thread, which is the main thread because
	 * PromoterActivity builds this while being constructed.
	 */
	PromoterHandler(PromoterActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			
			/** Data loaded successfully */
			RewardInfo rewardInfo = (RewardInfo) msg.obj;
			// A null payload leaves the whole screen unchanged.
			if (rewardInfo != null) {

				/** Left image */
				if (rewardInfo.leftImageUrl != null && !"".equals(rewardInfo.leftImageUrl)) {
					activity.leftImage.setTag(rewardInfo.leftImageUrl);
					ImageUtils.display(rewardInfo.leftImageUrl, activity.leftImage);
				}
				
				/** Right top image */
				if (rewardInfo.rightTopImageUrl != null && !"".equals(rewardInfo.rightTopImageUrl)) {
					activity.rightTopImage.setTag(rewardInfo.rightTopImageUrl);
					ImageUtils.display(rewardInfo.rightTopImageUrl, activity.rightTopImage);
				}
				/** Right bottom image */
				if (rewardInfo.rightDownImageUrl != null && !"".equals(rewardInfo.rightDownImageUrl)) {
					activity.rightDownImage.setTag(rewardInfo.rightDownImageUrl);
					ImageUtils.display(rewardInfo.rightDownImageUrl, activity.rightDownImage);
				}
				/** Set button receives reward layout */
				if (rewardInfo.availableRewards == 0) {
					RelativeLayout.LayoutParams rewardButtonPara = (RelativeLayout.LayoutParams) activity.rewardButton
							.getLayoutParams();
					rewardButtonPara.width = (int) (145 * activity.scaleWidth);
					rewardButtonPara.height = (int) (47 * activity.scaleHeight);
					rewardButtonPara.leftMargin = (int) (25 * activity.scaleWidth);
					rewardButtonPara.topMargin = (int) (97 * activity.scaleHeight);
					activity.rewardButton.setLayoutParams(rewardButtonPara);
					activity.rewardButton.setBackgroundResource(RoundedImageViewTarget.getDrawableResId(activity, "reward_grey"));
					activity.rewardButton.setTextColor(activity.getResources()
							.getColor(RoundedImageViewTarget.getColorResId(activity, "no_reward_color")));
					activity.rewardButton.setClickable(false);
				} else {
					RelativeLayout.LayoutParams rewardButtonPara = (RelativeLayout.LayoutParams) activity.rewardButton
							.getLayoutParams();
					rewardButtonPara.width = (int) (207 * activity.scaleWidth);
					rewardButtonPara.height = (int) (86 * activity.scaleHeight);
					rewardButtonPara.leftMargin = (int) (25 * activity.scaleWidth);
					rewardButtonPara.topMargin = (int) (59 * activity.scaleHeight);
					activity.rewardButton.setBackgroundResource(RoundedImageViewTarget.getDrawableResId(activity, "reward"));
					activity.rewardButton.setTextColor(activity.getResources().getColor(RoundedImageViewTarget.getColorResId(activity, "have_reward_color")));
					activity.rewardButton.setLayoutParams(rewardButtonPara);
					activity.rewardButton.setClickable(true);
				}
				/** Authenticate the code Whether to achieve */
				if (rewardInfo.verified == 1) {
					if (rewardInfo.claimed == 1) {
						activity.confirmButton.setClickable(false);
						activity.confirmButton.setBackgroundResource(RoundedImageViewTarget.getDrawableResId(activity, "confirm_grey"));
						activity.confirmButton.setTextColor(activity.getResources().getColor(RoundedImageViewTarget.getColorResId(activity, "already_verification")));
						activity.claimState = 2;
					} else {
						activity.confirmButton.setClickable(true);
						activity.confirmButton.setText("Claim");
						activity.confirmButton.setBackgroundResource(RoundedImageViewTarget.getDrawableResId(activity, "confirm"));
						activity.claimState = 1;
					}
				} else {
					activity.confirmButton.setClickable(true);
					activity.confirmButton.setText("Verify");
					activity.confirmButton.setBackgroundResource(RoundedImageViewTarget.getDrawableResId(activity, "confirm"));
					activity.claimState = 0;
				}
				/** Set the progress bar current value */
				float proportions = rewardInfo.currentProgress / (float) rewardInfo.totalProgress;

				if (rewardInfo.totalProgress == 0) {
					activity.progressBar.setProgress(0);
				} else if (proportions >= 0) {
					activity.progressBar.setProgress(proportions);
				}
				activity.progressBar.invalidate();

				/** Set the position of rewards */
				if (rewardInfo.rewardLevels != null && rewardInfo.rewardLevels.size() > 0) {
					// Returning also ends handleMessage, which skips nothing because marker
					// placement is the last step of this case, and it keeps the division below
					// away from zero.
					if (rewardInfo.totalProgress == 0) {
						return;
					}
					for (int i = 0; i < rewardInfo.rewardLevels.size(); i++) {
						RewardLevel rewardlevel = rewardInfo.rewardLevels.get(i);
						if (rewardlevel == null) {
							continue;
						}
						// Maps a level's progress onto the bar's 486 design px and then scales:
						// totalProgress 10, progress 5 and scaleWidth 1.5 give 5 × 486 / 10 = 243,
						// then × 1.5 = 364.5, stored as 364.
						float margin = (rewardlevel.progress * 486 / (float) rewardInfo.totalProgress);
						margin = margin * activity.scaleWidth;
						Log.d("PromoterActivity", "margin=" + margin);
						// The truncated margin is kept on the level, so the next level can measure
						// its gap from it.
						rewardlevel.margin = (int) margin;
						// A level at progress 0 or below still stores a margin but gets no marker.
						if (rewardlevel.progress > 0) {
							// The first level, and one after a null level (no margin to measure
							// from), take the absolute offset. Later children sit after the previous
							// marker in the LinearLayout, so their margin is the gap minus 51 scaled
							// px for that marker.
							if (i == 0 || rewardInfo.rewardLevels.get(i - 1) == null) {
								ImageView imageView = new ImageView(activity);
								LinearLayout.LayoutParams imageViewPara = new LinearLayout.LayoutParams(
										(int) (49 * activity.scaleWidth),
										(int) (55 * activity.scaleHeight));
								imageViewPara.leftMargin = rewardlevel.margin;
								Log.d("PromoterActivity",
										"imageViewPara.leftMargin="
												+ imageViewPara.leftMargin);
								imageView.setLayoutParams(imageViewPara);
								imageView
										.setImageResource(
												RoundedImageViewTarget.getDrawableResId(
														activity,
														"progress_instructions"));
								// Markers are appended in list order to progressInstructions,
								// which bindViews empties first, so the first marker's offset
								// counts from the strip's left edge.
								activity.progressInstructions.addView(imageView);
							} else {
								ImageView imageView = new ImageView(activity);
								LinearLayout.LayoutParams imageViewPara = new LinearLayout.LayoutParams(
										(int) (49 * activity.scaleWidth),
										(int) (55 * activity.scaleHeight));
								RewardLevel preRewardlevel = rewardInfo.rewardLevels
										.get(i - 1);
								Log.d("PromoterActivity",
										"preRewardlevel.margin="
												+ preRewardlevel.margin);
								// Continuing the example, a next level at progress 10 has margin
								// 729, giving (int)(729 − 364 − 76.5) = 288; levels need ascending
								// progress, or this gap turns negative.
								imageViewPara
										.setMargins(
												(int) (rewardlevel.margin
														- preRewardlevel.margin - 51 * activity.scaleWidth),
												0, 0, 0);
								Log.d("PromoterActivity",
										"imageViewPara.leftMargin="
												+ imageViewPara.leftMargin);
								imageView.setLayoutParams(imageViewPara);
								imageView
										.setImageResource(
												RoundedImageViewTarget.getDrawableResId(
														activity,
														"progress_instructions"));
								activity.progressInstructions.addView(imageView);
							}
						}
					}
				}
			}
			break;

		case 1002:
			/** Share the promoter link text **/
			String shareContent = (String) msg.obj;
			// The share text goes to the activity, which opens the system chooser.
			activity.shareText(shareContent);
			break;

		case 1003:
			/** Reward received: grey out the reward button **/
			RelativeLayout.LayoutParams rewardButtonPara = (RelativeLayout.LayoutParams) activity.rewardButton
					.getLayoutParams();
			// Uses the same small grey geometry as the no-rewards branch of 1000, and clicks stay
			// blocked until a later 1000 message with rewards available re-enables the button.
			rewardButtonPara.width = (int) (145 * activity.scaleWidth);
			rewardButtonPara.height = (int) (47 * activity.scaleHeight);
			rewardButtonPara.leftMargin = (int) (25 * activity.scaleWidth);
			rewardButtonPara.topMargin = (int) (97 * activity.scaleHeight);
			activity.rewardButton.setBackgroundResource(RoundedImageViewTarget
					.getDrawableResId(activity, "reward_grey"));
			activity.rewardButton.setTextColor(activity.getResources()
					.getColor(RoundedImageViewTarget.getColorResId(activity, "no_reward_color")));
			activity.rewardButton.setLayoutParams(rewardButtonPara);
			activity.rewardButton.setClickable(false);
			break;

		case 1001:
			/** Invalid request unless the code is in the Claim state */
			if (activity.claimState == 1) {
				activity.confirmButton.setText("Claim");
			} else {
				Toast.makeText(activity, "Invalid request", Toast.LENGTH_LONG)
						.show();
			}
			break;
			
		case 1004:
			/** Code verification has already passed */
			activity.confirmButton.setClickable(false);
			activity.confirmButton
					.setBackgroundResource(RoundedImageViewTarget.getDrawableResId(
							activity, "confirm_grey"));
			activity.confirmButton.setTextColor(activity.getResources()
					.getColor(RoundedImageViewTarget.getColorResId(activity, "already_verification")));
			activity.claimState = 2;
		default:
			break;
		}

	}
}
