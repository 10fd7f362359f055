/*
 * Lets the user pick a category for the page held in pageid, or add a new category. Category names
 * are the keys of the "CategoryPreference" preferences, and each category keeps its page ids as
 * keys of its own preferences named "CategoryPreference" plus the category name. catarray is
 * refilled from storage in onCreate and onResume and is the same list the adapter shows, so
 * additions go to both at once.
 */
package com.brinevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class CatFragment extends Fragment {
	
	private static final String TAG = "FollowFragment";
	private ListView lv;
	private ArrayList<String> catarray = new ArrayList<String>();
	private ManageCatListAdapter adapter;
	/**
	 * Read when a category is tapped, so it must be set before the user picks one.
	 */
	public String pageid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getCategoryList();	
	}
	
	@Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cat_main, null, false);
		lv = (ListView) view.findViewById(R.id.list_view);
		adapter = new ManageCatListAdapter(getActivity(), R.layout.cat_item, catarray);
        lv.setAdapter(adapter);
        lv.setItemsCanFocus(false);
        AdapterView.OnItemClickListener mapclickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				String catname = (String) parent.getItemAtPosition(position);
				// The fragment is closed after every tap, whether or not the page was already in
				// that category.
				handleClick(pageid, catname);
				getActivity().onBackPressed();
			}
		};
        lv.setOnItemClickListener(mapclickListener);
		return view;
	}
	
	private void getCategoryList() {
		String CAT_PREFS_NAME = "CategoryPreference";
		SharedPreferences settings = getActivity().getSharedPreferences(CAT_PREFS_NAME, 0);
		// Cleared first so calling this again, as onResume does, does not repeat names.
		catarray.clear();
		try {
			@SuppressWarnings("unchecked")
  			Map<String,String> keys = (Map<String, String>) settings.getAll();
  			for (Map.Entry<String,String> entry : keys.entrySet()) {
  				String catname = entry.getKey();
  				catarray.add(catname);
  			}
		} catch(NullPointerException e) {
			
		}
	}
	
	private void handleClick(String pageid, String catname) {
		// Each category's pages live in a separate preferences store whose name embeds the
		// category name.
		String CAT_PAGE_PREFS_NAME = "CategoryPreference" + catname;
		SharedPreferences settings = getActivity().getSharedPreferences(CAT_PAGE_PREFS_NAME, 0);
		// A page already in the category is left as is, so nothing is stored or added twice;
		// otherwise the activity's list and the drawer are updated to match the stored entry.
		if (!settings.contains(pageid)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(pageid, "");
			editor.commit();
			LikeItem likeitem = new LikeItem(pageid, "", catname);
			MainActivity activity = (MainActivity)getActivity();
			activity.likecatlistc.addLikeItem(likeitem);
			activity.mNavigationDrawerFragment.updateCategory();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getCategoryList();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
	        getActivity().onBackPressed();
	    }
		else if (id == R.id.action_add_cat) {
			popNewCategory();
		}
		else if(id == R.id.action_logout) {
			MainActivity activity = (MainActivity)getActivity();
			activity.logoutFacebook();
		}
		else {
			// Unhandled items go to the superclass; the three handled ones return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private void popNewCategory() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		String string_category_pop = getString(R.string.text_add_category);
		alert.setTitle(string_category_pop);

		final EditText input = new EditText(getActivity()); 
		alert.setView(input);
		String string_ok = getString(R.string.text_ok);
		alert.setPositiveButton(string_ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  addCategory(input.getText().toString());
		  }
		});
		String string_cancel = getString(R.string.text_cancel);
		alert.setNegativeButton(string_cancel,
		  new DialogInterface.OnClickListener() {
		    // Cancel does nothing beyond closing the dialog.
		    public void onClick(DialogInterface dialog, int whichButton) {
	    }
	  });
	
		alert.show();	
	}
	
	private void addCategory(String catname) {
		String CAT_PREFS_NAME = "CategoryPreference";
		SharedPreferences settings = getActivity().getSharedPreferences(CAT_PREFS_NAME, 0);
		// A name that can't name a file of its own (empty, or holding a path separator) is not added.
		if (catname.length() == 0 || catname.contains(File.separator)) return;
		// An existing name is ignored, so duplicates never reach catarray.
		if(!settings.contains(catname)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(catname, "");
			editor.commit();
			String CAT_PAGE_PREFS_NAME = "CategoryPreference" + catname;
			// Opens the category's own store, named as in handleClick, with no entries yet.
			SharedPreferences settingsn= getActivity().getSharedPreferences(CAT_PAGE_PREFS_NAME, 0);
			SharedPreferences.Editor editorn = settingsn.edit();		
			editorn.commit();
			// Added to the adapter's list directly rather than reloading, so the new name appears
			// at the end.
			catarray.add(catname);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items from another menu are not kept alongside managecat's.
		menu.clear();
		inflater.inflate(R.menu.managecat, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
}
