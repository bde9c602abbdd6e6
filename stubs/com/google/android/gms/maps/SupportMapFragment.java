/*
 * Stand-in for the Google Maps client, which can't be had here (no served version has getMap()): no map is drawn.
 * The fragment shows a plain placeholder and hands out a GoogleMap that keeps what the app puts on it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(getActivity());
        placeholder.setText("Mapa");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.rgb(0xc8, 0xe6, 0xc9));
        return placeholder;
    }

    public GoogleMap getMap() {
        return map;
    }
}
