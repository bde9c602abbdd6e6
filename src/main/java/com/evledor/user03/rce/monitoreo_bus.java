/*
 * Finds transit units near the user and draws them on a map. When a network is connected, onCreate
 * picks the best enabled fine-accuracy location provider and uses its last fix for the coordinates
 * n1 and n2. It keeps listening for new fixes and starts a SOAP call that sends those coordinates
 * to the Evledor service. Each returned record fills one row of the static table dataR and one
 * lsDatoss in lsResult, in the same order. After the call, a one-second timer leads to setUpMap,
 * which places one marker per record plus a red circle and centres the camera on the current
 * n1/n2.
 */
package com.evledor.user03.rce;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class monitoreo_bus extends ActionBarActivity implements LocationListener {

    /**
     * Row index into dataR while setUpMap walks lsResult; it is reset to 0 before and after the
     * walk.
     */
    private static int Canad;
    ProgressDialog pDialog;

    String SOAP_ACTION = "http://webservices.example/Evledor";
    String METHOD_NAME = "Evledor";
    String NAMESPACE = "http://webservices.example/";
    String URL = "http://api.example:83/AppService.asmx";

    public static CountDownTimer timer;

    /**
     * Number of pieces in the split response text, one more than the record count.
     */
    private static int count=0;
    /**
     * Valor1 to Valor4 hold the fields of the record being parsed; Valor4 is the parsed distance.
     */
    private static String Valor1="";
    private static String Valor2="";
    private static String Valor3="";
    private  static  double Valor4=0;
    private static String[][] dataR;
    /**
     * Parallel to dataR: entry i and row i come from the same record, and setUpMap relies on that
     * order.
     */
    private List<lsDatoss> lsResult = new ArrayList<lsDatoss>();
    /**
     * Set only on IO or XML parse failures; setUpMap shows it when no record came back.
     */
    private String error;
    /**
     * Chunk size, in chars, for reading the saved position file in Cargar.
     */
    final static int READ_BLOCK_SIZE =100;
    //Google Map
    private GoogleMap mMap;
    private CameraUpdate mCamera;
    /**
     * Latitude and longitude are kept as text because they go into the SOAP request as strings.
     * Every map use parses them with Double.parseDouble, so they must stay numeric.
     */
    private String n1="13.701569510606461";
    private String n2="-89.22433733940125";

    LocationManager locationManager;
    Bitmap bitmap;
    ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recarga);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);
        img = (ImageView) findViewById(R.id.imageView11);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSu(v);
            }
        });
        new LoadImage().execute("http://api.example:89/img_menu1.png");

        Boolean ac=isNetworkAvailable();
        if (ac == null) {
            ac = false;
            n1 ="13.701569510606461";
            n2 ="-89.22433733940125";
        }
        // Without a connection the activity finishes, but the toast on the base context is still
        // shown. Neither the location lookup nor the SOAP task starts.
        if (ac == false) {
            n1 ="13.701569510606461";
            n2 ="-89.22433733940125";
            finish();
            Toast.makeText(getBaseContext(), "Requiere tener activo plan de datos o acceso a Wifi", Toast.LENGTH_LONG).show();
        }
        else {

            locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // The true flag limits the search to enabled providers. A null or empty result means
            // none fits, and the request then goes out with the default coordinates.
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider != null && !provider.equals("")) {
                // The cached fix is used at once so the request below carries a real position.
                // Fixes that arrive later change n1/n2 only after the request is sent, so they
                // move the map camera but not the query.
                Location location = locationManager.getLastKnownLocation(provider);
                // A minimum time and distance of 0 deliver every fix; onDestroy removes this
                // listener.
                locationManager.requestLocationUpdates(provider, 0,0,this);
                if(location!=null) {
                    onLocationChanged(location);
                }else{
                    Toast.makeText(getBaseContext(), "Servicio GPS no puede localizar ubicación.... Regrese a pantalla anterior para actualizar posición", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getBaseContext(),"Servicio de Red ináctivo", Toast.LENGTH_LONG).show();
            }
            // Started even when no provider or fix was found.
            SimpleTask simpleTask = new SimpleTask();
            simpleTask.execute();
        }
    }

    //checar si esta activa la señal ya sea del operador o alguna red wireless
    private boolean isNetworkAvailable() {

        // Counts as connected only when an active network exists and reports isConnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }else{

            return false;
        }
    }


    public void onLocationChanged(Location location) {
        // Only stores the coordinates; nothing is redrawn or re-queried here.
        n1 =String.valueOf(location.getLatitude());
        n2 =String.valueOf(location.getLongitude());
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {

    }

    //Cargar archivo con la ultima posicion mapeada por el gps
    private void Cargar() {
        FileInputStream fis;
        // Reads the whole private file textPosicion.txt in 100-char blocks, then splits it at the
        // first comma, so "1.5,2.5" gives n1 "1.5" and n2 "2.5".
        try {
            fis = openFileInput("textPosicion.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            String s = "";
            int charRead;

            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                s += readString;
                inputBuffer = new char[READ_BLOCK_SIZE];
            }

            String Texto=s;
            String s2 = ",";
            // Text without a comma gives -1 here, and substring(0, -1) then throws an exception
            // this method does not catch.
            int Position = s.indexOf(s2);
            int Cantidad = Texto.length();

            n1 =Texto.substring(0, Position);
            n2 =Texto.substring(Position + 1, Cantidad);

            isr.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }


    public  void ponerEnMarcha(){
        // A one-second delay; onFinish runs on the UI thread, where map calls are allowed.
        timer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                System.out.println("Timer Main:" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                setUpMapIfNeeded();
            }
        };
        timer.start();
    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the network check failed, since the manager is only fetched on the connected
        // path.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Fetches the map from the fragment only once. getMap() can return null if the map is not
     * ready, and then nothing is drawn.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {

                setUpMap();

            }
        }
    }

    private void setUpMap() {
        // Canad walks dataR rows in step with the lsResult loop below.
        Canad = 0;
        Context context = getApplicationContext();
        CharSequence text = "Está opción consume plan de datos";
        int duration = Toast.LENGTH_SHORT;
        Toast msj = Toast.makeText(context, text, duration);
        msj.show();

        // dataR[Canad][1] = latitud
        // dataR[Canad][2] = longitud
        // dataR[Canad][0] = Descripcion

        for (lsDatoss row : lsResult) {
            // Row fields are 0 name (used as title), 1 latitude and 2 longitude; coordinates that
            // cannot be parsed throw here.
            mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(dataR[Canad][1]),Double.parseDouble(dataR[Canad][2]))).title(dataR[Canad][0]).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));
            // Every record re-adds the same 1800-metre circle around n1/n2 and animates the camera
            // there twice. The second animation, at zoom 14, replaces the one at zoom 13.
            mCamera = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(n1),Double.parseDouble(n2)), 13.0f);
            mMap.animateCamera(mCamera);
            mMap.addCircle(new CircleOptions().center(new LatLng(Double.parseDouble(n1),Double.parseDouble(n2))).radius(1800).strokeColor(Color.RED).fillColor(Color.TRANSPARENT));

            mCamera = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(n1),Double.parseDouble(n2)), 14.0f);
            mMap.animateCamera(mCamera);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            // Turns on the device location layer, which needs location permission; without it the
            // Maps API throws a SecurityException.
            mMap.setMyLocationEnabled(true);
            // This toast is queued once per record, so three records show it three times in a row.
            Toast.makeText(getApplicationContext(),"Máximo 4 Unidades más cercanas en Radio de 1.5 Km.", Toast.LENGTH_SHORT).show();
            Canad++;
        }
        Canad = 0;
        int RowsCant = lsResult.size();

        // With no records, only the user's position is marked, with the same circle and zoom. The
        // toast shows the stored error text if the call failed.
        if(RowsCant==0){
            mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(n1),Double.parseDouble(n2))).title("Mi posición"));
            mMap.addCircle(new CircleOptions().center(new LatLng(Double.parseDouble(n1),Double.parseDouble(n2))).radius(1800).strokeColor(Color.RED).fillColor(Color.TRANSPARENT));
            mCamera = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(n1),Double.parseDouble(n2)), 14.0f);
            mMap.animateCamera(mCamera);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            Toast.makeText(getApplicationContext(), error != null ? error : "Nínguna unidad en Radio de 1.5 Km.", Toast.LENGTH_SHORT).show();
        }

    }

    public void goToSu(View v) {
        // Tapping the banner image opens this store page in a browser through goToUrl.
        goToUrl("http://store.example/");
    }
    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }


    private class SimpleTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // Inicio caja avisando que se esta procesando la información
            pDialog = new ProgressDialog(monitoreo_bus.this);
            // Blocks the screen until onPostExecute dismisses it after the call.
            pDialog.setMessage("Procesando");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                //Envelope de datos para conexión al WebService
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                soapEnvelope.dotNet = true;

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

                // Coordinates are sent as strings, exactly as n1/n2 hold them when the task runs.
                Request.addProperty("lat1", n1);
                Request.addProperty("lon1", n2);
                soapEnvelope.setOutputSoapObject(Request);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.setAddAdornments(false);
                // Maps xsd:double to Double through MarshalDouble, so doubles in the envelope are
                // parsed from and written as plain text.
                MarshalDouble md=new MarshalDouble();
                md.register(soapEnvelope);


                //Se da valor al transporte SOAP hacia al WebService
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.debug = true;

                try
                {
                    transport.call(SOAP_ACTION,soapEnvelope);
                    soapEnvelope.getResponse();
                    if(soapEnvelope.bodyIn !=null)
                    {

                        SoapObject test = (SoapObject) soapEnvelope.bodyIn;
                        String dd=soapEnvelope.bodyIn.toString();
                        // Records are counted from the raw text, assuming one "ListEvledor" marker
                        // per record. For example, two records give three pieces, count 3 and two
                        // rows.
                        String[] cadenasRespuesta = dd.split("ListEvledor");
                        count = cadenasRespuesta.length;

                        SoapObject ResultSoap = (SoapObject) test.getProperty(0);
                        // Three columns: name, latitude and longitude. The distance from field 3
                        // is kept only in lsResult.
                        dataR = new String[count - 1][3];
                        for (int i = 0; i < count-1; i++) {
                            lsDatoss dtss=new lsDatoss();
                            SoapObject test1 = (SoapObject) ResultSoap.getProperty(i);
                            SoapPrimitive cred1 = (SoapPrimitive) test1.getProperty(0);
                            SoapPrimitive cred2 = (SoapPrimitive) test1.getProperty(1);
                            SoapPrimitive cred3 = (SoapPrimitive) test1.getProperty(2);
                            SoapPrimitive cred4 = (SoapPrimitive) test1.getProperty(3);
                            Valor1=cred1.toString().trim();
                            Valor2=cred2.toString().trim();
                            Valor3=cred3.toString().trim();
                            // Non-numeric distance text throws NumberFormatException, which the
                            // empty catch below absorbs. Records parsed before it stay in both
                            // lsResult and dataR.
                            Valor4 = Double.parseDouble(cred4.toString().trim());
                            dataR[i][0]=Valor1;
                            dataR[i][1]=cred2.toString().trim();
                            dataR[i][2]=cred3.toString().trim();
                            dtss.setNombre(Valor1);
                            dtss.setLatitud(Valor2);
                            dtss.setLongitud(Valor3);
                            dtss.setDistancia(Valor4);
                            lsResult.add(dtss);
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                }
                            });
                        }
                    }
                }
                catch (IOException | XmlPullParserException e)
                {
                    // Stored for setUpMap. Unlike the card screen, count is left unchanged here.
                    error = e.toString();
                }
                catch (Exception e)
                {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The map is drawn after a further second, while the dialog is dismissed right away.
            ponerEnMarcha();
            pDialog.dismiss();

        }
    }

    /**
     * Reads an xsd:double element's text with Double.parseDouble and writes a value back with
     * toString(); register binds it to the envelope's xsd double type.
     */
    public class MarshalDouble implements Marshal
    {
        public Object readInstance(XmlPullParser parser, String namespace, String name,
                                   PropertyInfo expected)throws IOException, XmlPullParserException
        {
            // nextText consumes the element's text up to its end tag; text that is not a number
            // throws NumberFormatException.
            return Double.parseDouble(parser.nextText());
        }

        public void register(SoapSerializationEnvelope cm)
        {
            cm.addMapping(cm.xsd, "double", Double.class,this);
        }

        @Override
        public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
            writer.text(obj.toString());
        }
    }
    /**
     * Fetches the banner image in the background and shows it when decoding succeeds.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                InputStream in = (InputStream)new URL(args[0]).getContent();
                // If the download throws, the field keeps its earlier bitmap and that one is
                // returned.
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
