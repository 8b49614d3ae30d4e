/*
 * main hands this class to JUnitCore, which honours @RunWith, so show runs inside Robolectric.
 * show is the only test, and its printed lines and screenshot are the output.
 */
package com.lormebex.promoter.activity;

import static com.lormebex.promoter.activity.PromoterJobsTest.await;
import static com.lormebex.promoter.activity.PromoterJobsTest.loaded;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.PromoterServer;

/**
 * The host's part, outside Surefire: starts the stand-in server, opens the screen with the extras
 * given as system properties, waits for the load, prints what it shows and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunScreen {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(RunScreen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status is 0 only when show passed, so a calling script can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static String describe(Button button) {
		// A button that is not clickable is reported as grey.
		return "\"" + button.getText() + "\" " + (button.isClickable() ? "active" : "grey");
	}

	@Test
	public void show() throws Exception {
		HttpServer server = PromoterServer.start(0);
		System.setProperty("promoter.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoterActivity.class);
			// A property that is not set puts a null extra.
			for (String extra : new String[] { "uId", "appId", "serverId", "ruleId" }) {
				intent.putExtra(extra, System.getProperty(extra));
			}
			PromoterActivity activity = Robolectric.buildActivity(PromoterActivity.class, intent)
					.setup().get();
			// await fails the run if the three pictures are not shown within 10 s.
			await(() -> loaded(activity));

			System.out.println("user " + activity.userId + ", app " + activity.appId + ", server "
					+ activity.serverId + ", rule " + activity.ruleId);
			System.out.println("pictures: left, right top and right bottom shown");
			System.out.println("confirm button: " + describe(activity.confirmButton) + ", claimState "
					+ activity.claimState);
			System.out.println("reward button: " + describe(activity.rewardButton));
			System.out.println("progress bar: " + Math.round(activity.progressBar.getProgress() * 100)
					+ "% filled, " + activity.progressInstructions.getChildCount() + " reward markers");

			View root = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
			// paint real pixels into it.
			Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			// The screenshot property must be set, since a null path makes the FileOutputStream
			// constructor throw.
			try (OutputStream out = new FileOutputStream(System.getProperty("screenshot"))) {
				// PNG is lossless, so the quality argument 100 is ignored.
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + System.getProperty("screenshot"));
		} finally {
			// Stops the server even when a wait or the screenshot fails.
			server.stop(0);
		}
	}
}
