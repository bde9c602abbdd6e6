/*
 * Checks two simple screens: Noticias loads its fixed feed address into a WebView, and
 * Email_Activity passes the typed message to the system mail chooser.
 */
package com.evledor.user03.rce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticiasEmailTest {

    @Test
    public void theNewsShowTheCompanysFeed() {
        Noticias noticias = Robolectric.buildActivity(Noticias.class).setup().get();
        // Noticias sets the WebView itself as its content view, so it is the first child of
        // android.R.id.content.
        WebView web = (WebView) ((ViewGroup) noticias.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://m.twitter.com/transporte_ejemplo", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anEmailGoesToThePhonesMailApp() {
        Email_Activity email = Robolectric.buildActivity(Email_Activity.class).setup().get();
        TestSupport.type(email, R.id.editTextPara, "ana@correo.example");
        TestSupport.type(email, R.id.editTextAsunto, "Tarjeta");
        TestSupport.type(email, R.id.editTextMensaje, "Hola");
        email.findViewById(R.id.btnenviar).performClick();
        // The started intent is the chooser, and the ACTION_SEND intent it offers is wrapped
        // inside it under EXTRA_INTENT.
        Intent chooser = TestSupport.next(email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        // The single address comes back as a one-element array, matching how Email_Activity wraps
        // it.
        assertArrayEquals(new String[] {"ana@correo.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Tarjeta", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hola", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
