/*
 * Shows a fixed mobile web page in a WebView that fills the whole content area, under the same
 * styled, title-less action bar as the other screens.
 */
package com.evledor.user03.rce;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

public class Noticias extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);
        web.loadUrl("http://m.twitter.com/transporte_ejemplo");
    }
}
