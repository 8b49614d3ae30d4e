/*
 * Robolectric tests of PromoterActivity built from an intent as a host would send it. They check
 * that extras land in fields, that widget sizes are scaled, that the close button finishes the
 * screen, and that the offline warning and the reload work. Every test first points ApiClient at a
 * closed local port, so its requests fail at once.
 */
package com.lormebex.promoter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.lormebex.promoter.util.RoundedImageViewTarget;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screen as a host opens it, on a 1920x1080 display: every design px counts 1.5 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class PromoterActivityTest {

	@Before
	public void noServer() throws Exception {
		// Port 0 picks a free port, and closing the socket at once means connections there are
		// refused. ApiClient then returns null, so no reply message arrives.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("promoter.api.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
	}

	static PromoterActivity open(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoterActivity.class)
				.putExtra("uId", userId).putExtra("appId", "app1").putExtra("serverId", "s1")
				.putExtra("ruleId", "r1");
		// setup drives the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(PromoterActivity.class, intent).setup().get();
	}

	static View view(PromoterActivity activity, String id) {
		// Finds a view by its resource name, so the test needs no R constants.
		return activity.findViewById(RoundedImageViewTarget.getIdResId(activity, id));
	}

	@Test
	public void opensWithTheHostsExtrasAndScalesEveryWidget() {
		PromoterActivity activity = open("u1");
		assertEquals("u1", activity.userId);
		assertEquals("app1", activity.appId);
		assertEquals("s1", activity.serverId);
		assertEquals("r1", activity.ruleId);
		assertEquals(1.5f, activity.scaleWidth, 0.001f);
		assertEquals(688, activity.leftImage.getLayoutParams().width);
		// Integer arithmetic: 430 * 3 / 2 = 645.
		assertEquals(430 * 3 / 2, activity.rightTopImage.getLayoutParams().height);
		assertEquals(360, view(activity, "promoter_linked").getLayoutParams().width);
		assertEquals(82, view(activity, "close_image").getLayoutParams().height);
		assertEquals(802, activity.progressInstructions.getLayoutParams().width);
		assertEquals(729, activity.progressBar.getLayoutParams().width);
		assertEquals(217, activity.rewardButton.getLayoutParams().width);
		assertEquals(85, view(activity, "middle_instructions").getLayoutParams().width);
		assertEquals(504, activity.editText.getLayoutParams().width);
		assertEquals(259, activity.confirmButton.getLayoutParams().width);
		assertEquals("Verify", activity.confirmButton.getText().toString());
	}

	@Test
	public void closeFinishesTheScreen() {
		PromoterActivity activity = open("u1");
		view(activity, "close_image").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkWarnsAndReloadStartsTheLoadAgain() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// getActiveNetworkInfo now returns null; the earlier NetworkInfo is kept so it can be
		// restored below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// This socket stays open, so the reload's connection is accepted and its request can be
		// read; nothing replies.
		try (ServerSocket server = new ServerSocket(0)) {
			System.setProperty("promoter.api.url", "http://127.0.0.1:" + server.getLocalPort());
			PromoterActivity activity = open("u1");
			// Runs the queued main-looper work, including the toast.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network anomaly"));

			shadowOf(connectivity).setActiveNetworkInfo(network);
			view(activity, "data_load").performClick();
			// accept gives up after 10 s with a SocketTimeoutException, which fails the test.
			server.setSoTimeout(10000);
			try (Socket request = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(request.getInputStream()))
						.readLine();
				// The request line shows that the reload sent the data-load POST.
				assertEquals("POST /v1/expand/expand_info.do HTTP/1.1", line);
			}
		}
	}
}
