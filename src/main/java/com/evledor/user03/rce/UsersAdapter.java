/*
 * Binds User items to rows of the item_user layout, putting four of each user's fields into four
 * text views and reusing recycled rows.
 */
package com.evledor.user03.rce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class UsersAdapter extends ArrayAdapter<User> 
{
	public UsersAdapter(Context context, ArrayList<User> users) 
	{
        // Resource id 0 is passed because getView inflates item_user itself and never lets the
        // base class build a row.
        super(context, 0, users);
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
		//get data at position
        User user = getItem(position);
        //check or create
        if (convertView == null) 
        {
            // Inflates only when there is no recycled row; attachToRoot false leaves it to the
            // ListView to add the view.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvTarjeta)).setText(user.name);
        ((TextView) convertView.findViewById(R.id.tvFecha)).setText(user.hometown);
        ((TextView) convertView.findViewById(R.id.tvImporte)).setText(user.name2);
        ((TextView) convertView.findViewById(R.id.tvConcepto)).setText(user.hometown2);
        return convertView;
    }
}
