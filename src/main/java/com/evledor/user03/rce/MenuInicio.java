/*
 * Main menu that shows the "tar" extra, a banner picked by a SOAP ConsultaImagen call, and buttons
 * that open other screens. onCreate starts an image load and an AsyncCallWS task. The task runs
 * CargarOrigen in the background, which stores the returned image URL and link in im and sitio.
 * When it finishes, LoadImage shows im, and goToSu can open sitio. A GPS listener registered in
 * onCreate and removed in onDestroy keeps lat and lon current, and the bus and points buttons pass
 * them on as "tar" and "pas" extras.
 */
package com.evledor.user03.rce;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MenuInicio extends ActionBarActivity {

	TextView nombre, documento;

	static Location location_A;
	static Location location_B;
	static final int READ_BLOCK_SIZE = 100;
	static MiLocationListener mlistener;
	static LocationManager lm;
	public static String loc;
	/**
	 * Latest fix rounded to five decimals by MiLocationListener; 0.0 until the first GPS update
	 * arrives, and the buttons pass whatever value is current.
	 */
	double lat;
	double lon;
	int alt;
	int error;
	double vel;
	int nsat;
	int msat;
	private static int count = 0;
	/**
	 * Reallocated with count - 1 rows on each CargarOrigen call.
	 */
	private static String[][] dataR;
	Bitmap bitmap;
	ProgressDialog pDialog;
	String TAG = "Response";
	/**
	 * Set from the last ConsultaImagen entry; while sitio is empty goToSu does nothing.
	 */
	private String im = "";
	private String sitio = "";
	private String Tip = "";
	private int Panta = 0;

	ImageView img;

	private static String Valor1 = "";
	private static String Valor2 = "";

	String rdocumento;

	private String NombreUsuario;
	String clave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_inicio);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bar));
		actionBar.setDisplayShowTitleEnabled(false);

		img = (ImageView) findViewById(R.id.img);
        new LoadImage().execute("http://cav.transit.example:89/img_menu1.png");  
      	
        
        // Tablets send type "t" and phones "m"; both ask for screen 1.
        if (getResources().getBoolean(R.bool.isTab)  )
        {
        	Tip = "t";
    		Panta = 1;
        	AsyncCallWS task1 = new AsyncCallWS();
        	task1.execute();
        }
        else
        {
        	Tip = "m";
    		Panta = 1;
        	AsyncCallWS task1 = new AsyncCallWS();
        	task1.execute();
        }
		
		// The launching intent must carry extras; the "tar" value is shown as-is.
		rdocumento = getIntent().getExtras().getString("tar");
		
		nombre = (TextView) findViewById(R.id.textViewNombre);
		nombre.setText(rdocumento);

		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		mlistener = new MiLocationListener();
		// Zero minimum time and distance ask for every GPS update; onDestroy removes the listener.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlistener);

		findViewById(R.id.btnbuses).setOnClickListener(

		new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MenuInicio.this, monitoreo_bus.class);
				// Coordinates are sent as text, latitude under "tar" and longitude under "pas".
				i.putExtra("tar", "" + lat);
				i.putExtra("pas", "" + lon);
				startActivity(i);

			}
		});

		findViewById(R.id.imageButton16).setOnClickListener(

		new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MenuInicio.this, Puntos.class);
				i.putExtra("tar", "" + lat);
				i.putExtra("pas", "" + lon);
				startActivity(i);
			}
		});

		findViewById(R.id.btnpuntos).setOnClickListener(

		new View.OnClickListener() {
			public void onClick(View v) {
				Intent trj = new Intent(MenuInicio.this, LoginRegistrados.class);
				startActivity(trj);
			}
		});

		findViewById(R.id.imageButton14).setOnClickListener(

		new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MenuInicio.this, Noticias.class));
				
			}
		});

		findViewById(R.id.btntarjetas).setOnClickListener(

		new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MenuInicio.this, mapsPuntos.class));

			}
		});

		findViewById(R.id.imageButton).setOnClickListener(

				new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(MenuInicio.this, Email_Activity.class));

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lm.removeUpdates(mlistener);
	}

	/**
	 * Takes a View so it can serve as a click handler; opens sitio in the browser once
	 * CargarOrigen has filled it.
	 */
	public void goToSu(View view) {
		if (!sitio.equals("")) {
			goToUrl(sitio);
		}
	}

	private void goToUrl(String url) {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	
	public class AsyncCallWS extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The non-cancelable dialog stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(MenuInicio.this);
			pDialog.setMessage("Procesando");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				Log.i(TAG, "doInBackground");
				// Errors inside CargarOrigen are logged there, so the task returns "FINISHED" in
				// every case.
				CargarOrigen(Tip, Panta);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return "FINISHED";
		}

		@Override
		protected void onPostExecute(String s) {
			// If the call set no URL, im is still empty; the URL then fails inside LoadImage,
			// where the exception is caught.
			new LoadImage().execute(im);
			pDialog.dismiss();
		}
	}
	
	
	
	public void CargarOrigen(String Tipo, Integer Pantalla) {

		String SOAP_ACTION = "http://WebServicesEvledor.org/ConsultaImagen";
		String METHOD_NAME = "ConsultaImagen";

		try {
			final String NAMESPACE = "http://WebServicesEvledor.org/";
			final String URL = "http://cav.transit.example:83/AppEvledor.asmx";

			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			Request.addProperty("Tipo", Tipo.trim());				
			Request.addProperty("Pantalla",  Pantalla);
			
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(Request);

			// Llamada al webservice
			HttpTransportSE transport = new HttpTransportSE(URL);
			transport.call(SOAP_ACTION, soapEnvelope);

			SoapObject result = (SoapObject) soapEnvelope.bodyIn;
			// Splitting the body text on "Imagen" gives one more piece than there are occurrences:
			// with 2 occurrences there are 3 pieces and the loop runs i = 0, 1. This relies on
			// each entry's text containing "Imagen" once.
			count = soapEnvelope.bodyIn.toString().split("Imagen").length;
			// Property 0 of the body holds the entry list; in each entry, property 0 is the image
			// URL and property 1 the link.
			SoapObject nameResult = (SoapObject) result.getProperty(0);
			dataR = new String[count - 1][2];

			// Indexado SoapObject
			for (int i = 0; i < count - 1; i++) {
				SoapObject test = (SoapObject) nameResult.getProperty(i);
				SoapPrimitive cred1 = (SoapPrimitive) test.getProperty(0);
				SoapPrimitive cred2 = (SoapPrimitive) test.getProperty(1);
				
				

				// Each pass overwrites im and sitio, so the last entry wins.
				im = cred1.toString().trim();
				sitio = cred2.toString().trim();
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}

		} 
		catch (Exception ex) {
			Log.e(TAG, "Error: " + ex.getMessage());
		}

	}
	
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		@Override    
		protected void onPreExecute() {        
		super.onPreExecute(); 
		}  
		@Override    
		protected Bitmap doInBackground(String... args) {       
		try {            
			InputStream in = (InputStream)new URL(args[0]).getContent();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			} catch (Exception e) {            
				e.printStackTrace();      
		}
		return bitmap;        
		}    
		@Override  
		protected void onPostExecute(Bitmap image) {        
			if(image != null){            
				img.setImageBitmap(image); 
			}
		}
	  }

	
	public class MiLocationListener implements LocationListener {
		@Override
		public synchronized void onLocationChanged(Location location) {
			// Rounds to at most five decimals; replacing "," with "." handles locales with a
			// decimal comma so parseDouble accepts the text. Example: 4.123456789 → "4.12346" →
			// 4.12346.
			DecimalFormat f = new DecimalFormat("###.#####");

			lat = Double.parseDouble(f.format(location.getLatitude()).replace(
					",", "."));

			lon = Double.parseDouble(f.format(location.getLongitude()).replace(
					",", "."));
			
			alt = (int) location.getAltitude();

			error = (int) (location.getAccuracy());

			// m/s to km/h
			double vel_mt = location.getSpeed();
			// Example: 10 m/s × 3600 / 1000 = 36 km/h.
			vel = vel_mt * 60.0 * 60.0 / 1000.0;

			// Static text of the latest fix, rebuilt on every update.
			loc = "Lat: " + lat + ", Lon: " + lon;
			
			
		}

		@Override
		public synchronized void onProviderDisabled(String provider) {
		}

		@Override
		public synchronized void onProviderEnabled(String provider) {

		}

		@Override
		public synchronized void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
	}
	
	
}
