/*
 * Lists the uses recorded for one card number, fetched from a SOAP service. onCreate reads the
 * tarj extra, starts SimpleTask and a three-second timer, and wires three buttons that open web
 * pages. SimpleTask shows a blocking progress dialog and stores each returned row in the static
 * dataR table. It then dismisses the dialog and calls dataTarjeta, which builds a new adapter from
 * dataR and attaches it to the list. The timer also calls dataTarjeta, so the list is built by
 * whichever finishes first and rebuilt by the other.
 */
package com.evledor.user03.rce;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Usos extends ActionBarActivity 
{
	String SOAP_ACTION = "http://WebServicesEvledor.org/UsosTarjeta";
    String METHOD_NAME = "UsosTarjeta";
    String NAMESPACE = "http://WebServicesEvledor.org/";
    String URL = "http://cav.transit.example:83/AppEvledor.asmx";
    
    private static String txttarjeta;
    /**
     * Pieces the response text splits into; the parse and dataTarjeta both handle count-1 rows, so
     * it must stay in step with dataR.
     */
    private static int count = 0;
    
    Bitmap bitmap;
	ImageView img;
	public static CountDownTimer timer;
	private static boolean pass;
	/**
	 * Rows of the last response, four text columns each; static, so shared by every instance.
	 */
	private static String[][] dataR;
	private ProgressDialog pDialog;
	
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usos);
        img = (ImageView)findViewById(R.id.imageView11);
		new LoadImage().execute("http://media.example/files/img//logo.png");
		
        Bundle bundle = getIntent().getExtras();
		// getExtras must return a bundle or this throws; the card number is sent as the Tarjeta
		// parameter.
		txttarjeta = bundle.getString("tarj");
        
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
		actionBar.setDisplayShowTitleEnabled(false);
        
		SimpleTask task2 = new SimpleTask();
		task2.execute((Void[])null);
		// The timer and the task run at the same time; if the timer ends first, dataTarjeta reads
		// whatever count and dataR hold at that moment.
		ponerEnMarcha();
		
		findViewById(R.id.btnfacebook)
		.setOnClickListener(
		new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//Abrir la imagen del menu
				Uri uri = Uri.parse("http://cav.transit.example:89/img_menu2.png");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btntweter)
		.setOnClickListener(
		new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//Ir a la Pagina de twitter
				Uri uri = Uri.parse("http://m.twitter.com/transporte_ejemplo");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btnyoutube)
		.setOnClickListener(
		new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//Ir a la Pagina de facebook
				Uri uri = Uri.parse("https://www.facebook.com/pages/Empresa-de-Transporte/100000000000000?fref=ts");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
        
    }
	public void dataTarjeta()
	{
		try 
    	{
			// Construct the data source
            ArrayList<User> arrayOfUsers = new ArrayList<User>();
            // Create the adapter to convert the array to views
            UsersAdapter adapter = new UsersAdapter(this, arrayOfUsers);
	    	// Runs count-1 times; with count at 0 or 1 the list is left empty, for example after a
	    	// transport failure sets count to 0.
	    	for (int i= 0 ; i < (count-1) ; i++)
	    	{
	    		// Keeps the first ten characters of the date text; a shorter value throws, the
	    		// catch prints it and no adapter is attached on this call.
	    		String fecha = dataR[i][1].substring(0, 10);
	    		User newUser = new User(dataR[i][0],fecha,dataR[i][2],dataR[i][3]);
	    		adapter.add(newUser);
	    	}
	    	// Attach the adapter to a ListView
	    	ListView listView = (ListView) findViewById(R.id.lvpersonal);
	    	// Each call replaces the list's adapter, so a second call shows only the rows present
	    	// then, with no duplicates.
	    	listView.setAdapter(adapter);
    	}
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/******************************* Timer *****************************************/
	public void ponerEnMarcha() 
	{
	    // three second countdown, then the list is filled
	    timer = new CountDownTimer(3000, 1000)
	    {
	        public void onTick(long millisUntilFinished) 
	        {
	            System.out.println("Timer Main:" + millisUntilFinished / 1000);
	        }
	 
	        public void onFinish() 
	        {      
	        	// Runs on the main thread three seconds after onCreate, whatever the task's
	        	// progress.
	        	dataTarjeta();
	        }
	    };
	 
	    // start the timer
	    timer.start();    
	}
    /**************************************************************/
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				// Blocking download on the background thread; on failure the bitmap field is
				// returned, which may be null.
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
	
	private class SimpleTask extends AsyncTask<Void, Integer, Void>
	{
		String error;

		@Override
		protected void onPreExecute() 
		{
			  pDialog = new ProgressDialog(Usos.this);
		        pDialog.setMessage("Procesando");
		        pDialog.setIndeterminate(true);
		        // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
		        pDialog.setCancelable(false);
		        pDialog.show();
		 }
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
	            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	            envelope.dotNet = true;
	            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
	            
	            request.addProperty("Tarjeta", txttarjeta);
	            
	            envelope.setOutputSoapObject(request);
	            envelope.implicitTypes = true;
	            envelope.setAddAdornments(false);
	            HttpTransportSE transport = new HttpTransportSE(URL);
	            transport.debug = true;
	            try 
	            {
	            	transport.call(SOAP_ACTION, envelope);
	            	envelope.getResponse();
	            	if (envelope.bodyIn != null)
	            	{
	            		final SoapObject result = (SoapObject)envelope.bodyIn;
	            		// the number of "ListUsos" entries in the response sets the row count
	            		String[] cadenasRespuesta = envelope.bodyIn.toString().split("ListUsos");
	            		// For example, text containing ListUsos three times between other text
	            		// splits into four pieces, giving three rows; split returns at least one
	            		// piece, so count-1 is never negative.
	            		count = cadenasRespuesta.length;
			            
						SoapObject pii = (SoapObject)result.getProperty(0);
						dataR = new String[count-1][4];
	            		
	            		for (int i1=0; i1 < (count -1);i1++)
	            		{
	            			SoapObject table = (SoapObject) pii.getProperty(i1);
	            			
		            		SoapPrimitive cred1 = (SoapPrimitive) table.getProperty(0);
		            		SoapPrimitive cred2 = (SoapPrimitive) table.getProperty(1);
		            		SoapPrimitive cred3 = (SoapPrimitive) table.getProperty(2);
		            		SoapPrimitive cred4 = (SoapPrimitive) table.getProperty(3);
		            		
		            		// Values are stored untrimmed; dataTarjeta later cuts column 1 to ten
		            		// characters.
		            		dataR[i1][0] = cred1.toString();
							dataR[i1][1] = cred2.toString();
							dataR[i1][2] = cred3.toString();
							dataR[i1][3] = cred4.toString();
							
	            		}
	            	}
				}
	            catch (IOException | XmlPullParserException e) 
	            {
	            	error = e.toString();
	            	// Zeroing count makes dataTarjeta add no rows, so a stale or missing dataR is
	            	// never read.
	            	count = 0;
	            }
	            catch (Exception e) 
	            {
	            }
			}
			catch (Exception re) 
			{
				re.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// Dismisses the dialog before building the list, then shows any transport or XML error
			// as a toast.
			pDialog.dismiss();
			pass = true;
			dataTarjeta();
			if (error != null) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
