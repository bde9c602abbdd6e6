/*
 * Shows map markers for named locations returned by a SOAP service. onCreate reads the intent
 * extras and starts SimpleTask, which sends two of them as lat1 and lon1 and parses each returned
 * row into the static dataR table and the lsResult list. When the task finishes, onPostExecute
 * starts a one-second timer whose onFinish obtains the map. setUpMap then marks and zooms to the
 * rows whose name equals the trimmed val4 extra. LoadImage fetches a header image in parallel.
 */
package com.evledor.user03.rce;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class Recarga extends ActionBarActivity 
{
	Bitmap bitmap;
	ImageView img;
	private GoogleMap mMap;
	private CameraUpdate mCamera;
	/**
	 * Rows of the last response: column 0 is the name, 1 the latitude text and 2 the longitude
	 * text, as received; static, so shared by every instance of this activity.
	 */
	private static String[][] dataR;
	
	String SOAP_ACTION = "http://WebServicesEvledor.org/Ubicacion";
    String METHOD_NAME = "Ubicacion";
    String NAMESPACE = "http://WebServicesEvledor.org/";
    String URL = "http://cav.transit.example:83/AppEvledor.asmx";
    
    /**
     * Number of pieces the response text splits into; the row count is one less.
     */
    private static int count = 0;
	
    private static String val4;
	private static String val5;
	
	private static String Valor1 = "";
	private static String Valor2 = "";
	private static String Valor3 = "";
	private static double Valor4 = 0;
	private static double Valor5 = 0;
	
	private static double Valor6 = 0;
	
	double lat = 13.96486;
	double lon = -89.22944;
	
	/**
	 * One entry is added per filled dataR row, so setUpMap can walk dataR by counting these
	 * entries.
	 */
	private List<lsDatos> lsResult = new ArrayList<lsDatos>();
	public static CountDownTimer timer;
	String n1;
	String n2;
	
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recarga);
        
        ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
		actionBar.setDisplayShowTitleEnabled(false);
		
		img = (ImageView)findViewById(R.id.imageView11);
		new LoadImage().execute("http://cav.transit.example:89/img_menu5.png");
		
		// The extras are read without checks, so getExtras must return a bundle or onCreate
		// throws; tar and pas become the request's lat1 and lon1.
		Bundle bundle = getIntent().getExtras();
		val4 = bundle.getString("val4");
		val5 = bundle.getString("val5");
		n1 = bundle.getString("tar");
		n2 = bundle.getString("pas");
		
		SimpleTask task = new SimpleTask();
		task.execute((Void[])null);
    }
	
	/******************************* Timer *****************************************/
	public void ponerEnMarcha() 
	{
	    // one second countdown, then the map is set up
	    timer = new CountDownTimer(1000, 1000)
	    {
	        public void onTick(long millisUntilFinished) 
	        {
	            System.out.println("Timer Main:" + millisUntilFinished / 1000);
	        }
	 
	        // Runs on the main thread about one second after the task's onPostExecute, so dataR
	        // and lsResult are already filled when the map is set up.
	        public void onFinish() 
	        {      
	        	setUpMapIfNeeded();
	        }
	    };
	 
	    // start the timer
	    timer.start();    
	}
    /**************************************************************/
	@Override
	protected void onResume() 
	{
	    super.onResume();
	}
	
	private void setUpMapIfNeeded() 
	{
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) 
        {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
             
            // getMap can return null while the map is not ready; then no marker is drawn and mMap
            // stays null, so a later call would try again.
            if (mMap != null) {
                setUpMap();
            }
        }
    }
	
	private static int Canad = 0;
	private void setUpMap() 
    {
    	// Canad is the row index into dataR, advanced once per lsResult entry so the two walk in
    	// step.
    	Canad = 0;
    	// Trimmed because names in dataR were trimmed when parsed; val4 must not be null.
    	val4 = val4.trim();
    	for (lsDatos row : lsResult)
    	{
    		// Exact, case-sensitive match on the name column; rows that do not match are skipped.
    		if (dataR[Canad][0].equals(val4))
    		{
		    		runOnUiThread(new Runnable() 
		    		{
		    		    public void run() 
		    		    {
		    		    	mMap.addMarker(new MarkerOptions()
			    			.position(new LatLng(Double.parseDouble(dataR[Canad][1]),Double.parseDouble(dataR[Canad][2])))
			    			.title(dataR[Canad][0])
			    			.icon(BitmapDescriptorFactory.fromResource(R.drawable.point)));
		    		    	
		    		    	// Zoom level 13 centred on the row's latitude and longitude;
		    		    	// parseDouble throws if either text is not a number.
		    		    	mCamera = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(dataR[Canad][1]),Double.parseDouble(dataR[Canad][2])),13);
		    		    	mMap.animateCamera(mCamera);
		    		    	mMap.setMyLocationEnabled(true);
		    		    	Toast.makeText(getApplicationContext(), "Puntos de venta mas cercanos",
		    		  		Toast.LENGTH_LONG).show();
		    		    }
		    		});
	    	}
    		Canad++;
    	}
    	Canad = 0;
}
	
	private class SimpleTask extends AsyncTask<Void, Integer, Void>
	{
		String error;

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
	            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	            // implicitTypes and disabled adornments keep type and id attributes out of the
	            // request, while dotNet sets how ksoap2 writes parameters for the service.
	            envelope.dotNet = true;
	            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
	            
	            request.addProperty("lat1", n1);
	            request.addProperty("lon1", n2);
	            
	            envelope.setOutputSoapObject(request);
	            envelope.implicitTypes=true;
	            envelope.setAddAdornments(false);
	            // Registers MarshalDouble so xsd double values are read and written as plain text.
	            MarshalDouble md = new MarshalDouble();
	            md.register(envelope);
	            HttpTransportSE transport = new HttpTransportSE(URL);
	            transport.debug = true;
	            try 
	            {
	            	transport.call(SOAP_ACTION, envelope);
	            	envelope.getResponse();
	            	if (envelope.bodyIn != null)
	            	{
	            		final SoapObject result = (SoapObject)envelope.bodyIn;
	            		// the number of "Location" entries in the response sets the row count
	            		String[] cadenasRespuesta = envelope.bodyIn.toString().split("Location");
	            		count = cadenasRespuesta.length;
			            
						SoapObject pii = (SoapObject)result.getProperty(0);
						dataR = new String[count-1][3];
	            		
	            		for (int i1=0; i1 < (count -1);i1++)
	            		{
	            			lsDatos dts = new lsDatos();
		            		
		            		SoapObject table = (SoapObject) pii.getProperty(i1);
							SoapPrimitive cred1 = (SoapPrimitive) table.getProperty(0);
		            		SoapPrimitive cred2 = (SoapPrimitive) table.getProperty(1);
		            		SoapPrimitive cred3 = (SoapPrimitive) table.getProperty(2);
		            		SoapPrimitive cred4 = (SoapPrimitive) table.getProperty(3);
		            		SoapPrimitive cred5 = (SoapPrimitive) table.getProperty(4);
		            		SoapPrimitive cred6 = (SoapPrimitive) table.getProperty(5);
		            			            		
		            		Valor1 = cred1.toString().trim();
							Valor2 = cred2.toString().trim();
							Valor3 = cred3.toString().trim();
							// A non-numeric value here throws into the empty generic catch, which
							// ends the loop; rows parsed before it stay in dataR and lsResult.
							Valor4 = Double.parseDouble(cred4.toString().trim());
							
							Valor5 = Double.parseDouble(cred5.toString().trim());
							// The list entry gets the negated longitude, while dataR keeps the
							// text as received, and that text is what the marker uses.
							Valor5 = -1 * Valor5;
							
							Valor6 = Double.parseDouble(cred6.toString().trim());
							
							dataR[i1][0] = Valor2;
							dataR[i1][1] = cred4.toString().trim();
							dataR[i1][2] = cred5.toString().trim();
						
							dts.setId(Integer.parseInt(Valor1));
							dts.setNombre(Valor2);
							dts.setDireccion(Valor3);
							dts.setLatitud(Valor4);
							dts.setLongitud(Valor5);
							dts.setDistancia(Valor6);
								
							
							lsResult.add(dts);
							
							runOnUiThread(new Runnable() 
							{
							    public void run() 
							    {   
							    }
							});
	            		}
	            	}
				}
	            catch (IOException | XmlPullParserException e) 
	            {
	            	// Only transport and XML failures are kept for the toast in onPostExecute; any
	            	// other exception ends parsing without a message.
	            	error = e.toString();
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
			// The timer starts even after a failure; with no rows, setUpMap adds no marker.
			ponerEnMarcha();
			if (error != null) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class MarshalDouble implements Marshal 
	{
        public Object readInstance(XmlPullParser parser, String namespace, String name,
                PropertyInfo expected) throws IOException, XmlPullParserException 
        {
            // Reads the element's text and parses it; a non-numeric text throws
            // NumberFormatException.
            return Double.parseDouble(parser.nextText());
        }

        public void register(SoapSerializationEnvelope cm) 
        {
            cm.addMapping(cm.xsd, "double", Double.class, this);
        }
        @Override
        public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        	writer.text(obj.toString());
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
				// Blocking download on the background thread; on failure the stack trace is
				// printed and the bitmap field, which may still be null, is returned.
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
}
