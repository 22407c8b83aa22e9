/*
 * Base class for the Robolectric tests: before each test it starts WeatherService on the app's
 * configured URL, and after each it restores the two static answers and stops the server, so one
 * test's answers never carry into the next. The static helpers wait for a progress dialog, check
 * the latest alert, click a dialog button and check the next started activity.
 */
package org.pelrito.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import weatherservice.WeatherService;

// Runs each test against the weather-service stand-in, with its unpaid answers
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	WeatherService service;

	@Before
	public void startService() throws Exception {
		service = new WeatherService(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopService() {
		// These match the defaults set in WeatherService, so a test that changes an answer needs
		// no cleanup of its own.
		WeatherService.checkUserAnswer = "103";
		WeatherService.checkVerificationCodeAnswer = "1";
		service.stop();
	}

	// Runs the main looper until the service call's dialog closes, for ten seconds at most
	static void waitWhile(Dialog dialog) throws InterruptedException {
		// 200 rounds of 50 ms give the limit; idling the main looper each round lets posted work,
		// such as closing the dialog, run. A timeout ends silently, so callers notice it only
		// through their later checks.
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static AlertDialog alert(String title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
		// The title must match exactly, but the message only has to contain the text, so longer
		// messages still pass.
		assertTrue(shadowOf(dialog).getMessage().toString().contains(message));
		return dialog;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started(Activity from, Class<?> activity) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue; if nothing was started it returns
		// null and the next call throws a NullPointerException.
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
