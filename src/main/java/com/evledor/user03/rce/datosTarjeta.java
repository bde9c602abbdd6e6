/*
 * Shows the top-up history of one card. The card number arrives in the "tarj" intent extra. A
 * background SOAP call sends it to the RecargasTarjeta service and copies each returned record
 * into the static table dataR. dataTarjeta then turns those rows into User items in a ListView.
 * The table, its row count and the card number are static fields shared between the background
 * task and UI-thread code. dataTarjeta runs twice: once when a two-second timer started in
 * onCreate ends, and once after the call finishes, each time attaching a new adapter built from
 * the current table.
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

public class datosTarjeta extends ActionBarActivity {

    /**
     * Static so the background task can read it; set in onCreate before the task starts.
     */
    private static String txttarjeta;
    private ProgressDialog pDialog;
    String SOAP_ACTION = "http://webservices.example/RecargasTarjeta";
    String METHOD_NAME = "RecargasTarjeta";
    String NAMESPACE = "http://webservices.example/";
    String URL = "http://api.example:83/AppService.asmx";
    public static CountDownTimer timer;
    private static boolean pass;
    /**
     * Number of pieces the response text split into, which is one more than the record count. It
     * is static, so a value from an earlier run survives until the next response or error
     * overwrites it.
     */
    private  static  int count=0;
    /**
     * One row of four response strings per record. Column 1 must hold at least ten characters
     * because dataTarjeta keeps only its first ten.
     */
    private static String[][] dataR;
    Bitmap bitmap;
    ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datos_tarjeta);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);
        img = (ImageView) findViewById(R.id.imageView11);
        new LoadImage().execute("http://api.example:89/img_menu2.png");
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; if getExtras() returns null, this line throws
        // and the activity fails to start.
        txttarjeta = extras.getString("tarj");

        // Each of the three social buttons hands its link to ACTION_VIEW, so whatever app handles
        // that link opens it.
        findViewById(R.id.btnfacebook).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://m.facebook.com/exampletransit?fref=ts");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        findViewById(R.id.btntweter).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://m.twitter.com/ExampleTransit");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

         findViewById(R.id.btnyoutube).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://m.youtube.com/user/ExampleTransit");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The task and the timer start together and the timer does not wait for the task, so its
        // list build may see an empty or older table.
        SimpleTask simpleTask = new SimpleTask();
        simpleTask.execute();
        ponerEnMarcha();
    }

    public void dataTarjeta() {

        try {

            // Construct the data source
            ArrayList<User> arrayOfUsers = new ArrayList<User>();
            // Create the adapter to convert the array to views
            UsersAdapter adapter = new UsersAdapter(this, arrayOfUsers);
            // Reads count-1 rows, so count 4 gives rows 0 to 2. After a network error count is 0,
            // the loop is skipped and an empty list is attached.
            for (int i = 0; i < count-1; i++) {
                // A value shorter than ten characters throws here, and the catch below then leaves
                // the ListView without this adapter.
                String fecha=dataR[i][1].substring(0, 10);
                User newUser = new User(dataR[i][0], fecha, dataR[i][2], dataR[i][3]);
                    // Add items to adapter
                adapter.add(newUser);
            }
            // Attach the adapter to a ListView
            ListView listView = (ListView) findViewById(R.id.lvpersonal);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void ponerEnMarcha(){
        // Runs two seconds in total with one-second ticks. onFinish runs on the UI thread, so
        // dataTarjeta can touch views there.
        timer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                System.out.println("Timer Main:" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                dataTarjeta();
            }
        };
        timer.start();
    }

    private class SimpleTask extends AsyncTask<Void, Integer, Void> {
        String error;

        @Override
        protected void onPreExecute() {
            // Inicio caja avisando que se esta procesando la información
            pDialog = new ProgressDialog(datosTarjeta.this);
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
                // This flag and the two set below shape the envelope for an ASMX service:
                // implicitTypes drops xsi:type attributes, and turning adornments off omits
                // id/root attributes.
                soapEnvelope.dotNet = true;

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("Tarjeta", txttarjeta);
                soapEnvelope.setOutputSoapObject(Request);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.setAddAdornments(false);


                //Se da valor al transporte SOAP hacia al WebService
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.debug = true;

                try {
                    transport.call(SOAP_ACTION, soapEnvelope);
                    // The return value is unused. The call matters because it raises a SOAP fault
                    // as an exception, which the IOException catch turns into an error message
                    // with count 0.
                    soapEnvelope.getResponse();
                    if(soapEnvelope.bodyIn !=null)
                    {

                        SoapObject test = (SoapObject) soapEnvelope.bodyIn;
                        String dd=soapEnvelope.bodyIn.toString();
                        // The record count is taken from the raw text and assumes the marker
                        // appears once per record. For example, three records give four pieces and
                        // count 4.
                        String[] cadenasRespuesta = dd.split("ListRecargas");
                        count=cadenasRespuesta.length;

                        // Property 0 is the result object. Each of its children is one record
                        // whose first four properties are primitives, copied here as strings.
                        SoapObject ResultSoap = (SoapObject) test.getProperty(0);
                        dataR = new String[count-1][4];
                        for (int i = 0; i < count-1; i++) {
                            SoapObject test1 = (SoapObject) ResultSoap.getProperty(i);
                            SoapPrimitive cred1 = (SoapPrimitive) test1.getProperty(0);
                            SoapPrimitive cred2 = (SoapPrimitive) test1.getProperty(1);
                            SoapPrimitive cred3 = (SoapPrimitive) test1.getProperty(2);
                            SoapPrimitive cred4 = (SoapPrimitive) test1.getProperty(3);
                            dataR[i][0] = cred1.toString();
                            dataR[i][1] = cred2.toString();
                            dataR[i][2] = cred3.toString();
                            dataR[i][3] = cred4.toString();
                        }
                    }


                }
                catch (IOException | XmlPullParserException e)
                {
                    // Kept so onPostExecute can show it as a toast. Zeroing count makes
                    // dataTarjeta build an empty list instead of reusing old rows.
                    error = e.toString();
                    count = 0;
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

            // Runs on the UI thread after doInBackground, so the list is built from the freshly
            // filled table.
            pDialog.dismiss();
            pass = true;
            dataTarjeta();
            if (error != null) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Downloads an image from the given URL on a background thread and shows it in img when
     * decoding succeeds.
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
                // If getContent throws, bitmap keeps its earlier value (null on first use), and
                // that value is returned.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null image leaves the view's current picture untouched.
            if(image != null){
                img.setImageBitmap(image);

            }
        }
    }
}
