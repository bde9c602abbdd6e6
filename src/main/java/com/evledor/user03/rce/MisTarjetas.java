/*
 * Shows the name passed in the tar extra and lets the user type a card number. One button opens
 * datosTarjeta and the other opens Usos, and each passes the trimmed number as tarj. The screen
 * must be started with extras, because getExtras() is read without a check.
 */
package com.evledor.user03.rce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class MisTarjetas extends ActionBarActivity {
    EditText tarjeta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_tarjetas);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.textViewNombre)).setText(getIntent().getExtras().getString("tar"));
        tarjeta = (EditText) findViewById(R.id.editTextTarjeta);

        findViewById(R.id.btnrecargas).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                abrir(datosTarjeta.class);
            }
        });

        findViewById(R.id.btnusos).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                abrir(Usos.class);
            }
        });
    }

    /**
     * Both buttons share this method, and it reads the card field at click time rather than at
     * creation, so the next screen receives whatever was typed last.
     */
    private void abrir(Class<?> pantalla) {
        Intent i = new Intent(MisTarjetas.this, pantalla);
        i.putExtra("tarj", tarjeta.getText().toString().trim());
        startActivity(i);
    }
}
