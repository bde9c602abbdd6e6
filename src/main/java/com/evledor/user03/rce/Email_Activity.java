/*
 * Gathers a recipient, subject and body from three text fields and, when the send button is
 * pressed, passes them to a mail app through a system chooser; the screen never sends mail itself.
 */
package com.evledor.user03.rce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

public class Email_Activity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);

        findViewById(R.id.btnenviar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                // EXTRA_EMAIL expects a String array, so the one trimmed address is wrapped in a
                // one-element array.
                email.putExtra(Intent.EXTRA_EMAIL, new String[] {texto(R.id.editTextPara)});
                email.putExtra(Intent.EXTRA_SUBJECT, texto(R.id.editTextAsunto));
                email.putExtra(Intent.EXTRA_TEXT, texto(R.id.editTextMensaje));
                startActivity(Intent.createChooser(email, "Enviar correo"));
            }
        });
    }

    /**
     * Returns the text of the EditText with this id, with surrounding spaces removed; the id must
     * name an EditText in activity_email or the cast fails.
     */
    private String texto(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
