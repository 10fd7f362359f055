/*
 * Shows each category name in the list it is given as one managecat_item row. Recycled row views
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.brinevik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ManageCatListAdapter extends ArrayAdapter<String>{
	
	private Context context;
	private ArrayList<String> catarray;
	private static final String TAG="ManageCatListAdapter";
	
	public ManageCatListAdapter(Context context, int textViewResourceId, ArrayList<String> catarray) {
	    super(context, textViewResourceId, catarray);
	    this.catarray = catarray;
	    this.context = context;
	}
		
	private class ViewHolder
	{
		public TextView catname;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder viewHolder = null;
	    // A recycled row already carries its ViewHolder in its tag, so the findViewById lookup
	    // happens only when a row is first inflated.
	    View v = convertView;
	    if(convertView == null) {
	        //inflate your layout and do not attach it to the parent!
			viewHolder = new ViewHolder();
	    	LayoutInflater inflater = LayoutInflater.from(context);
	    	v = inflater.inflate(R.layout.managecat_item, parent, false);
	    	
	    	viewHolder.catname = ((TextView) v.findViewById(R.id.catname));
	    	v.setTag(viewHolder);
	    } else {
	        viewHolder = (ViewHolder) convertView.getTag();
	    }
	    
	    // Reads the list the fragment fills and changes, so position must be below that list's
	    // current size.
	    final String catname = catarray.get(position);
		viewHolder.catname.setText(catname);
	    return v;
	}
	
}
