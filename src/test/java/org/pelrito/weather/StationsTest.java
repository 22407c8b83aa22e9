/*
 * Tests the station list, tab_cameraActivity and InformationsActivity. camera builds the camera
 * screen with the same two extras the list's item click sends, and the activity fetches the
 * station's image from WeatherService in an AsyncTask. Two tests replace the AsyncTask executor
 * with a list, so the fetch waits until the test runs it. That lets them run it after the activity
 * is destroyed, or just before it is recreated.
 */
package org.pelrito.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// The station list, a station's camera and the information screen
public class StationsTest extends AppTest {

	/**
	 * setup takes the activity through create, start and resume, so its image fetch has already
	 * been handed to the executor when this returns.
	 */
	static ActivityController<tab_cameraActivity> camera(String name, String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), tab_cameraActivity.class)
				.putExtra("station_name", name).putExtra("station_code", code);
		return Robolectric.buildActivity(tab_cameraActivity.class, intent).setup();
	}

	static void assertShowsImage(tab_cameraActivity activity) {
		// Once a load succeeds img_vw holds a FastBitmapDrawable; any other drawable makes this
		// cast throw.
		Bitmap image = ((FastBitmapDrawable) activity.img_vw.getDrawable()).getBitmap();
		// The stand-in's Port Moresby placeholder: solid blue
		assertEquals(0xff1e88e5, image.getPixel(0, 0));
		// A failed load is reported by a toast, so no toast shows that the image came through
		// rather than an error path.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void tapOpensTheStationsCamera() {
		StationsListActivity list = Robolectric.buildActivity(StationsListActivity.class).setup().get();
		// Row 1 is the second entry of both arrays, so the extras must be the second name and the
		// second code, Lae and LAE.
		shadowOf(list.lst_stations).performItemClick(1);
		Intent camera = started(list, tab_cameraActivity.class);
		assertEquals("Lae", camera.getStringExtra("station_name"));
		assertEquals("LAE", camera.getStringExtra("station_code"));
	}

	@Test
	public void cameraShowsTheStationsImage() throws Exception {
		ActivityController<tab_cameraActivity> controller = camera("Port Moresby", "POM");
		tab_cameraActivity activity = controller.get();
		waitWhile(activity.progressDialog);
		assertEquals("Port Moresby", activity.txtv_st.getText().toString());
		assertShowsImage(activity);
		// A turn after the load shows the image again
		assertShowsImage(controller.recreate().get());
	}

	@Test
	public void stationWithoutImageToasts() throws Exception {
		tab_cameraActivity activity = camera("Nowhere", "XYZ").get();
		waitWhile(activity.progressDialog);
		// For a station without an image file the service answers an empty string, and the
		// activity reports that with this toast rather than an alert.
		assertEquals("Image cannot be loaded,try again!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceDownAlertFinishes() throws Exception {
		service.stop();
		tab_cameraActivity activity = camera("Port Moresby", "POM").get();
		waitWhile(activity.progressDialog);
		// A failed fetch shows an alert whose OK finishes the activity.
		click(alert("Attention!", "Could not find an Internet connection."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failureAfterBackingOutShowsNoAlert() throws Exception {
		service.stop();
		List<Runnable> fetches = new ArrayList<>();
		// Each AsyncTask is now only queued, not run, so the test chooses when the fetch happens.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		ActivityController<tab_cameraActivity> controller = camera("Port Moresby", "POM");
		// The user backs out before the fetch fails
		controller.get().finish();
		// The activity is destroyed while its fetch is still queued.
		controller.pause().stop().destroy();
		// The only queued task is the image fetch started in setup; it fails here because the
		// server is stopped.
		fetches.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// An alert may still be built for the failure, but it must not be showing on the destroyed
		// activity.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void turnDuringLoadShowsImageOnNewActivity() throws Exception {
		List<Runnable> fetches = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		ActivityController<tab_cameraActivity> controller = camera("Port Moresby", "POM");
		// The fetch runs for the first activity; the screen turns before its result is handed on
		fetches.get(0).run();
		// recreate destroys the first activity while that fetch's result is still waiting on the
		// main looper; the new activity must still end up showing the image.
		tab_cameraActivity turned = controller.recreate().get();
		waitWhile(turned.progressDialog);
		assertShowsImage(turned);
	}

	@Test
	public void informationOpensFromListAndClosesByItsButtonOnly() {
		StationsListActivity list = Robolectric.buildActivity(StationsListActivity.class).setup().get();
		list.btn_info.performClick();
		Intent info = started(list, InformationsActivity.class);
		InformationsActivity activity = Robolectric.buildActivity(InformationsActivity.class, info).setup().get();
		// The back key leaves this screen open; only btn_back_ finishes it.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.btn_back_.performClick();
		assertTrue(activity.isFinishing());
	}
}
