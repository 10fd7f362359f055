/*
 * Lists the user's categories, which are the keys of the "CategoryPreference" shared preferences
 * file, and lets the user open one or add a new one. The list is read into catarray in onCreate
 * and again in onResume. The adapter built in onCreateView holds that same list object, so
 * refreshes must clear and refill it rather than replace it. Tapping a row pushes a
 * ManageCatPageFragment for that name onto the back stack. Adding a category writes its key to the
 * category file and opens a per-category file named "CategoryPreference" plus the name, which
 * ManageCatPageFragment reads and clears.
 */
package com.brinevik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ManageCatFragment extends Fragment {

    private ListView lv;
    private ManageCatListAdapter adapter;
    /**
     * Shared with the adapter by reference; getCategoryList and addCategory change it in place so
     * the ListView reads the same data.
     */
    private ArrayList<String> catarray = new ArrayList<String>();
    private static final String TAG = "ManageCatFragment";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Fills catarray before onCreateView builds the adapter around it, so the first layout
        // already has rows.
        getCategoryList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.managecat_main, null, false);
        
        lv = (ListView) view.findViewById(R.id.list_view);
        adapter = new ManageCatListAdapter(getActivity(), R.layout.managecat_item, catarray);
        lv.setAdapter( adapter );
		lv.setItemsCanFocus(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				String catname = (String) parent.getItemAtPosition(position);
				ManageCatPageFragment mcpf = new ManageCatPageFragment();
				// The page fragment uses catname in its own onCreateView to build its adapter and
				// file names, so it must be set before the transaction commits.
				mcpf.catname = catname;
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, mcpf);
				// The back stack entry lets the page screen's home button and onBackPressed return
				// to this list.
				transaction.addToBackStack(null);
				transaction.commit();
            }
		});
		return view;
	}
	
    /**
     * Rebuilds catarray from every key in the category file; the stored values are ignored, since
     * addCategory writes an empty string. getAll gives no defined order, so rows are not sorted.
     */
    private void getCategoryList() {
        //restore like category list
        String CAT_PREFS_NAME = "CategoryPreference";
        SharedPreferences settings = getActivity().getSharedPreferences(CAT_PREFS_NAME, Context.MODE_PRIVATE);
        String category;
        
		// Clearing first keeps the repeated calls from onCreate and onResume from duplicating
		// rows.
		catarray.clear();
		try {
			Map<String, ?> keys = settings.getAll();
        	 for (Map.Entry<String, ?> entry : keys.entrySet()) {
        		 category = entry.getKey();
        		 catarray.add(category);
        	 }
		}
		catch(NullPointerException e){
		}
    }
	
	@Override
    public void onResume(){
        super.onResume();
    	// Reloads catarray so that a category deleted on the page screen is gone from the list
    	// data when this fragment comes back.
    	getCategoryList();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
		
        int id = item.getItemId();
 
        switch(id)
        {
	        // The up arrow acts like the back button, popping the previous back stack entry.
	        case android.R.id.home:
	        	getActivity().onBackPressed();
	        	ret = true;
		       	break;
        	case R.id.action_add_cat:
        		popNewCategory();
        		ret = true;
		       	break;
        	case R.id.action_logout:
        		 MainActivity activity = (MainActivity) getActivity();
        		 activity.logoutFacebook();
        		 ret = true;
        		 break;
		    default:
		    	ret = super.onOptionsItemSelected(item);
        }	
        return ret;
	}
	
	/**
	 * Asks for a name in a dialog; only the OK button acts, passing the text to addCategory, while
	 * Cancel just closes it.
	 */
	private void popNewCategory() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		String string_category_pop = getString(R.string.text_add_category);
		alert.setTitle(string_category_pop);

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		alert.setView(input);
		String string_ok = getString(R.string.text_ok);
		alert.setPositiveButton(string_ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  // The text goes through exactly as typed, with no trimming.
		  addCategory(input.getText().toString());
		  }
		});
		String string_cancel = getString(R.string.text_cancel);
		alert.setNegativeButton(string_cancel, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		   // Canceled.
		  }
		});
		alert.show();
	}
	
	/**
	 * Registers a new category in two places: its name as a key in the category file, and a
	 * per-category file that will hold page ids. A name already present shows a toast instead. The
	 * in-memory list is updated directly, without a reload.
	 */
	private void addCategory( String catname ) {
		String CAT_PREFS_NAME = "CategoryPreference";
		SharedPreferences settings = getActivity().getSharedPreferences(CAT_PREFS_NAME, Context.MODE_PRIVATE);
		// A name that can't name a file of its own (empty, or holding a path separator) is not added.
		if (catname.length() == 0 || catname.contains(File.separator)) return;
		if(!settings.contains(catname)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(catname, "");
			editor.commit();
			// Built the same way ManageCatPageAdapter and ManageCatPageFragment build it; for
			// example, "Music" gives the file "CategoryPreferenceMusic".
			String CAT_PAGE_PREFS_NAME = CAT_PREFS_NAME + catname;
			SharedPreferences settingsn = getActivity().getSharedPreferences(CAT_PAGE_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editorn = settingsn.edit();
			// The editor has no changes, so this commit adds no keys; pages are added later by
			// ManageCatPageFragment.handleClick.
			editorn.commit();
			// Appended rather than reloaded, so the new row shows at the end until the next
			// getCategoryList.
			catarray.add(catname);
			adapter.notifyDataSetChanged();
		}
		else {
			String string_already_category = getString(R.string.text_already_category);
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), string_already_category, 2);
			toast.show();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Clearing drops items other fragments put in the menu, leaving only this screen's
	    // managecat actions.
	    menu.clear();
	    inflater.inflate(R.menu.managecat, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
    
}
