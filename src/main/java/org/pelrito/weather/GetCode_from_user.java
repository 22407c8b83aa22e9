/*
 * Lets a user submit a verification code to a SOAP service and routes them by the reply. onCreate
 * wires the verify button. On each click, if the network snapshot taken in onCreate is connected
 * and the field is not empty, it starts a fresh CheckVerificationCode task. The task shows the
 * shared progress dialog, calls the service on a worker thread and stores the outcome as a string
 * in res_data. Back on the UI thread it closes the dialog and either opens StationsListActivity or
 * shows an alert. The back key asks for confirmation and exits through Index_Loadingpage.
 */
package org.pelrito.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;

import java.net.ConnectException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetCode_from_user extends Activity {

	EditText edt_getuser;
	/**
	 * res_data carries the reply from the worker thread to onPostExecute; each run of CallService
	 * that reaches its try block overwrites it, so a value from an earlier click is not reused.
	 */
	String str_macid = "", res_data = "", response;
	Button btn_go;
	ConnectivityManager cm;
	NetworkInfo netInfo;

	// Service call.........
	String str_username = "demo_user", str_password = "0IxqaJqLb/tZAyNWkxopWe==";

	ProgressDialog p_dialog;

	/**
	 * Local codes are written to res_data when the call fails and are compared as strings in
	 * onPostExecute, so they must not collide with the codes the service returns (0 to 3 and 999
	 * are handled there).
	 */
	int CONNECTIONEXCEPTION = 200;
	int EXCEPTION = 201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_from_user_layout);

		// The dialog is built once and reused by every task; it can be cancelled with the back
		// key, which hides it without stopping the running task.
		p_dialog = new ProgressDialog(this);
		p_dialog.setCancelable(true);
		p_dialog.setTitle("Loading..");
		p_dialog.setMessage("Please wait");
		p_dialog.setCanceledOnTouchOutside(false);

		edt_getuser = findViewById(R.id.edt_usercode);
		btn_go = findViewById(R.id.btn_verify);

		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Connectivity is read only once, here; the click handler tests this stored NetworkInfo
		// rather than querying again.
		netInfo = cm.getActiveNetworkInfo();

		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fades the button from opaque to transparent over 200 ms as click feedback; it
				// does not delay the request.
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(200);
				anim.setInterpolator(new LinearInterpolator());
				btn_go.startAnimation(anim);

				if (netInfo != null && netInfo.isConnected()) {
					// Only the exact empty string is rejected; input made only of whitespace is
					// sent as is.
					if (edt_getuser.getText().toString().equals("")) {
						edt_getuser.setError("You can't leave this empty.");

					} else {
						// http call
						CheckVerificationCode get_usercode_from_ser = new CheckVerificationCode();
						// A new task is created for each click because an AsyncTask instance can
						// be executed only once.
						get_usercode_from_ser.execute();
					}

				} else {
					Tracker.showAlert(GetCode_from_user.this, "Attention!",
							"Could not connect to Internet."
									+ "Please check your connection settings and try again.");

				}
			}
		});

	}

	@Override
	public void onBackPressed() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Exit");

		alertDialogBuilder
				.setMessage("Are you sure you want to quit?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With FLAG_ACTIVITY_CLEAR_TOP, if Index_Loadingpage is already in
								// the task, the activities above it (this one included) are
								// closed; when it is launched in the standard mode it is
								// recreated, its onCreate sees EXIT=true and it finishes.
								Intent i = new Intent(GetCode_from_user.this,
										Index_Loadingpage.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("EXIT", true);
								startActivity(i);

							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	// async class to call service function
	public class CheckVerificationCode extends AsyncTask<Void, Void, Void> {
		boolean isServiceProcessing = false;

		@Override
		protected void onPreExecute() {
			// The numbered trace prints --1-- to --4-- mark the order onPreExecute,
			// doInBackground, CallService on standard output.
			System.out.println("Trace Service line by line\t --1--");
			show_Progressbar();
			System.out.println("Trace Service line by line\t --2--");
		}

		private void show_Progressbar() {

			p_dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			isServiceProcessing = true;
			System.out.println("Trace Service line by line\t --3--");
			CallService();
			return null;
		}

		private void CallService() {
			System.out.println("Trace Service line by line\t --4--");

			// ANDROID_ID is read on the worker thread, kept in str_macid and sent as the macid
			// parameter.
			str_macid = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);

			System.out
					.println(">>--  macID from GetCode_from_user class   :  "
							+ str_macid);

			// Sets a process-wide system property that turns off HTTP keep-alive, so every later
			// connection in the process opens fresh, not just this call.
			System.setProperty("http.keepAlive", "false");

			// Timeout in milliseconds, handed to HttpTransportSE.
			int TimeOut = 15000;

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);

			envelope.dotNet = false;

			String METHOD = getString(R.string.checkVerificationCode);
			String NAMESPACE = getString(R.string.namespace);
			// The SOAP action is the namespace, a slash, then the method name; for example,
			// namespace N and method M give N/M.
			String SOAP_ACTION = NAMESPACE + "/" + METHOD;
			String URL = getString(R.string.url);
			System.out.println("{Url :" + URL);

			SoapObject request = new SoapObject(NAMESPACE, METHOD);

			request.addProperty("userName", str_username);
			request.addProperty("password", str_password);
			// The text is read from the EditText when the task runs, on the worker thread, so it
			// is whatever the field holds at that moment.
			request.addProperty("verification_code", edt_getuser.getText()
					.toString());
			// The key is lower-case macid here, while the checkUser request in Index_Loadingpage
			// sends macId; each must match its own service method's parameter name.
			request.addProperty("macid", str_macid);

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
					TimeOut);

			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				// A reply that is not a SoapPrimitive throws ClassCastException, which falls to
				// the generic catch and yields 201; a null reply becomes the string "null" through
				// String.valueOf.
				SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
				res_data = String.valueOf(result);
				System.out
						.println(">>--  RESPONSE  of CheckVerificationCode  :  "
								+ res_data);
			} catch (ConnectException ex) {
				// Only a ConnectException maps to 200; timeouts, unknown hosts and every other
				// failure map to 201 through the catch below.
				res_data = String.valueOf(CONNECTIONEXCEPTION);
				ex.printStackTrace();
			} catch (Exception e) {
				res_data = String.valueOf(EXCEPTION);
				e.printStackTrace();
			}

		}

		// "0" means the code was accepted; 200 and above are local error codes
		@Override
		protected void onPostExecute(Void result) {
			isServiceProcessing = true;
			// Runs before any alert so the two dialogs do not overlap; if the back key already
			// dismissed the dialog, cancelling it again changes nothing.
			Cancel_Progressbar();

			// Codes 1 and 3 give the same alert. A value that matches no branch, such as "null" or
			// an unexpected code, closes the dialog and shows nothing.
			if (res_data.toString().equals("1")) {
				Tracker.showAlert(GetCode_from_user.this,"Sorry!", "\nIncorrect code. Please try again");

			} else if (res_data.toString().equals("2")) {

				Tracker.showAlert(GetCode_from_user.this,"Oops..", "Service is temporarily unavailable.Please try again later");

			} else if (res_data.toString().equals("3")) {
				Tracker.showAlert(GetCode_from_user.this,"Sorry!", "\nIncorrect code. Please try again");

			} else if (res_data.toString().equals("0")) {

				// On success the station list opens on top, and this screen stays beneath it in
				// the back stack.
				Intent i = new Intent(GetCode_from_user.this,
						StationsListActivity.class);
				startActivity(i);

			} else if (res_data.toString().equals("999")) {
				Tracker.showAlert(GetCode_from_user.this,"Unauthorized access!",
						" Please exit and reinstall the application");

			} else if (res_data.equals(String.valueOf(CONNECTIONEXCEPTION))) {
				Tracker.showAlert(GetCode_from_user.this,"No connection","\nPlease check your internet settings and try again.");

			} else if (res_data.equals(String.valueOf(EXCEPTION))) {
				Tracker.showAlert(GetCode_from_user.this, " Attention",
						"\nService is temporarily unavailble.Please try agian later");

			}

		}

		private void Cancel_Progressbar() {
			p_dialog.cancel();
		}

	}

}
