/*
 * Tests GetCode_from_user. verify builds the activity, types a code, taps go and waits for its
 * progress dialog to close, so each test can then check the alert or the activity started.
 * WeatherService answers "1", a refused code, unless a test sets checkVerificationCodeAnswer;
 * AppTest restores it after each test. The back-key tests check the quit dialog: yes starts
 * Index_Loadingpage, no starts nothing.
 */
package org.pelrito.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import weatherservice.WeatherService;

// The activation code and quitting
public class ActivationCodeTest extends AppTest {

	static GetCode_from_user verify(String code) throws InterruptedException {
		GetCode_from_user activity = Robolectric.buildActivity(GetCode_from_user.class).setup().get();
		activity.edt_getuser.setText(code);
		activity.btn_go.performClick();
		// The alert checks that follow need the progress dialog gone; if it never closes, the wait
		// ends after its limit and the checks fail.
		waitWhile(activity.p_dialog);
		return activity;
	}

	@Test
	public void serviceRefusesTheCode() throws Exception {
		verify("12345");
		AlertDialog sorry = alert("Sorry!", "Incorrect code. Please try again");
		click(sorry, AlertDialog.BUTTON_POSITIVE);
		assertFalse(sorry.isShowing());
	}

	@Test
	public void emptyCodeIsNotSent() throws Exception {
		GetCode_from_user activity = verify("");
		assertEquals("You can't leave this empty.", String.valueOf(activity.edt_getuser.getError()));
		// An empty code is flagged on the field itself, and no alert appears, unlike any answer
		// from the service.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serviceAnswersLeadToTheirScreens() throws Exception {
		WeatherService.checkVerificationCodeAnswer = "0";
		// Answer "0" means the code is accepted and the list of stations opens; "2" below gives
		// the unavailable alert instead.
		started(verify("12345"), StationsListActivity.class);

		WeatherService.checkVerificationCodeAnswer = "2";
		verify("12345");
		alert("Oops..", "Service is temporarily unavailable.");
	}

	@Test
	public void serviceDownSaysNoConnection() throws Exception {
		// With the server stopped the call cannot connect, and the activity reports that as no
		// connection rather than a service error.
		service.stop();
		verify("12345");
		alert("No connection", "Please check your internet settings");
	}

	@Test
	public void backKeyYesQuits() {
		GetCode_from_user activity = Robolectric.buildActivity(GetCode_from_user.class).setup().get();
		activity.onBackPressed();
		click(alert("Exit", "Are you sure you want to quit?"), AlertDialog.BUTTON_POSITIVE);
		Intent exit = started(activity, Index_Loadingpage.class);
		// The quit works by starting Index_Loadingpage, which finishes at once when built from
		// that intent.
		assertTrue(Robolectric.buildActivity(Index_Loadingpage.class, exit).setup().get().isFinishing());
	}

	@Test
	public void backKeyNoStays() {
		GetCode_from_user activity = Robolectric.buildActivity(GetCode_from_user.class).setup().get();
		activity.onBackPressed();
		click(alert("Exit", "Are you sure you want to quit?"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
