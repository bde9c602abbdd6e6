/*
 * Signs a user in against a SOAP web service and opens MisTarjetas once the service accepts. On
 * create it loads a banner in the background and closes with a toast when there is no connected
 * network. It then reads a saved "document,key" pair from a private file: if one is found it logs
 * in at once, otherwise the login button does the same with the typed values. Each login runs
 * callsoap.login on a Caller thread, which writes its reply to the shared static rslt while the
 * calling code polls rslt until it is no longer "START". A reply containing "No " adds one to a
 * failure count kept in a file; at three the registration page opens in the browser, otherwise the
 * activity restarts.
 */
package com.evledor.user03.rce;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginRegistrados extends ActionBarActivity {
	/**
	 * Count of unregistered replies; no_registrado reloads it from historial.txt before each
	 * increment and resets it at 3.
	 */
	int Incorrecto = 0;
	/**
	 * Size in chars of each chunk read by readHistory and Cargar.
	 */
	static final int READ_BLOCK_SIZE = 100;
	Button blogin;
	EditText user;
	EditText pwd;
	String nDocumento	;
	String nClave;
	private EditText textBox;
	/**
	 * Shared with Caller: set to "START" before a thread starts, then overwritten with the service
	 * reply or exception text; volatile so the polling loop sees the new value.
	 */
	public static volatile String rslt = "";
	ImageView img;
	Bitmap bitmap;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_login_registrados);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bar));
		actionBar.setDisplayShowTitleEnabled(false);
	
		 img=(ImageView)findViewById(R.id.imageView11); 
         // The download runs on an AsyncTask, and onPostExecute sets the image only when a bitmap
         // was decoded.
         new LoadImage().execute("http://cav.transit.example:89/img_menu2.png");  
		
	
		
		final AlertDialog ad  = new AlertDialog.Builder(this).create();

		Boolean ac = isNetworkAvailable();
		if(ac==null){
			ac = false ;
		}
		// Without a connected network the activity closes and the saved-credential login is never
		// tried.
		if (ac == false) {
			finish();
			Toast.makeText(getBaseContext(),"Requiere tener activo plan de datos o acceso a Wifi" , Toast.LENGTH_LONG).show();
			return;
		}
		
		// Cleared before Cargar so that, if valSubes.txt can't be opened, both stay empty and the
		// button branch below is used.
		nDocumento	="";
		nClave="";
		Cargar();
		
		if (nDocumento!="" && nClave!=""){
				try{

					rslt = "START";
					// Caller reads documento and pwd in run(), so they must be set before start.
					Caller c = new Caller();
					c.documento = nDocumento;
					c.pwd = nClave;
					c.ad = ad;
					c.join();
					c.start();

					// Wait until the login thread stores its result
					while (rslt == "START") {
						try {
							Thread.sleep(10);
						} catch (Exception ex) {
						}
					}
					// cs is assigned inside run, and callsoap keeps a transport exception in
					// error; rethrowing it routes it to the catch below, which shows its text in
					// the dialog.
					if (c.cs.error != null) {
						throw c.cs.error;
					}
					
					String cadena = rslt;
					String subcadena = "No ";
					// Any reply containing "No " (with the trailing space) is treated as a
					// rejection; every other reply counts as success.
					if (cadena.indexOf(subcadena)!=-1){
						no_registrado();
					}
					else{
						// The trimmed credentials go to MisTarjetas as extras "tar" and "pas" and
						// are saved with Guardar, so the next launch logs in without typing.
						Intent i = new Intent(LoginRegistrados.this,MisTarjetas.class);
						i.putExtra("tar", "" + nDocumento.trim());
						i.putExtra("pas", "" + nClave.trim());
						Guardar(nDocumento,nClave);
						startActivity(i);
						finish();
					}

				}
				catch (Exception ex){
					ad.setTitle("Error!");
					ad.setMessage(ex.toString());
					ad.show();
				}
			
		}else{
		
		// Manual path: the fields are looked up only when no saved pair was loaded.
		user = (EditText) findViewById(R.id.usuario);
		pwd = (EditText) findViewById(R.id.editTextpwd);
		
		findViewById(R.id.Blogin).setOnClickListener(  
				
				new View.OnClickListener() {
					public void onClick(View v) {
					
						final String campo1 = user.getText().toString();
						final String campo2 = pwd.getText().toString();
						
						// Both fields must be non-empty; otherwise err_login vibrates and shows a
						// toast, and the service is not called.
						if (campo1 != null && campo2 != null && !campo1.equals("") && !campo2.equals("")){
									
									try{
										
										rslt = "START";
										Caller c = new Caller();
										c.documento = campo1;
										c.pwd = campo2;
										c.ad = ad;
										c.join();
										c.start();

										// Wait until the login thread stores its result
										while (rslt == "START") {
											try {
												Thread.sleep(10);
											} catch (Exception ex) {
											}
										}
										if (c.cs.error != null) {
											throw c.cs.error;
										}
										
										String cadena = rslt;
										
										String subcadena = "No ";
										if (cadena.indexOf(subcadena)!=-1){
											no_registrado();
										}
										else{
											Intent i = new Intent(LoginRegistrados.this,MisTarjetas.class);
											i.putExtra("tar", "" + campo1.trim());
											i.putExtra("pas", "" + campo2.trim());
											// Writing the pair only after an accepted reply means
											// the file read by Cargar holds a pair the service
											// took.
											Guardar(campo1,campo2);
											startActivity(i);
											finish();
										}
		
									}
									catch (Exception ex){
										ad.setTitle("Error!");
										ad.setMessage(ex.toString());
										ad.show();
									}
							
						}
						else{
							err_login();
						}
					}
				});
		}
	}
	
	/**
	 * Reads historial.txt in 100-char chunks and parses the trimmed text as the failure count; an
	 * empty file gives 0, and a missing file leaves Incorrecto unchanged because the IOException
	 * is caught.
	 */
	private void readHistory() {
		try {
			FileInputStream fis = openFileInput("historial.txt");
			InputStreamReader isrr = new InputStreamReader(fis);
			char[] inputBuffer = new char[READ_BLOCK_SIZE];
			String s = ""; int charRead;
			while ((charRead=isrr.read(inputBuffer))>0) {
			// char to string conversion
			String readString =
			String.copyValueOf(inputBuffer,0,charRead);
			s +=readString;
			inputBuffer = new char[READ_BLOCK_SIZE];
			}
			 String num = s.trim();
			 if (num!=null && !num.equals("")){
				 Incorrecto = Integer.parseInt(s.trim());
			 }else
			 {
				 Incorrecto = 0;
			 }
			isrr.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Replaces historial.txt with the current count as decimal text, private to the app.
	 */
	private void writeHistory() {
		try {
			FileOutputStream fos = openFileOutput("historial.txt",
					MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			String strval = String.valueOf(Incorrecto);
			osw.write(strval);
			osw.flush();
			osw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * True only when there is an active network and it reports connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnected();
	}

	public void err_login() {
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		v.vibrate(200);
		Toast toast1 = Toast.makeText(getApplicationContext(),
				"Error:Nombre de usuario o password incorrectos", Toast.LENGTH_SHORT);
		toast1.show();
	}

	/**
	 * Keeps the count across restarts by reloading, incrementing and saving it. Example: file
	 * holds 2 → read 2, becomes 3, reset to 0 and saved, and the registration page opens; file
	 * holds 0 → becomes 1, saved, and the activity restarts.
	 */
	public void no_registrado() {
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		v.vibrate(200);
		
		readHistory();
		
		Incorrecto++;
		if (Incorrecto >= 3) {
			Incorrecto = 0;
			writeHistory();
			Toast t = Toast.makeText(getApplicationContext(),
					"Registre usuario en página web", Toast.LENGTH_LONG);
			t.show();
			Uri uri = Uri.parse("http://www.transit.example/index.php/registrate");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			finish();
			startActivity(intent);
		} else {
			writeHistory();
		
			Toast toast1 = Toast.makeText(getApplicationContext(),
					"Usuario no registrado, vuelva intentar.",
					Toast.LENGTH_SHORT);
			toast1.show();
			// Relaunching the same intent after finish gives a fresh screen with empty fields.
			Intent i = getIntent();
			finish();
			startActivity(i);
		}
	}

	/**
	 * Stores trimmed "documento,clave", replacing any earlier content; Cargar splits it at the
	 * first comma.
	 */
	private void Guardar(String documento, String clave){
		String str= documento.trim()+","+clave.trim();
		try {
            FileOutputStream fos = openFileOutput("valSubes.txt",
                    MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            // Write the string to the file
            osw.write(str);
 
            /* ensure that everything is
             * really written out and close */
            osw.flush();
            osw.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * Reads valSubes.txt and splits it at the first comma: "123,ab,c" gives nDocumento "123" and
	 * nClave "ab,c", so a key containing commas stays whole.
	 */
	private void Cargar() {
        try {
            FileInputStream fis = openFileInput("valSubes.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            String s = "";
            int charRead;
            
            while ((charRead = isr.read(inputBuffer))>0) {                
                // char to string conversion
                String readString = 
                    String.copyValueOf(inputBuffer,0,charRead);
                s +=readString;       
                inputBuffer = new char[READ_BLOCK_SIZE];
            }
             String match = ",";

	         int Position = s.indexOf(match);
	         int Cantidad = s.length();
	         		
                        nDocumento = s.substring(0,Position);
                        nClave = s.substring(Position + 1, Cantidad);
            
            isr.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
	
	/**
	 * Builds a SOAP 1.1 ValidarAcceso request with string properties Documento and Clave, using
	 * .NET encoding, and posts it to the service URL.
	 */
	public class callsoap {
		String SOAP_ACTION = "http://WebServicesEvledor.org/ValidarAcceso";
		String METHOD_NAME = "ValidarAcceso";
		String NAMESPACE = "http://WebServicesEvledor.org/";
		String URL = "http://cav.transit.example:83/AppEvledor.asmx";
		public Exception error;

		public String login(String documento, String clave) {

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("Documento");
			pi.setValue(documento);
			pi.setType(String.class);
			request.addProperty(pi);

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("Clave");
			pi1.setValue(clave);
			pi1.setType(String.class);
			request.addProperty(pi1);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(URL);

			Object response = null;

			// On failure the exception is kept in error for the caller to rethrow, and its text
			// becomes the return value, so rslt still moves off "START" and the polling loop ends.
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				response = envelope.getResponse();

			} catch (Exception exception) {
				error = exception;
				response = exception.toString();
			}

			return response.toString();
		}

	}

	/**
	 * Runs one login away from the calling thread and publishes the reply, or the exception text,
	 * in rslt.
	 */
	public class Caller extends Thread {

		public String documento;
		public String pwd;
		public callsoap cs;
		public AlertDialog ad;

		public void run() {
			try {
				cs = new callsoap();

				String resp = cs.login(documento, pwd);
				rslt = resp;

			} catch (Exception ex) {
				rslt = ex.toString();
			}

		}
	}
	


	/**
	 * Downloads and decodes one image URL; after a failure it returns the bitmap field as it
	 * stands, which is null if no earlier download succeeded.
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
