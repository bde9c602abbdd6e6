/*
 * Runs the verification step after Login: the user types back the code Login passed in, and a
 * background thread sends the document and phone to a SOAP registration method. At start the
 * activity reads the tar, pas and tel extras, then textNum.txt. A saved number skips the form and
 * opens MenuInicio directly. A successful reply with the terms box ticked saves the phone to
 * textNum.txt, so later launches skip ahead. The continue button and goInicio both write a marker
 * to verifica.txt, which Login reads to decide whether to reload its saved credentials.
 */
package com.evledor.user03.rce;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Instalacion extends ActionBarActivity {
    CheckBox aceptar;
    CheckBox noacepto;
    EditText telefono;
    Button continuar;
    String rdocumento;
    String rtelefono;
    String clave;
    /**
     * Filled by Cargar from textNum.txt. It stays the empty string set in onCreate when nothing
     * was read, and only then is the form wired up.
     */
    String numPhone;
    private ProgressDialog pDialog;
    /**
     * Set by onCheckboxClicked: 1 while the terms box is ticked, otherwise 0. The continue step
     * requires 1.
     */
    Integer resp = 0;
    /**
     * Marker text that Duplica writes: iniciando from the continue button, ingresos from goInicio.
     */
    private String prob;

    /**
     * Shared by the UI thread and Caller. It is volatile so the polling loop sees the value the
     * thread writes.
     */
    public static volatile String rslt = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instalacion);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        telefono = (EditText) findViewById(R.id.editTextTelefono);
        // There is no null check here, so the activity must be started with the tar, pas and tel
        // extras.
        Bundle bundle = getIntent().getExtras();
        rdocumento = bundle.getString("tar");
        clave = bundle.getString("pas");
        rtelefono = bundle.getString("tel");
        numPhone = "";
        // Must run before the check below, so that a saved number routes straight to MenuInicio.
        Cargar();
        if (numPhone == "") {
            findViewById(R.id.btncontinuar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Written on every press, before validation, so Login sees iniciando even when
                    // this attempt fails.
                    prob = "iniciando";
                    Duplica();
                        String campo1 = telefono.getText().toString();
                        // The typed text must equal the pas code, and the match is case-sensitive.
                        // For code X7K2, only X7K2 passes; x7k2 or an empty field goes to
                        // err_login.
                        if (campo1 != null && !campo1.equals("") && campo1.equals(clave)) {
                            try {
                                // The marker is set before the thread starts, so the wait below
                                // cannot end on a value left from an earlier attempt.
                                rslt = "START";
                                Caller c = new Caller();
                                c.documento = rdocumento;
                                c.enviotelefono =rtelefono;
                                c.ad=ad;
                                c.join();
                                c.start();
                                // Wait until the SOAP call thread replaces the marker
                                while(rslt=="START"){
                                    // Checks every 10 ms and ignores interruptions.
                                    try {Thread.sleep(10);} catch (Exception e){};
                                }
                                // error is set only when the transport call failed. Rethrowing it
                                // sends it to the catch below, which shows its text in the dialog.
                                if (c.cs.error != null) {
                                    throw c.cs.error;
                                }
                                    String cadena = rslt;
                                    String subcadena ="No ";
                                    // Proceeds only when the reply lacks "No " (with its trailing
                                    // space) and the terms box is ticked. A reply such as "No
                                    // match", or an unticked box, ends in err_login.
                                    if (cadena.indexOf(subcadena) == -1 && resp==1){
                                        //Se ejecuto la Actividad Menu de inicio
                                        Intent i = new Intent(getBaseContext(), MenuInicio.class);
                                        i.putExtra("tar", "" + rdocumento);
                                        // Saving before leaving makes the next onCreate load the
                                        // number and skip to MenuInicio.
                                        Guardar();
                                        startActivity(i);
                                        finish();
                                    }
                                    else{
                                        err_login();
                                    }
                            } catch (Exception ex) {
                                ad.setTitle("Error!");
                                ad.setMessage(ex.toString());
                                ad.show();
                            }

                        } else {
                            err_login();
                        }

                }



            });
        } else {
            Intent trj = new Intent(getBaseContext(), MenuInicio.class);
            trj.putExtra("tar", "" + rdocumento);
            startActivity(trj);
            finish();
        }

    }

    /**
     * Runs the SOAP call and reports through the static rslt. On an exception it stores the
     * exception text instead, so the waiting loop still ends.
     */
    public class Caller extends Thread  {
        public AlertDialog ad;
        public String documento;
        public String enviotelefono;
        /**
         * Assigned before rslt is written, so the handler can read cs.error once rslt changes.
         */
        public callsoap cs;
        public void run() {
            try {
                cs = new callsoap();
                String resp = cs.login(documento, enviotelefono);
                rslt = resp;
            } catch (Exception ex) {
                rslt = ex.toString();
            }
        }
    }

    /**
     * Builds a SOAP 1.1 request with the string properties Documento and Telefono and posts it
     * over HTTP.
     */
    public class callsoap {

        String SOAP_ACTION = "http://WebServicesEvledor.org/RegistroMovil";
        String METHOD_NAME = "RegistroMovil";
        String NAMESPACE = "http://WebServicesEvledor.org/";
        String URL = "http://cards.example:83/AppEvledor.asmx";
        /**
         * Null on success. It holds the exception from a failed call or a failed response read.
         */
        public Exception error;

        public String login(String documento, String telefono) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("Documento");
            pi.setValue(documento);
            pi.setType(String.class);
            request.addProperty(pi);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Telefono");
            pi1.setValue(telefono);
            pi1.setType(String.class);
            request.addProperty(pi1);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            Object response;
            try {
                httpTransport.call(SOAP_ACTION, envelope);
                response = envelope.getResponse();
            } catch (Exception exception) {
                error = exception;
                // On failure the exception text becomes the result, so the caller must check error
                // to tell it apart from a real reply.
                response = exception.toString();
            }
            return response.toString();
        }
    }


    /**
     * Only checkBoxAcepto changes resp. Unticking resets it to 0, so continuing fails again.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getId()) {
            case R.id.checkBoxAcepto:
                if (checked) {
                    Toast.makeText(getApplicationContext(), "Terminos  Aceptados", Toast.LENGTH_LONG).show();
                }
                resp = checked ? 1 : 0;
                break;
        }
    }


    /**
     * Vibrates for 200 ms and shows a short toast, for both a code mismatch and a rejected reply.
     */
    public void err_login() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
        Toast toast1 =
                Toast.makeText(getApplicationContext(),
                        "Error Código de verificaión", Toast.LENGTH_SHORT);
        toast1.show();
    }

    /**
     * Writes ingresos before returning to Login, so Login skips its saved credentials and shows
     * the form.
     */
    public void goInicio(View view) {
        prob = "ingresos";
        Duplica();
        Intent intent = new Intent(Instalacion.this, Login.class);
        startActivity(intent);
        finish();
    }

    private void Guardar(){
        String strr= "";
        numPhone = rtelefono;
        strr = numPhone;
        try
        {
            // MODE_PRIVATE replaces earlier content, so the file holds only the latest number.
            FileOutputStream fos = openFileOutput("textNum.txt" , Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(strr);
            osw.flush();
            osw.close();
        }
        catch(IOException ex){
            ex.printStackTrace();
        }
    }

    private void Duplica(){
        try
        {
            // Overwrites verifica.txt with prob, which must be set before each call. Login trims
            // the text and compares it.
            FileOutputStream fos = openFileOutput("verifica.txt" , Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(prob);
            osw.flush();
            osw.close();
        }
        catch(IOException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Chunk size for reading. Longer content arrives in several reads; 250 characters come as 100,
     * 100 and 50.
     */
    static final int READ_BLOCK_SIZE = 100;

    private void Cargar(){
        try
        {
            // A missing file throws FileNotFoundException, which is caught below, so numPhone
            // stays empty.
            FileInputStream fis = openFileInput("textNum.txt");
            InputStreamReader isrr = new InputStreamReader(fis);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            String s = "";
            int charRead;
            while((charRead = isrr.read(inputBuffer))>0)
            {
                String readString = String.copyValueOf(inputBuffer,0,charRead);
                s += readString;
                inputBuffer = new char[READ_BLOCK_SIZE];
            }

            numPhone = s;
            isrr.close();
        }
        catch(IOException ex){
            ex.printStackTrace();}
    }

}
