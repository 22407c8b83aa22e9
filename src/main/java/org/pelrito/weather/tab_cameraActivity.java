/*
 * Shows one weather station's camera image in a zoomable view, fetched over SOAP on a background
 * task. onCreate reads the station from the launching intent, then reuses a task retained across a
 * configuration change or starts a new one. The task shows a progress dialog and calls
 * getImageBytesDetails on a worker thread to decode a Base64 image into a bitmap. It then copies
 * the bitmap and result code into the attached activity and calls getResult, which shows an alert
 * or the image. onRetainNonConfigurationInstance detaches the task so the next instance can
 * attach; getStationDetails and getImagesDetails are not called by the task.
 */
package org.pelrito.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class tab_cameraActivity extends Activity{

	ProgressDialog progressDialog;
	/**
	 * These are the two values result takes. getResult tests only for EXCEPTION, so any other
	 * value, including the field's initial 0, leads to showImage.
	 */
	int EXCEPTION=101;
	int SUCCESS=0;
	int result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_camera_layout);
		System.out.println("---tab_cameraActivity.onCreate()");
		Tracker.currentTab=1;
		img_vw=findViewById(R.id.image);
		// Scales the image down to fit the view only when it is larger than the view.
		img_vw.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		
		txtv_st=findViewById(R.id.textView_station_camera);
		txtv_st.setText(getIntent().getStringExtra("station_name"));
		
		Intent in=getIntent();
		System.out.println(String.valueOf(in));
		// Read before any task starts because each SOAP request sends station_code as stationName.
		station_code=getIntent().getStringExtra("station_code");
		
		// Built before the task branch because both onPreExecute and the still-running branch
		// below show this dialog.
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle("Loading");
		progressDialog.setMessage("Please wait..");
		progressDialog.setCanceledOnTouchOutside(false);
		
		System.out.println("b4 geting task");
		// Reuse the background task retained across a configuration change
		task=(TabCameraBckg)getLastNonConfigurationInstance();

		if(task!=null)
		{
			System.out.println("--- task not null");
			task.attach(this);

			// A task still in doInBackground gets its dialog shown again on the new activity. A
			// task that has finished leaves it hidden and shows its result again.
			if(task.getServiceProcessing())
				progressDialog.show();
			else
			{
				bitmap=task.bitmap;
				result=task.fetch_result;
				// Replays the retained result on this new instance, so a rotation after loading
				// redraws the image or the alert.
				getResult();
			}
		}
		else
		{
			System.out.println("--- task is null");
			// The constructor attaches this activity, and execute runs onPreExecute on the UI
			// thread before the fetch. doInBackground ignores the three parameters.
			task=new TabCameraBckg(this);
			task.execute("","",null);
		}

	}
	TextView txtv_date,txtv_st;
	SoapSerializationEnvelope envelope=null;
	String st_nm_get,st_dt_get;
	/**
	 * -1 is the starting value of both zoom bounds below.
	 */
	public static final float ZOOM_INVALID = -1f;
	private float mMaxZoom = ZOOM_INVALID;
	private float mMinZoom = ZOOM_INVALID;
	ImageViewTouch img_vw;
	static int displayTypeCount = 0;
	Matrix imageMatrix;
	Bitmap bitmap;
	JSONObject jsonObject = null;
	SoapObject so,s2;
	SoapObject request;
	
	TabCameraBckg task=null;
	
	String station_code,station_img_url=null;


	/**
	 * A null bitmap ends in the toast. This covers image data that fails to decode, which leaves
	 * result unchanged rather than set to EXCEPTION.
	 */
	public void showImage() {
		System.out.println("---2---");
		if(null != bitmap)
		{
			System.out.println("---3---");
			if(null == imageMatrix)
			{
				System.out.println("---4---");
				imageMatrix = new Matrix();

			}
			System.out.println("---5---");
			img_vw.setImageBitmap(bitmap);
		}
		else
			Toast.makeText(this, "Image cannot be loaded,try again!", Toast.LENGTH_LONG).show();
	}


	/**
	 * Sends a SOAP 1.1 request with the station code and the credentials from resources. The
	 * action is namespace plus "/" plus the method name. Any failure, including bad JSON, sets
	 * result to EXCEPTION.
	 */
	protected void getStationDetails()  {
		HttpTransportSE androidHttpTransport = null;
		try{
			System.out.println("Station name:::::"+station_code);

			request = new SoapObject(getString(R.string.namespace), getString(R.string.getWeatherDatas));
			request.addProperty("stationName",station_code);  
			request.addProperty("userName",getString(R.string.username));  
			request.addProperty("password",getString(R.string.password));  



			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(getString(R.string.url));

			androidHttpTransport.call(getString(R.string.namespace)+"/"+getString(R.string.getWeatherDatas), envelope);
			so = (SoapObject)envelope.bodyIn;
			System.out.println("REPONSE "+so);
			// Strips the response's wrapper text to leave JSON. For example,
			// getWeatherDatasResponse{return={"t":1}; } becomes {"t":1}; } after the first replace
			// and {"t":1} after the second.
			jsonObject = new JSONObject(String.valueOf(so).replace("getWeatherDatasResponse{return=", "").replace("}; }", "}"));
			
			result=SUCCESS;
		}
		catch(Exception e)
		{
			System.out.println("getStationDetails Exception   "+station_code+" "+getString(R.string.username)+" "+getString(R.string.username));
			e.printStackTrace();

			result=EXCEPTION;
		}
		finally
		{
			if(androidHttpTransport != null)
			{
				try
				{
					// Runs in finally so the connection is closed whether the call succeeded or
					// failed; getConnection can throw IOException, which is only printed.
					androidHttpTransport.getConnection().disconnect();
				}
				catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * The response is an image address, which is then downloaded and decoded into bitmap on the
	 * calling thread.
	 */
	private void getImagesDetails() {
		try{
			
			request = new SoapObject(getString(R.string.namespace),getString(R.string.getCameraImages));
			System.out.println("STATION NAME== "+station_code);
			request.addProperty("stationName",station_code);
			request.addProperty("userName",getString(R.string.username));  
			request.addProperty("passWord",getString(R.string.password));
			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(getString(R.string.url));
			
			androidHttpTransport.call(getString(R.string.namespace)+"/"+getString(R.string.getCameraImages), envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			System.out.println("RESPONSE :::"+resultsRequestSOAP);
			if(resultsRequestSOAP != null)
			{
				station_img_url=String.valueOf(resultsRequestSOAP);
				if (!station_img_url.contains("http")){
					station_img_url="http://"+station_img_url;
				}
				
				try {
							URL myFileUrl =null;          
							myFileUrl= new URL(station_img_url); 
							HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();

							bitmap= BitmapFactory.decodeStream(is);

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
			result=EXCEPTION;
		}
	}

	/**
	 * Sends the credential under the key passWord, as getImagesDetails does, while
	 * getStationDetails sends password.
	 */
	private void getImageBytesDetails() {
		try{
			
			request = new SoapObject(getString(R.string.namespace),getString(R.string.getImage));
			System.out.println("STATION NAME== "+station_code);
			request.addProperty("stationName",station_code);
			request.addProperty("userName",getString(R.string.username));  
			request.addProperty("passWord",getString(R.string.password));
			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(getString(R.string.url));
			
			androidHttpTransport.call(getString(R.string.namespace)+"/"+getString(R.string.getImage), envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			System.out.println("RESPONSE :::"+resultsRequestSOAP);
			if(resultsRequestSOAP != null)
			{
				// The image arrives Base64-encoded in the SOAP response
				String s=resultsRequestSOAP.toString();
				try {
					// A decode error is caught here, so it does not set result to EXCEPTION;
					// decodeByteArray gives null for bytes it cannot read.
					byte[] bloc = Base64.decode(s, Base64.DEFAULT);
			    	
					bitmap = BitmapFactory.decodeByteArray(bloc, 0, bloc.length);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
			result=EXCEPTION;
		}
	}

	/**
	 * Detaching drops the old activity's reference and cancels its dialog. The returned task is
	 * what the next onCreate gets from getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if(task!=null)
			task.detach();
		return task;
	}
	
	public void showDialog()
	{
		progressDialog.show();
	}
	
	public void cancelDialog()
	{
		progressDialog.cancel();
	}
	
	/**
	 * Must run on the UI thread, since it builds dialogs. It is called from onPostExecute and from
	 * onCreate for a finished retained task.
	 */
	public void getResult()
	{
		if(result==EXCEPTION)
		{
			AlertDialog.Builder alertDialogBuilder;
			alertDialogBuilder=new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Attention!");
			// set dialog message
			alertDialogBuilder
			.setMessage("Could not find an Internet connection. Please check your settings and try again.")
			.setCancelable(false)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, close
					// current activity
					dialog.cancel();
					// The alert cannot be dismissed any other way, so a failed fetch always closes
					// the activity.
					finish();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
		else
		{
			showImage();
		}	
	}
	
	/**
	 * Static, so the only activity it holds is the field that attach and detach swap.
	 */
	static class TabCameraBckg extends AsyncTask<String, String, Void>
	{
		tab_cameraActivity activity;
		ProgressDialog prog_bar;
		boolean isServiceProcessing=false;
		String result_data;
		// What the fetch gave, handed to the activity attached when it ends
		Bitmap bitmap;
		int fetch_result;
		
		public TabCameraBckg(tab_cameraActivity activity) {
			attach(activity);
		}
		@Override
		protected void onPreExecute() {
			// Set here and cleared in onPostExecute, both on the UI thread. A re-created activity
			// reads it to decide whether to re-show the dialog.
			isServiceProcessing=true;
			activity.showDialog();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// The fetch writes into the activity attached when the work starts. The outcome is
			// copied into the task so it survives that activity being replaced.
			tab_cameraActivity fetching=activity;
			fetching.getImageBytesDetails();
			bitmap=fetching.bitmap;
			fetch_result=fetching.result;
			return null;
		}
		
		 @Override
	        protected void onPostExecute(Void result) {
			 	isServiceProcessing=false;
			 	// Copies into whichever activity is attached now, which may be a re-created
			 	// instance rather than the one that ran the fetch.
			 	activity.bitmap=bitmap;
			 	activity.result=fetch_result;

	            // Runs on the UI thread. The dialog is cancelled before getResult shows either the
	            // alert or the image, on a screen the user has not left.
	            activity.cancelDialog();
	            
	            // Skips the alert or image when the user is already leaving this screen.
	            if(!activity.isFinishing())
	            	activity.getResult();
		 }
		
		void detach()
		{
			// Cancels the old activity's dialog before dropping the reference, so it is not left
			// on a window being destroyed.
			activity.cancelDialog();
			activity=null;
		}
		
		void attach(tab_cameraActivity activity)
		{
			this.activity=activity;
		}
		
		boolean getServiceProcessing()
		{
			return isServiceProcessing;
		}
	}
}
