/*
 * Collects an email and a phone, then sends the email and a random four-character code to a SOAP
 * method. On success it hands the email, code and phone to Instalacion, where the code must be
 * typed back. On start it reads the marker in verifica.txt. Unless the marker is ingresos, it
 * loads textFile.txt, and saved values skip the form and go straight to Instalacion. The web call
 * runs in AsyncCallWS while the click handler waits on get. The shared fields documento,
 * enviocodigo, error and rslt carry the inputs and results between them.
 */
package com.evledor.user03.rce;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Login extends ActionBarActivity {
    EditText correo;
    EditText telefono;
    /**
     * Values forwarded to Instalacion. nClave holds the typed phone until Guardar replaces it with
     * codigo. nTelefono is filled only from the third saved field.
     */
    public String nDocumento;
    public String nClave;
    public String nTelefono = "";
    /**
     * Trimmed contents of verifica.txt. It stays empty when the file is absent.
     */
    private String veri="";
    /**
     * Generated once when the activity object is built. Within one instance the same code is sent
     * to the service and forwarded as pas.
     */
    String codigo = getCadenaAlfanumAleatoria(4);

    Bitmap bitmap;

    ImageView img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);

        nDocumento = "";
        nClave = "";
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        // Must run first, because its marker decides whether Cargar restores saved data.
        Verificando();
        if (!veri.equals("ingresos")){
                Cargar();
        }
        // The form is wired up only when nothing was loaded. Otherwise the else branch forwards
        // the saved values to Instalacion.
        if (nDocumento == "") {
            correo = (EditText) findViewById(R.id.usuario);
            telefono = (EditText) findViewById(R.id.editTextpwd);

            findViewById(R.id.Blogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Boolean ac = isNetworkAvailable();
                    if (ac == null) {
                        ac= false;
                    }
                    // Without a connection the activity finishes and shows a toast.
                    if (ac == false) {
                        finish();
                        Toast.makeText(getBaseContext(), "Requiere tener activo plan de datos o acceso a Wifi", Toast.LENGTH_LONG).show();
                    }else{
                        String campo1 = correo.getText().toString();
                        String campo2 = telefono.getText().toString();
                        String cadena1 = campo1;
                        String subcadena1 ="@";
                        if (campo1 != null && campo2 != null && !campo1.equals("") && !campo2.equals("") && cadena1.indexOf(subcadena1) != -1) {
                            try {

                                nDocumento = "";
                                nClave = "";
                                nDocumento = correo.getText().toString().trim();
                                nClave = telefono.getText().toString().trim();
                                AsyncCallWS task = new AsyncCallWS();
                                // These outer fields are the task's inputs. error is cleared so
                                // that an earlier failure is not rethrown.
                                documento = campo1.trim();
                                enviocodigo = codigo.trim();
                                error = null;
                                // get blocks until doInBackground finishes, so rslt and error are
                                // settled when read below.
                                task.execute().get();
                                if (error != null) {
                                    throw error;
                                }

                                String cadena = rslt;
                                String subcadena ="No ";
                                // Any reply containing "No " (with its trailing space) counts as a
                                // rejection, and any other reply counts as success.
                                if (cadena.indexOf(subcadena) != -1){
                                    err_login();
                                }
                                else{
                                    confirmacion_login();
                                    Intent i = new Intent(getBaseContext(), Instalacion.class);
                                    i.putExtra("tar", "" + nDocumento);
                                    // pas carries the generated code that Instalacion requires the
                                    // user to type back. tel carries the trimmed phone.
                                    i.putExtra("pas", "" + codigo);
                                    i.putExtra("tel", "" + nClave);
                                    // Guardar runs before startActivity and stores
                                    // email,code,phone.
                                    Guardar();
                                    startActivity(i);
                                    finish();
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
                }
            });
        } else {
            // Saved path: the stored email, code and phone are forwarded without calling the web
            // service again.
            Intent trj = new Intent(getBaseContext(), Instalacion.class);
            trj.putExtra("tar", "" + nDocumento);
            trj.putExtra("pas", "" + nClave);
            trj.putExtra("tel", "" + nTelefono);
            startActivity(trj);
            finish();
        }

    }

    /**
     * Sends Correo and Codigo as string properties and returns the reply as text. A failure is
     * stored in error and its message is returned instead, so callers must check error.
     */
    public String login(String documento,String cod) {
        String SOAP_ACTION = "http://WebServicesEvledor.org/EnviarCorreo";
        String METHOD_NAME = "EnviarCorreo";
        String NAMESPACE = "http://WebServicesEvledor.org/";
        String URL = "http://cards.example:83/AppEvledor.asmx";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        PropertyInfo pi = new PropertyInfo();
        pi.setName("Correo");
        pi.setValue(documento);
        pi.setType(String.class);
        request.addProperty(pi);
        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("Codigo");
        pi1.setValue(cod);
        pi1.setType(String.class);
        request.addProperty(pi1);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE se = new HttpTransportSE(URL);
        Object response;
        try {
            se.call(SOAP_ACTION, envelope);
            response = envelope.getResponse();
        } catch (Exception exception) {
            error = exception;
            response = exception.toString();
        }
        return response.toString();
    }

    /**
     * Builds a string of the given length from 0-9 and A-Z by rejection. SecureRandom draws values
     * from 0 to 254, and only digits and capital letters are kept. For example, the draws 65, 200,
     * 51 keep A and 3 and reject 200. A length of 0 returns an empty string.
     */
    String getCadenaAlfanumAleatoria(int longitud){
        String cadenaAleatoria = "";
        Random r = new SecureRandom();
        int i = 0;
        while ( i < longitud){
            char c = (char)r.nextInt(255);
            if ( (c >= '0' && c <='9') || (c >='A' && c <='Z') ){
                cadenaAleatoria += c;
                i ++;
            }
        }
        return cadenaAleatoria;
    }

    /**
     * Vibrates for 200 ms and shows a short error toast, for both failed validation and rejected
     * replies.
     */
    public void err_login() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
        Toast toast1 =
                Toast.makeText(getApplicationContext(),
                        "Error:Correo de usuario o teléfono incorrectos", Toast.LENGTH_SHORT);
        toast1.show();
    }



    /**
     * Gives the same vibration as err_login, but with a progress toast shown just before switching
     * to Instalacion.
     */
    public void confirmacion_login() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
        Toast toast1 =
                Toast.makeText(getApplicationContext(),
                        "Validando Datos", Toast.LENGTH_SHORT);
        toast1.show();
    }

    private void Guardar(){
        String strr= "";
        nDocumento = correo.getText().toString();
        nClave = codigo;
        strr = nDocumento+","+nClave+","+telefono.getText().toString().trim();
        try
        {
            FileOutputStream fos = openFileOutput("textFile.txt" , Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(strr);
            osw.flush();
            osw.close();
        }
        catch(IOException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Chunk size for the read loops. Longer files are read in several passes and joined.
     */
    static final int READ_BLOCK_SIZE = 100;

    private void Verificando(){
        try
        {
            // A missing file is caught below. veri then stays empty, so Cargar still runs.
            FileInputStream fis = openFileInput("verifica.txt");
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
            // Trimmed so that stray whitespace does not spoil the comparison with ingresos.
            veri = s.trim();
            isrr.close();
        }
        catch(IOException ex){
            ex.printStackTrace();}
    }

    private void Cargar(){
        try
        {
            FileInputStream fis = openFileInput("textFile.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            String s = "";
            int charRead;
            while((charRead = isr.read(inputBuffer))>0)
            {
                String readString = String.copyValueOf(inputBuffer,0,charRead);
                s += readString;
                inputBuffer = new char[READ_BLOCK_SIZE];
            }
            String str = s;
            String match = ",";
            int Position = str.indexOf(match);
            int Cantidad = s.length();

            nDocumento = s.substring(0, Position);
            nClave   = s.substring(Position+1, Cantidad);
            int Fin = nClave.indexOf(match);
            // With only one comma, nTelefono keeps its empty default and nClave takes everything
            // after the comma.
            if (Fin != -1) {
                nTelefono = nClave.substring(Fin+1);
                nClave = nClave.substring(0, Fin);
            }
            isr.close();
        }
        catch(IOException ex){
            ex.printStackTrace();
        }

    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Runs login off the UI thread using the outer documento and enviocodigo, and leaves the reply
     * in rslt. The caller ignores the returned FINISHED and reads rslt after get.
     */
    public class AsyncCallWS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String resp = login(documento, enviocodigo);
                rslt = resp;
            } catch (Exception ex) {
                try {
                    rslt = ex.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "FINISHED";
        }

        @Override
        protected void onPostExecute(String s) {
        }

    }

    /**
     * Shared by the click handler and AsyncCallWS: the inputs are set before execute and the
     * results are read after get.
     */
    public String documento;
    public String enviocodigo;
    public Exception error;
    public static String rslt = "";

    /**
     * Downloads from the URL in args[0] and decodes the stream into the bitmap field.
     * onPostExecute shows it in img only when a bitmap was produced.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Bitmap doInBackground(String... args) {
            try {

                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a failure this returns whatever bitmap held before, which may be null.
            return bitmap;
        }
        protected void onPostExecute(Bitmap image) {
            if(image != null){
                img.setImageBitmap(image);
            }
        }
    }
}
