/*
 * Shows a landscape promotion screen and sizes its widgets from a 1280×720 design by multiplying
 * each hard-coded pixel value by the display's scale factors. onCreate reads the user, app, server
 * and rule ids from the launching Intent, then inflates and binds the layout by resource name. It
 * resizes the widgets and starts a background data load only if the network is up. Clicks either
 * finish the activity or start a worker thread that is handed this activity. PromoterHandler, held
 * in messageHandler, updates the widgets and claimState, and claimState decides what a confirm
 * click starts.
 */
package com.lormebex.promoter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormebex.promoter.util.DeviceInfoTarget;
import com.lormebex.promoter.util.ImageViewTarget;
import com.lormebex.promoter.util.RoundedImageViewTarget;
import com.lormebex.promoter.view.ProgressBar;

public class PromoterActivity extends Activity implements OnClickListener {

	/** Left image */
	ImageView leftImage;

	/** Right picture */
	private ImageView rightImage;

	/** The top right picture */
	ImageView rightTopImage;

	/** The bottom right picture */
	ImageView rightDownImage;

	/** Promoter link button */
	private Button promoterLinkButton;

	/** Close button */
	private ImageView closeImage;

	/** The prompt message */
	LinearLayout progressInstructions;

	/** Progress bar */
	ProgressBar progressBar;

	/** Receive rewards */
	Button rewardButton;

	/** Middle image */
	private ImageView middleInstructions;

	/** The edit text */
	EditText editText;

	/** Verify / claim code button */
	Button confirmButton;

	private int stepCount;

	/** Code confirmed the state when 0 is the Verify state, 1 is the Claim state, 2 is already complete the verification form */
	public int claimState = 0;

	private String tempText;

	/** The requested screen width */
	private float screenWidth = 0;

	/** The requested height of the screen */
	private float screenHeight = 0;

	private int levelIndex;

	/** Horizontal scale against the 1280 px design width */
	float scaleWidth = 0;
	/** Vertical scale against the 720 px design height */
	float scaleHeight = 0;

	/** The user identification */
	String userId;

	/** Game identification */
	String appId;
	String serverId;
	/** Rule ID */
	String ruleId;

	private int levelTotal;
	private int rowCount;
	private int columnCount;
	private int spacing;
	private int offsetX;
	private int offsetY;
	private int rewardStep;

	private RelativeLayout rootLayout;

	private static final String IMAGE_FOLDER = "images";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is set, which is why it comes before
		// setContentView further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The layout is looked up by name with getIdentifier instead of a generated R class, so
		// activity_promoter must exist in the running package's resources; inflating with a null
		// root leaves only the root without layout params, and only its children are resized
		// below.
		View view = LayoutInflater
				.from(this)
				.inflate(
						this.getResources().getIdentifier("activity_promoter",
								"layout", this.getPackageName()),
						null);
		Log.i("PromoterActivity", "view=" + view);

		// The raw pixel size of the default display at this moment is the only input to both scale
		// factors.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// On a 1920×1080 display both factors are 1.5, so the left image's 459 design px become
		// (int)(459 × 1.5) = 688; every cast below truncates rather than rounds.
		scaleWidth = screenWidth / 1280;
		scaleHeight = screenHeight / 720;

		String deviceId = DeviceInfoTarget.getDeviceUniqueId(this);
		Log.i("PromoterActivity", "deviceId=" + deviceId);

		// getStringExtra returns null for any key the Intent lacks; here the ids are only stored
		// and logged.
		userId = getIntent().getStringExtra("uId");
		Log.d("PromoterActivity", "uid=" + userId);
		appId = getIntent().getStringExtra("appId");
		Log.d("PromoterActivity", "appId=" + appId);
		serverId = getIntent().getStringExtra("serverId");
		Log.d("PromoterActivity", "serverId=" + serverId);
		ruleId = getIntent().getStringExtra("ruleId");
		Log.d("PromoterActivity", "ruleId=" + ruleId);

		// Binding has to come first because every block below dereferences the bound fields; each
		// cast to RelativeLayout.LayoutParams assumes the widget's parent in the layout XML is a
		// RelativeLayout.
		bindViews(view);
		/** Left image */
		RelativeLayout.LayoutParams leftImagePara = (RelativeLayout.LayoutParams) leftImage
				.getLayoutParams();
		// Only the width is set here; the left image keeps its height from the XML.
		leftImagePara.width = (int) (459 * scaleWidth);
		leftImage.setLayoutParams(leftImagePara);

		/** The right of the big picture */
		RelativeLayout.LayoutParams rightImagePara = (RelativeLayout.LayoutParams) rightImage
				.getLayoutParams();
		rightImagePara.leftMargin = (int) (12 * scaleWidth);
		rightImage.setLayoutParams(rightImagePara);

		/** On the right the second picture */
		RelativeLayout.LayoutParams rightTopImagePara = (RelativeLayout.LayoutParams) rightTopImage
				.getLayoutParams();
		rightTopImagePara.leftMargin = (int) (12 * scaleWidth);
		// Only the top-right image gets a scaled height; the other right-hand images keep their
		// XML sizes apart from the 12 px left gap.
		rightTopImagePara.height = (int) (430 * scaleHeight);
		rightTopImage.setLayoutParams(rightTopImagePara);

		/** On the right three pictures */
		RelativeLayout.LayoutParams rightDownImagePara = (RelativeLayout.LayoutParams) rightDownImage
				.getLayoutParams();
		rightDownImagePara.leftMargin = (int) (12 * scaleWidth);
		rightDownImage.setLayoutParams(rightDownImagePara);

		/** Promoter link button */
		RelativeLayout.LayoutParams promoterLinkButtonPara = (RelativeLayout.LayoutParams) promoterLinkButton
				.getLayoutParams();
		promoterLinkButtonPara.leftMargin = (int) (101 * scaleWidth);
		promoterLinkButtonPara.bottomMargin = (int) (41 * scaleWidth);
		promoterLinkButtonPara.width = (int) (240 * scaleWidth);
		promoterLinkButtonPara.height = (int) (62 * scaleHeight);
		// Colours, like ids and drawables, are resolved by name at run time through
		// RoundedImageViewTarget, so the names must match resources in the package.
		promoterLinkButton.setTextColor(this.getResources().getColor(
				RoundedImageViewTarget.getColorResId(this, "validate")));
		promoterLinkButton.setLayoutParams(promoterLinkButtonPara);

		/** Close button */
		RelativeLayout.LayoutParams closeImagePara = (RelativeLayout.LayoutParams) closeImage
				.getLayoutParams();
		// Both sides use scaleWidth, so the close icon stays square even when the two scale
		// factors differ.
		closeImagePara.width = (int) (55 * scaleWidth);
		closeImagePara.height = (int) (55 * scaleWidth);
		closeImage.setLayoutParams(closeImagePara);

		/** Prompting the layout of characters */
		RelativeLayout.LayoutParams progressInstructionsPara = (RelativeLayout.LayoutParams) progressInstructions
				.getLayoutParams();
		// This strip receives the reward markers built by PromoterHandler, and their positions are
		// measured against the 486 px progress bar width set just below.
		progressInstructionsPara.width = (int) (535 * scaleWidth);
		progressInstructionsPara.height = (int) (51 * scaleHeight);
		progressInstructionsPara.leftMargin = (int) (52 * scaleWidth);
		progressInstructionsPara.topMargin = (int) (50 * scaleHeight);
		progressInstructions.setLayoutParams(progressInstructionsPara);

		/** The progress bar of layout */
		RelativeLayout.LayoutParams progressBarPara = (RelativeLayout.LayoutParams) progressBar
				.getLayoutParams();
		progressBarPara.width = (int) (486 * scaleWidth);
		progressBarPara.height = (int) (40 * scaleHeight);
		progressBarPara.leftMargin = (int) (76 * scaleWidth);
		progressBar.setLayoutParams(progressBarPara);

		/** Layout the receiving reward button */
		RelativeLayout.LayoutParams rewardButtonPara = (RelativeLayout.LayoutParams) rewardButton
				.getLayoutParams();
		// This is the small reward-button geometry; PromoterHandler reapplies it, or replaces it
		// with a larger one, once reward data arrives.
		rewardButtonPara.width = (int) (145 * scaleWidth);
		rewardButtonPara.height = (int) (47 * scaleHeight);
		rewardButtonPara.leftMargin = (int) (25 * scaleWidth);
		rewardButtonPara.topMargin = (int) (97 * scaleHeight);
		rewardButton.setTextColor(this.getResources().getColor(
				RoundedImageViewTarget.getColorResId(this, "have_reward_color")));
		rewardButton.setLayoutParams(rewardButtonPara);

		/** Layout middle of the icon */
		RelativeLayout.LayoutParams middleInstructionsPara = (RelativeLayout.LayoutParams) middleInstructions
				.getLayoutParams();
		middleInstructionsPara.width = (int) (57 * scaleWidth);
		middleInstructionsPara.height = (int) (38 * scaleHeight);
		middleInstructionsPara.leftMargin = (int) (456 * scaleWidth);
		middleInstructionsPara.topMargin = (int) (202 * scaleHeight);
		middleInstructions.setLayoutParams(middleInstructionsPara);

		/** The edit box of layout */
		RelativeLayout.LayoutParams editTextPara = (RelativeLayout.LayoutParams) editText
				.getLayoutParams();
		editTextPara.width = (int) (336 * scaleWidth);
		editTextPara.height = (int) (73 * scaleHeight);
		editTextPara.leftMargin = (int) (142 * scaleWidth);
		editTextPara.bottomMargin = (int) (42 * scaleHeight);
		// Padding is scaled like the margins, so the text inset keeps its proportion to the 336×73
		// box.
		editText.setPadding((int) (25 * scaleWidth), (int) (10 * scaleHeight),
				0, (int) (10 * scaleHeight));
		editText.setLayoutParams(editTextPara);

		/** The confirm button of layout */
		RelativeLayout.LayoutParams confirmButtonPara = (RelativeLayout.LayoutParams) confirmButton
				.getLayoutParams();
		confirmButtonPara.width = (int) (173 * scaleWidth);
		confirmButtonPara.height = (int) (60 * scaleHeight);
		confirmButtonPara.leftMargin = (int) (45 * scaleWidth);
		confirmButtonPara.bottomMargin = (int) (47 * scaleHeight);
		confirmButton.setTextColor(this.getResources().getColor(
				RoundedImageViewTarget.getColorResId(this, "validate")));
		confirmButton.setLayoutParams(confirmButtonPara);

		setContentView(view);

		// Without a connection no load thread starts and the widgets keep their default content; a
		// long toast is the only report.
		if (ImageViewTarget.isNetworkConnected(this)) {
			loadData();
		} else {
			Toast.makeText(this,
					"Network anomaly Please check your network settings",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Layout to reset the widget according to the screen size
	 */
	@SuppressWarnings("unused")
	private void scaleLayouts() {
		/** Left figure */
		RelativeLayout.LayoutParams leftImagePara = (RelativeLayout.LayoutParams) leftImage
				.getLayoutParams();
		// Uses the same constants as onCreate and reads scaleWidth and scaleHeight, so it gives
		// correct sizes only after onCreate has set those factors and bound the views.
		leftImagePara.width = (int) (459 * scaleWidth);
		leftImage.setLayoutParams(leftImagePara);

		/** The right of the big picture */
		RelativeLayout.LayoutParams rightImagePara = (RelativeLayout.LayoutParams) rightImage
				.getLayoutParams();
		rightImagePara.leftMargin = (int) (12 * scaleWidth);
		rightImage.setLayoutParams(rightImagePara);

		/** On the right the second picture */
		RelativeLayout.LayoutParams rightTopImagePara = (RelativeLayout.LayoutParams) rightTopImage
				.getLayoutParams();
		rightTopImagePara.leftMargin = (int) (12 * scaleWidth);
		rightTopImagePara.height = (int) (430 * scaleHeight);
		rightTopImage.setLayoutParams(rightTopImagePara);

		/** On the right the third picture */
		RelativeLayout.LayoutParams rightDownImagePara = (RelativeLayout.LayoutParams) rightDownImage
				.getLayoutParams();
		rightDownImagePara.leftMargin = (int) (12 * scaleWidth);
		rightDownImage.setLayoutParams(rightDownImagePara);

		/** Promoter link button */
		RelativeLayout.LayoutParams promoterLinkButtonPara = (RelativeLayout.LayoutParams) promoterLinkButton
				.getLayoutParams();
		promoterLinkButtonPara.leftMargin = (int) (101 * scaleWidth);
		promoterLinkButtonPara.bottomMargin = (int) (41 * scaleWidth);
		promoterLinkButtonPara.width = (int) (240 * scaleWidth);
		promoterLinkButtonPara.height = (int) (62 * scaleHeight);
		promoterLinkButton.setTextColor(this.getResources().getColor(
				RoundedImageViewTarget.getColorResId(this, "validate")));
		promoterLinkButton.setLayoutParams(promoterLinkButtonPara);

		/** Close the button */
		RelativeLayout.LayoutParams closeImagePara = (RelativeLayout.LayoutParams) closeImage
				.getLayoutParams();
		closeImagePara.width = (int) (55 * scaleWidth);
		closeImagePara.height = (int) (55 * scaleWidth);
		closeImage.setLayoutParams(closeImagePara);

		/** The prompt information layout */
		RelativeLayout.LayoutParams progressInstructionsPara = (RelativeLayout.LayoutParams) progressInstructions
				.getLayoutParams();
		progressInstructionsPara.width = (int) (535 * scaleWidth);
		progressInstructionsPara.height = (int) (51 * scaleHeight);
		progressInstructionsPara.leftMargin = (int) (52 * scaleWidth);
		progressInstructionsPara.topMargin = (int) (50 * scaleHeight);
		progressInstructions.setLayoutParams(progressInstructionsPara);

		/** Progress bar of layout */
		RelativeLayout.LayoutParams progressBarPara = (RelativeLayout.LayoutParams) progressBar
				.getLayoutParams();
		progressBarPara.width = (int) (486 * scaleWidth);
		progressBarPara.height = (int) (40 * scaleHeight);
		progressBarPara.leftMargin = (int) (76 * scaleWidth);
		progressBar.setLayoutParams(progressBarPara);

		/** Layout the receiving reward button */
		RelativeLayout.LayoutParams rewardButtonPara = (RelativeLayout.LayoutParams) rewardButton
				.getLayoutParams();
		rewardButtonPara.width = (int) (145 * scaleWidth);
		rewardButtonPara.height = (int) (47 * scaleHeight);
		rewardButtonPara.leftMargin = (int) (25 * scaleWidth);
		rewardButtonPara.topMargin = (int) (97 * scaleHeight);
		rewardButton.setTextColor(this.getResources().getColor(
				RoundedImageViewTarget.getColorResId(this, "have_reward_color")));
		rewardButton.setLayoutParams(rewardButtonPara);

		/** The middle icon */
		RelativeLayout.LayoutParams middleInstructionsPara = (RelativeLayout.LayoutParams) middleInstructions
				.getLayoutParams();
		middleInstructionsPara.width = (int) (57 * scaleWidth);
		middleInstructionsPara.height = (int) (38 * scaleHeight);
		middleInstructionsPara.leftMargin = (int) (456 * scaleWidth);
		middleInstructionsPara.topMargin = (int) (202 * scaleHeight);
		middleInstructions.setLayoutParams(middleInstructionsPara);

		/** The layout edit box */
		RelativeLayout.LayoutParams editTextPara = (RelativeLayout.LayoutParams) editText
				.getLayoutParams();
		editTextPara.width = (int) (336 * scaleWidth);
		editTextPara.height = (int) (73 * scaleHeight);
		editTextPara.leftMargin = (int) (142 * scaleWidth);
		editTextPara.bottomMargin = (int) (42 * scaleHeight);
		editText.setPadding((int) (25 * scaleWidth), (int) (10 * scaleHeight),
				0, (int) (10 * scaleHeight));
		editText.setLayoutParams(editTextPara);

		/** The confirm button */
		RelativeLayout.LayoutParams confirmButtonPara = (RelativeLayout.LayoutParams) confirmButton
				.getLayoutParams();
		confirmButtonPara.width = (int) (173 * scaleWidth);
		confirmButtonPara.height = (int) (60 * scaleHeight);
		confirmButtonPara.leftMargin = (int) (45 * scaleWidth);
		confirmButtonPara.bottomMargin = (int) (47 * scaleHeight);
		confirmButton.setTextColor(this.getResources().getColor(
				RoundedImageViewTarget.getColorResId(this, "validate")));
		confirmButton.setLayoutParams(confirmButtonPara);
	}

	/**
	 * Relation view, layout widget
	 * 
	 * @param view
	 */
	private void bindViews(View view) {

		/** Left figure */
		leftImage = (ImageView) view
				.findViewById(RoundedImageViewTarget.getIdResId(this,
						"left_imge"));

		/** The right of the big picture */
		rightImage = (ImageView) view
				.findViewById(RoundedImageViewTarget.getIdResId(this,
						"right_imge"));

		/** On the right the second picture */
		rightTopImage = (ImageView) view
				.findViewById(RoundedImageViewTarget.getIdResId(this,
						"right_top_imge"));

		/** On the right the third picture */
		rightDownImage = (ImageView) view
				.findViewById(RoundedImageViewTarget.getIdResId(this,
						"right_down_imge"));

		/** Promoter link button */
		promoterLinkButton = (Button) view.findViewById(RoundedImageViewTarget
				.getIdResId(this, "promoter_linked"));
		Log.i("PromoterActivity", "promoterLinked=" + promoterLinkButton);
		// This activity is the one listener for all four clickable widgets, and onClick tells them
		// apart by id.
		promoterLinkButton.setOnClickListener(this);

		/** Close button */
		closeImage = (ImageView) view
				.findViewById(RoundedImageViewTarget.getIdResId(this,
						"close_image"));
		closeImage.setOnClickListener(this);

		/** Prompting the layout of characters */
		progressInstructions = (LinearLayout) view
				.findViewById(RoundedImageViewTarget.getIdResId(this,
						"progress_instructions"));
		/** The prompt message linear layout */
		progressInstructions.removeAllViews();

		/** Progress bar of layout */
		progressBar = (ProgressBar) view
				.findViewById(RoundedImageViewTarget.getIdResId(this,
						"prgress_bar"));

		/** Receive rewards button */
		rewardButton = (Button) view.findViewById(RoundedImageViewTarget
				.getIdResId(this, "reward"));
		// PromoterHandler may later block reward clicks with setClickable(false) when no rewards
		// are available or one has just been received.
		rewardButton.setOnClickListener(this);

		/** Middle instructions image */
		middleInstructions = (ImageView) view
				.findViewById(RoundedImageViewTarget.getIdResId(this,
						"middle_instructions"));

		/** Layout edit box */
		editText = (EditText) view.findViewById(RoundedImageViewTarget
				.getIdResId(this, "edittext"));

		/** Confirm button */
		confirmButton = (Button) view.findViewById(RoundedImageViewTarget
				.getIdResId(this, "confirm"));
		// One button serves both verification and claiming, and claimState decides which one runs
		// on each click.
		confirmButton.setOnClickListener(this);
	}

	public void onClick(View view) {

		// Ids are resolved by name on every click and compared with the clicked view's id; a view
		// that matches none of the names is ignored.
		int id = view.getId();
		if (id == RoundedImageViewTarget.getIdResId(this, "close_image")) {
			finish();
		} else if (id == RoundedImageViewTarget.getIdResId(this, "reward")) {
			startReward();
		} else if (id == RoundedImageViewTarget.getIdResId(this,
				"promoter_linked")) {
			startPromoterLink();
		} else if (id == RoundedImageViewTarget.getIdResId(this, "confirm")) {
			// claimState 2 matches neither branch, so once a code is verified and claimed, confirm
			// clicks do nothing.
			if (claimState == 0) {
				startVerify();
			} else if (claimState == 1) {
				startClaim();
			}
		} else if (id == RoundedImageViewTarget.getIdResId(this, "data_load")) {
			loadData();
		}
	}

	/**
	 * Each call creates and starts a new DataLoadThread, so the work runs off the UI thread and
	 * the thread can reach the activity through the reference it is given.
	 */
	private void loadData() {
		DataLoadThread loadThread = new DataLoadThread(this);
		loadThread.start();
	}

	/**
	 * Like the other start methods, this makes a new thread on every click, so repeated clicks
	 * start threads that run at the same time.
	 */
	private void startPromoterLink() {
		PromoterLinkThread linkThread = new PromoterLinkThread(this);
		linkThread.start();
	}

	private void startReward() {
		RewardThread rewardThread = new RewardThread(this);
		rewardThread.start();
	}

	private void startClaim() {
		ClaimThread claimThread = new ClaimThread(this);
		claimThread.start();
	}

	private void startVerify() {
		ExpandCodeThread codeThread = new ExpandCodeThread(this);
		codeThread.start();
	}

	/**
	 * This is created during instance construction, before onCreate; a Handler built without a
	 * Looper binds to the constructing thread's Looper, which for an Activity is the main thread,
	 * so its work runs where widgets may be touched.
	 */
	Handler messageHandler = new PromoterHandler(this);

	/**
	 * PromoterHandler calls this for message 1002; wrapping the plain-text ACTION_SEND in a
	 * chooser makes the user pick the target app on each share.
	 */
	public final void shareText(String shareContent) {
		Intent textIntent = new Intent();
		textIntent.setAction(Intent.ACTION_SEND);
		textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
		textIntent.setType("text/plain");
		this.startActivity(Intent.createChooser(textIntent, "分享到"));
	}

}
