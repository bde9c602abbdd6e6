/*
 * Lists the points of sale nearest to a position given by the caller and opens Recarga for the one
 * tapped. The tar and pas extras carry that position as latitude and longitude strings. SimpleTask
 * calls the Ubicacion SOAP service off the main thread and fills puntos from each returned row.
 * Back on the main thread, it attaches an adapter over puntos. ubicacion is static, and mapsPuntos
 * reuses the same call.
 */
package com.evledor.user03.rce;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Puntos extends ActionBarActivity {

    static final String SOAP_ACTION = "http://WebServicesEvledor.org/Ubicacion";
    static final String METHOD_NAME = "Ubicacion";
    static final String NAMESPACE = "http://WebServicesEvledor.org/";
    static final String URL = "http://cav.transit.example:83/AppEvledor.asmx";

    String n1;
    String n2;
    ListView lista;
    /**
     * SimpleTask fills this list, and both the adapter and the click handler read it, so a tapped
     * position indexes the same list that is shown.
     */
    private ArrayList<point> puntos = new ArrayList<point>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntos);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);

        Bundle bundle = getIntent().getExtras();
        n1 = bundle.getString("tar");
        n2 = bundle.getString("pas");
        lista = (ListView) findViewById(R.id.lvpuntos);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Forwards the tapped point's name and address as val4 and val5, plus the original
            // position unchanged under the same keys it arrived with.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Puntos.this, Recarga.class);
                i.putExtra("val4", puntos.get(position).name);
                i.putExtra("val5", puntos.get(position).hometown);
                i.putExtra("tar", n1);
                i.putExtra("pas", n2);
                startActivity(i);
            }
        });
        new SimpleTask().execute();
    }

    /** Ubicacion: the points of sale nearest to (lat, lon), each row Id, Nombre, Direccion, Latitud, Longitud, Distancia. */
    static List<SoapObject> ubicacion(String lat, String lon) throws Exception {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("lat1", lat);
        request.addProperty("lon1", lon);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet selects ksoap2's .NET-compatible encoding, and implicitTypes leaves out xsi:type
        // attributes on the two parameters.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(URL).call(SOAP_ACTION, envelope);
        Object result = envelope.getResponse();
        List<SoapObject> rows = new ArrayList<SoapObject>();
        // Each child of the response object is one row. If the response is not a SoapObject, the
        // loop never runs and an empty list is returned.
        for (int i = 0; result instanceof SoapObject && i < ((SoapObject) result).getPropertyCount(); i++) {
            rows.add((SoapObject) ((SoapObject) result).getProperty(i));
        }
        return rows;
    }

    private class SimpleTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (SoapObject row : ubicacion(n1, n2)) {
                    // Keeps only columns 1 and 2 of each row, the name and the address, in the
                    // order the server sent them.
                    puntos.add(new point(row.getProperty(1).toString(), row.getProperty(2).toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // simple_list_item_2 has two text lines; getView fills text1 with the name and text2
            // with the address instead of using the item's toString.
            lista.setAdapter(new ArrayAdapter<point>(Puntos.this, android.R.layout.simple_list_item_2, android.R.id.text1, puntos) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).name);
                    ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).hometown);
                    return row;
                }
            });
        }
    }
}
