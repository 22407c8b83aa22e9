/*
 * Checks at launch whether this device may use the app and routes accordingly. onCreate first
 * honours an EXIT extra by finishing at once. Otherwise, with a connected network it runs the
 * single checkUser task held in chk_usr; without one it shows an alert that finishes the activity.
 * checkUser calls the checkUser SOAP method on a worker thread with the device's ANDROID_ID and
 * stores the reply, or a local error code, in res_data. On the UI thread it then dismisses the
 * non-cancelable progress dialog and opens StationsListActivity or shows the matching alert, which
 * can lead to GetCode_from_user or finish this activity.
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

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Index_Loadingpage extends Activity {

	/**
	 * The dialog is created in onCreate only on the non-exit path; checkUser shows and cancels it,
	 * so the task must not run before onCreate builds it.
	 */
	ProgressDialog progressDialog;
	String str_macid = "", res_data = "";
	
	String str_username = "demo_user", str_password = "0IxqaJqLb/tZAyNWkxopWe==";
	
	/**
	 * A single task instance per activity, executed only in onCreate; because an AsyncTask runs
	 * only once, a second check needs a new task object.
	 */
	checkUser chk_usr = new checkUser();
	
	/**
	 * These local failure codes sit apart from the service's 0, 101 to 103 and 999. Here 200 means
	 * a socket timeout, while GetCode_from_user uses 200 for a refused connection, so the two sets
	 * are not interchangeable.
	 */
	int SOCKET_TIMEOUTEXCEPTION = 200;
	int EXCEPTION = 201;
	int CONNECTIONEXCEPTION = 202;
	int UNKNOWNHOSTEXCEPTION = 203;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index_loadingpage);
		
		System.out.println("===Index_Loadingpage.onCreate()");

		// GetCode_from_user's exit path relaunches this activity with EXIT=true; finishing here
		// closes it without running the check or showing any dialog.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();

		} else {

			
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("Please wait");
				progressDialog
						.setMessage("Verifiying your authentication.");
				// The dialog cannot be cancelled by the back key or an outside touch, so the user
				// waits until onPostExecute cancels it.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				// A null result means no active network; both null and a network that is not
				// connected lead to the finishing alert.
				NetworkInfo netInfo = cm.getActiveNetworkInfo();

				if (getIntent().getBooleanExtra("EXIT", false)) {
					finish();
				}

				if (netInfo != null && netInfo.isConnected()) {

					chk_usr.execute();

				} else {

					Show_Finish_Alert();
				}

				
			}
		}

	/**
	 * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
	 * way to close it.
	 */
	private void Show_Finish_Alert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				Index_Loadingpage.this);
		alertDialogBuilder.setTitle("No connection");
		alertDialogBuilder
				.setMessage("Please check your internet settings and try again.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						finish();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	@Override
	public void onBackPressed() {

		// Keeps the default back behaviour, which finishes this activity, unlike the confirmation
		// prompt in GetCode_from_user.
		super.onBackPressed();
	}

	public class checkUser extends AsyncTask<Void, Void, Void> {

		boolean isServiceProcessing = false;

		@Override
		protected void onPreExecute() {
			Show_progDialog();

		};

		private void Show_progDialog() {
			System.out.println("===Index_Loadingpage.checkUser.Show_progDialog()");
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			isServiceProcessing = true;
			CallService();
			return null;
		}

		private void CallService() {

			// ANDROID_ID is stored in the str_macid field and sent as macId.
			str_macid = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID); // to retrieve the device id.

			System.out
					.println(">>--  macID  from Index page  :  " + str_macid);

			// Sets a process-wide property that turns off HTTP keep-alive for every later
			// connection in the process, not only this call.
			System.setProperty("http.keepAlive", "false");

			// A timeout of 15000 ms for the transport.
			int TimeOut = 15000;

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);

			envelope.dotNet = false;

			String URL = getString(R.string.url);
			String METHOD = getString(R.string.checkUser);
			String NAMESPACE = getString(R.string.namespace);
			// The SOAP action is the namespace, a slash, then the method name; for example, N and
			// M give N/M.
			String SOAP_ACTION = NAMESPACE + "/" + METHOD;
			System.out.println("{Url :" + URL);

			SoapObject request = new SoapObject(NAMESPACE, METHOD);

			request.addProperty("userName", str_username);
			request.addProperty("password", str_password);
			// The key is spelled macId; the verification request sends macid, and each must match
			// its own service method's parameter name.
			request.addProperty("macId", str_macid);

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
					TimeOut);

			try {

				androidHttpTransport.call(SOAP_ACTION, envelope);
				// A reply that is not a SoapPrimitive throws ClassCastException and ends up as 201
				// in the last catch; a null reply becomes "null", which matches no branch in
				// onPostExecute.
				SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

				res_data = String.valueOf(result);

				System.out
						.println(">>--   RESPONSE  of checkUser  :  "
								+ res_data);
				
			} catch (SocketTimeoutException ste) {
				// The specific network exceptions are caught before Exception so each gets its own
				// code; for example, a DNS failure gives 203 and a refused connection gives 202.
				res_data = String.valueOf(SOCKET_TIMEOUTEXCEPTION);
				ste.printStackTrace();
			} catch (UnknownHostException uhe) {
				res_data = String.valueOf(UNKNOWNHOSTEXCEPTION);
				uhe.printStackTrace();

			} catch (ConnectException ce) {
				res_data = String.valueOf(CONNECTIONEXCEPTION);
				ce.printStackTrace();

			} catch (Exception e) {
				res_data = String.valueOf(EXCEPTION);
				e.printStackTrace();
			}

		}

		// Codes below 200 come from the service; 200 and above are local error codes
		@Override
		protected void onPostExecute(Void result) {
			isServiceProcessing = true;
			Cancel_progDialog();

			// 101 shows the free-trial welcome, 102 and 103 send the user to enter a code, and 0
			// opens the station list directly. A value matching no branch leaves the screen with
			// neither a dialog nor any navigation.
			if (res_data.toString().equals("101")) {

				Show_Alert_inadvance();

			} else if (res_data.toString().equals("102")) {

				Show_expire_alert();

			} else if (res_data.toString().equals("103")) {

				Show_1week_freesub_expired_alert();

			} else if (res_data.toString().equals("0")) {

				// Success opens the station list without finishing this activity, so it stays
				// beneath in the back stack.
				Intent i = new Intent(Index_Loadingpage.this,
						StationsListActivity.class);
				startActivity(i);

			} else if (res_data.toString().equals("999")) {
				Tracker.showAlert(Index_Loadingpage.this,"Unauthorized access",
						" Please exit and reinstall the application");

			}

			else if (res_data.equals(String.valueOf(SOCKET_TIMEOUTEXCEPTION))) {
				// Socket timeout, unknown host, refused connection and other errors each have
				// their own method, but all four show an Attention alert whose OK button finishes
				// the activity.
				show_socket_alert();

			} else if (res_data.equals(String.valueOf(UNKNOWNHOSTEXCEPTION))) {
				show_unknown_alert();

			} else if (res_data.equals(String.valueOf(CONNECTIONEXCEPTION))) {
				show_connection_alert();

			} else if (res_data.equals(String.valueOf(EXCEPTION))) {

				Show_exception_alert();
			}
		}

		/**
		 * The alert cannot be dismissed by the back key; OK finishes this activity.
		 */
		private void show_connection_alert() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Index_Loadingpage.this);
			alertDialogBuilder
					.setTitle(" Attention")
					.setMessage(
							"\nService is temporarily unavailable.Please try again later")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									finish();

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}

		private void show_unknown_alert() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Index_Loadingpage.this);
			alertDialogBuilder
					.setTitle(" Attention")
					.setMessage(
							"\nService is temporarily unavailable.Please try again later")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									finish();

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}

		private void Show_exception_alert() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Index_Loadingpage.this);
			alertDialogBuilder
					.setTitle(" Attention")
					.setMessage(
							"\nService is temporaily unavailable.Please try again later")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									finish();

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}


		private void show_socket_alert() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Index_Loadingpage.this);
			alertDialogBuilder
					.setTitle(" Attention")
					.setMessage(
							"\nService is temporarily unavailable.Please try again later")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									finish();

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}
		
		/**
		 * Its only button continues to the station list, with this activity left underneath; the
		 * back key cannot dismiss the dialog.
		 */
		private void Show_Alert_inadvance() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Index_Loadingpage.this);
			alertDialogBuilder.setTitle("");
			alertDialogBuilder
					.setMessage(
													"Welcome to the PNG Weather Network.\n"
													+"You have a free one week subscription to real time weather information across PNG.")
					.setCancelable(false)
					.setPositiveButton("Free Trial",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									Intent i = new Intent(
											Index_Loadingpage.this,
											StationsListActivity.class);
									startActivity(i);

								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}

		/**
		 * OK opens the code entry screen with FLAG_ACTIVITY_CLEAR_TOP; if GetCode_from_user is
		 * already in the task, the activities above it are cleared.
		 */
		private void Show_1week_freesub_expired_alert() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Index_Loadingpage.this);
			alertDialogBuilder.setTitle("");
			alertDialogBuilder
					.setMessage(
							"Your free trial has expired.\n\n"
									+"Please get your activation code by dialling *764*99#  from your Digicel handset and activate your APP.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									Intent i = new Intent(
											Index_Loadingpage.this,
											GetCode_from_user.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}

		/**
		 * Takes the same route as the expired-trial alert and differs only in its title and
		 * message.
		 */
		private void Show_expire_alert() {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Index_Loadingpage.this);
			alertDialogBuilder.setTitle(" Attention");
			alertDialogBuilder
					.setMessage(
							"Your subscription has expired.\n"
									+"Please subscribe to a new plan. Dial *764*99#  from your Digicel handset to get a new plan.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									Intent i = new Intent(
											Index_Loadingpage.this,
											GetCode_from_user.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		}

		/**
		 * Called on the UI thread from onPostExecute, before any outcome dialog is shown.
		 */
		private void Cancel_progDialog() {
			progressDialog.cancel();
		}

	}
	
}
