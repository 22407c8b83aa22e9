package org.pelrito.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/*
 * The start, no test: runs the launcher activity Index_Loadingpage under Robolectric against the
 * weather-service stand-in, and prints each dialog that it shows and each activity that it starts.
 * README: mvn test -Dtest=Start
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Index_Loadingpage activity = Robolectric.buildActivity(Index_Loadingpage.class).setup().get();
		waitWhile(activity.progressDialog);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog)
				System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": "
						+ shadowOf((AlertDialog) dialog).getMessage());
		}
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;)
			System.out.println("[activity] " + started.getComponent().getClassName());
	}
}
