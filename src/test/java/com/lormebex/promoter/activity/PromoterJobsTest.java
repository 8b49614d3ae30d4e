/*
 * End-to-end tests over real HTTP: each test starts PromoterServer with empty state on a free
 * port, points ApiClient at it and drives PromoterActivity through clicks. await alternates
 * sleeping with running the main looper, so the worker threads' messages get handled. share and
 * verified build on it to reach the sharing, verifying, claiming and reward states.
 */
package com.lormebex.promoter.activity;

import static com.lormebex.promoter.activity.PromoterActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.lormebex.promoter.util.ImageUtils;
import com.lormebex.promoter.util.RoundedImageViewTarget;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.PromoterServer;

/** Each job from the screen as a host opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class PromoterJobsTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// A new server for each test means users and codes never carry over.
		server = PromoterServer.start(0);
		System.setProperty("promoter.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the main looper until done holds, 10 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 400 passes of 25 ms give the 10-second limit; sleeping lets worker threads progress, and
		// idle then handles what they posted.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Rechecked after the loop, so a timeout fails the test.
		assertTrue(done.getAsBoolean());
	}

	static boolean loaded(PromoterActivity activity) {
		return activity.leftImage.getDrawable() != null && activity.rightTopImage.getDrawable() != null
				&& activity.rightDownImage.getDrawable() != null;
	}

	private static int color(PromoterActivity activity, String name) {
		return activity.getResources().getColor(RoundedImageViewTarget.getColorResId(activity, name));
	}

	/** What the share button hands to the chooser. */
	private static Intent share(PromoterActivity activity) throws InterruptedException {
		PromoterActivityTest.view(activity, "promoter_linked").performClick();
		// The chooser starts only after the link reply is handled, so this polls for it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Opens userId's screen and verifies the code that owner's share text gives. */
	private static PromoterActivity verified(String userId, String owner) throws InterruptedException {
		// Matches a whole six-character word of capitals and digits, as PromoterServer's codes
		// are; parts of the address such as 127 are too short to match.
		Matcher code = Pattern.compile("\\b[A-Z0-9]{6}\\b")
				.matcher(share(open(owner)).getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(code.find());
		// The link request for owner made PromoterServer create owner and its code, so the code
		// can now verify.
		PromoterActivity activity = open(userId);
		// The load's 1000 resets claimState and the button text: let it land first, as a user would.
		await(() -> loaded(activity));
		activity.editText.setText(code.group());
		activity.confirmButton.performClick();
		// ExpandCodeThread sets claimState before it posts 1001: wait for the handler's text.
		await(() -> "Claim".equals(activity.confirmButton.getText().toString()));
		return activity;
	}

	@Test
	public void loadShowsPicturesButtonsProgressAndMarkers() throws Exception {
		PromoterActivity activity = open("b");
		await(() -> loaded(activity));
		assertFalse(activity.rewardButton.isClickable());
		assertEquals(color(activity, "no_reward_color"), activity.rewardButton.getCurrentTextColor());
		assertEquals("Verify", activity.confirmButton.getText().toString());
		assertTrue(activity.confirmButton.isClickable());
		assertEquals(0f, activity.progressBar.getProgress(), 0f);
		assertEquals(3, activity.progressInstructions.getChildCount());
	}

	@Test
	public void anotherUsersCodeVerifies() throws Exception {
		PromoterActivity activity = verified("a", "b");
		assertEquals(1, activity.claimState);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void claimGreysConfirmAndIgnoresFurtherClicks() throws Exception {
		PromoterActivity activity = verified("a", "b");
		activity.confirmButton.performClick();
		// The second click on the same button is the claim; its 1004 moves claimState to 2.
		await(() -> activity.claimState == 2);
		assertFalse(activity.confirmButton.isClickable());
		assertEquals(color(activity, "already_verification"), activity.confirmButton.getCurrentTextColor());
		activity.confirmButton.performClick();
		// Half a second gives any request from the extra click time to return before the state is
		// checked again.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.claimState);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reachedRewardIsReceivedOnce() throws Exception {
		// After a verifies b's code, PromoterServer counts one verifier for b, which reaches level
		// 1.
		verified("a", "b");
		PromoterActivity owner = open("b");
		await(() -> loaded(owner));
		assertTrue(owner.rewardButton.isClickable());
		assertEquals(color(owner, "have_reward_color"), owner.rewardButton.getCurrentTextColor());
		// currentProgress 1 over totalProgress 5, the last of PromoterServer's levels, gives 0.2.
		assertEquals(0.2f, owner.progressBar.getProgress(), 0.001f);
		owner.rewardButton.performClick();
		// PromoterServer then records level 1 as received, which leaves b no available reward.
		await(() -> !owner.rewardButton.isClickable());
		assertEquals(color(owner, "no_reward_color"), owner.rewardButton.getCurrentTextColor());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheServersTextToAChooser() throws Exception {
		Intent send = share(open("b"));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The text carries app1, the appId extra from the intent built by open.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/join?appId=app1&code="));
	}

	@Test
	public void shownPictureIsServedAgainFromTheCache() throws Exception {
		PromoterActivity activity = open("b");
		await(() -> loaded(activity));
		// The stand-in ignores the query, so this serves left.png under a URL that ends in .gif.
		String gif = activity.leftImage.getTag() + "?.gif";
		ImageView first = new ImageView(activity);
		ImageUtils.display(gif, first);
		await(() -> first.getDrawable() != null);
		// With the server gone, both URLs can only be shown from the cache. The assertion follows
		// display with no wait, so a cache hit must set the drawable at once.
		server.stop(0);
		for (String url : new String[] {(String) activity.leftImage.getTag(), gif}) {
			ImageView again = new ImageView(activity);
			ImageUtils.display(url, again);
			assertNotNull(url, again.getDrawable());
		}
	}

	@Test
	public void emptyCodeAndRefusedRewardAreInvalidRequests() throws Exception {
		PromoterActivity activity = open("a");
		await(() -> loaded(activity));
		// The code field is empty; PromoterServer finds no user for an empty expandCode and
		// refuses it.
		activity.confirmButton.performClick();
		await(() -> "Invalid request".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, activity.claimState);
		// Cleared so the next await cannot pass on the first toast.
		ShadowToast.reset();
		// User a has no verifiers, so PromoterServer refuses the reward and RewardThread posts
		// 1001.
		activity.rewardButton.performClick();
		await(() -> "Invalid request".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreachableServerLeavesTheScreenAsItIs() throws Exception {
		// Stopped before opening, so every request is refused and ApiClient returns null, which
		// sends no message.
		server.stop(0);
		PromoterActivity activity = open("a");
		activity.editText.setText("ABC123");
		activity.confirmButton.performClick();
		activity.rewardButton.performClick();
		PromoterActivityTest.view(activity, "promoter_linked").performClick();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, activity.claimState);
		assertEquals("Verify", activity.confirmButton.getText().toString());
		assertNull(activity.leftImage.getDrawable());
		assertEquals(0, activity.progressInstructions.getChildCount());
	}
}
