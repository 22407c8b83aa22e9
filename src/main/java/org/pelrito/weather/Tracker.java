/*
 * Shares one static tab index between activities and shows a titled alert on the given activity
 * whose only button, OK, cancels the dialog and nothing else.
 */
package org.pelrito.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Tracker {

	// The tab on screen; tab_cameraActivity sets it
	public static int currentTab;

	public static void showAlert(Activity activity, String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.create().show();
	}
}
