/*
 * Binds Userr items to list rows, showing each item's text after a leading space in the base text
 * view.
 */
package com.evledor.user03.rce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class UsersAdapterr extends ArrayAdapter<Userr> 
{
	private Context contextC;
	private Intent intentC;
	private static String name;
	
	//constructor
	public UsersAdapterr(Context context, ArrayList<Userr> users, Intent intent) 
	{
        super(context, 0, users);
        intentC = intent;
        contextC = context;
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
		//get data at position
        Userr user = getItem(position);
        //check or create
        if (convertView == null) 
        {
            // Inflates only when no recycled row is given; a recycled row is refilled below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_userr, parent, false);
        }
        
				// The intent given to the constructor must carry extras; otherwise getExtras
				// returns null and this line throws outside the try.
				Bundle bundle = intentC.getExtras();
				name = bundle.getString("name");
				
				TextView tvName = convertView.findViewById(R.id.base);
		        tvName.setOnClickListener(new View.OnClickListener() 
		        {
					
					@Override
					public void onClick(View v) 
					{
					}
				});
		        
		        try 
	        {
	        	// A null name shows as the word null, since string concatenation converts it.
	        	tvName.setText(" " + user.name);
				
			}
	        catch (Exception e) 
	        {
				e.printStackTrace();
			}
        
        return convertView;
    }
}
