/*
 * Tests the subscription check that Index_Loadingpage runs at start: start builds the activity and
 * waits for its progress dialog, then each test checks the alert shown and where its OK leads.
 * WeatherService's checkUser answer chooses the path: "103", the default, and "102" lead to
 * GetCode_from_user, "101" and "0" lead to StationsListActivity, and "999" gives an unauthorized
 * alert. A stopped server, no active network or an EXIT extra make the activity finish.
 */
package org.pelrito.weather;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import weatherservice.WeatherService;

// The subscription check at start
public class StartupCheckTest extends AppTest {

	static Index_Loadingpage start() throws InterruptedException {
		Index_Loadingpage activity = Robolectric.buildActivity(Index_Loadingpage.class).setup().get();
		waitWhile(activity.progressDialog);
		return activity;
	}

	@Test
	public void expiredTrialOpensActivationCode() throws Exception {
		Index_Loadingpage activity = start();
		click(alert("", "Your free trial has expired."), AlertDialog.BUTTON_POSITIVE);
		started(activity, GetCode_from_user.class);
	}

	@Test
	public void serviceAnswersLeadToTheirScreens() throws Exception {
		WeatherService.checkUserAnswer = "101";
		Index_Loadingpage activity = start();
		// "101" shows a welcome alert before the list opens, whereas "0" below opens the list with
		// no alert to click.
		click(alert("", "Welcome to the PNG Weather Network."), AlertDialog.BUTTON_POSITIVE);
		started(activity, StationsListActivity.class);

		WeatherService.checkUserAnswer = "0";
		started(start(), StationsListActivity.class);

		WeatherService.checkUserAnswer = "102";
		activity = start();
		click(alert(" Attention", "Your subscription has expired."), AlertDialog.BUTTON_POSITIVE);
		started(activity, GetCode_from_user.class);

		// "999" is also what the service answers to a wrong user name or password.
		WeatherService.checkUserAnswer = "999";
		start();
		alert("Unauthorized access", "reinstall the application");
	}

	@Test
	public void serviceDownFinishes() throws Exception {
		service.stop();
		Index_Loadingpage activity = start();
		click(alert(" Attention", "Service is temporarily unavailable."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkFinishes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity shows its no-connection alert, and OK on that alert
		// finishes it.
		shadowOf(cm).setActiveNetworkInfo(null);
		Index_Loadingpage activity = start();
		click(alert("No connection", "Please check your internet settings"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitFinishesAtOnce() {
		Intent exit = new Intent(RuntimeEnvironment.getApplication(), Index_Loadingpage.class).putExtra("EXIT", true);
		// With the EXIT extra the activity finishes during setup, and no alert of any kind is
		// shown.
		assertTrue(Robolectric.buildActivity(Index_Loadingpage.class, exit).setup().get().isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
