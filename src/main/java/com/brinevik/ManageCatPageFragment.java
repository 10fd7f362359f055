/*
 * Lets the user choose which pages belong to one category, named by catname, which the caller sets
 * before the view is created. Every page in the "PageNamePreference" file becomes a row. Tapping a
 * row toggles its page id in the category file, "CategoryPreference" plus catname, mirrors the
 * change in the activity's likecatlistc, and then asks the navigation drawer to update. The menu
 * can delete the whole category: its key in the category file, the per-category file's contents
 * and its entry in likecatlistc, after which the screen goes back.
 */
package com.brinevik;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

public class ManageCatPageFragment extends Fragment {

	private ListView lv;
	/**
	 * Must be set before onCreateView, which passes it to the adapter; every file name below is
	 * also built from it.
	 */
	public String catname;
	private ManageCatPageAdapter adapter;
	private ArrayList<LikeItem> likeitemlist;
    private static final String TAG = "ManageCatFragment";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.managecatpage_main, null, false);
        // A fresh list each time the view is created, so building the view again after a
        // back-stack return doesn't duplicate rows.
        likeitemlist = new ArrayList<LikeItem>();
        lv = (ListView) view.findViewById(R.id.list_view);
        adapter = new ManageCatPageAdapter(getActivity(), R.layout.managecatpage_item, likeitemlist, catname);
        lv.setAdapter( adapter );
        // The list is filled after setAdapter, hence the notifyDataSetChanged that follows.
        addInterestList(likeitemlist);
        adapter.notifyDataSetChanged();
		lv.setItemsCanFocus(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// handleClick returns the new state, which is put on the tapped row's checkbox
				// directly so the tick changes without rebinding the row.
				final LikeItem likeitem = (LikeItem) parent.getItemAtPosition(position);
				boolean click = handleClick(likeitem.getId());
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBox1);
				checkbox.setChecked(click);
            }
		});
		return view;
	}
	
	/**
	 * Makes one LikeItem per entry of the page-name file, taking the key as the page id, the
	 * stored value's toString as the name, and an empty third argument.
	 */
	private void addInterestList (ArrayList<LikeItem> likeitemlist) {
        //restore page name data
        String PAGEN_PREFS_NAME = "PageNamePreference";
        SharedPreferences settingsn = getActivity().getSharedPreferences(PAGEN_PREFS_NAME, Context.MODE_PRIVATE);
        
        String pageid, pagename;
        
		try {
			Map<String, ?> keys = settingsn.getAll();
        	 for (Map.Entry<String, ?> entry : keys.entrySet()) {
        		 pageid = entry.getKey();
        		 pagename = entry.getValue().toString();
        		 final LikeItem likeitem = new LikeItem (pageid, pagename, "");
        		 likeitemlist.add(likeitem);
        	 }
        	
		}
		catch(NullPointerException e){
		}
	}
	
	/**
	 * Toggles pageid in the category's file and returns the new membership: an absent id is added
	 * (true) and a present one is removed (false). Either way a LikeItem built with an empty name
	 * and catname goes to likecatlistc, then the drawer's updateCategory runs.
	 */
	private boolean handleClick(final String pageid) {
		String CAT_PAGE_PREFS_NAME = "CategoryPreference" + catname;
		SharedPreferences settings = getActivity().getSharedPreferences(CAT_PAGE_PREFS_NAME, Context.MODE_PRIVATE);

		if(!settings.contains(pageid)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(pageid, "");
			// Committed before the activity's list is touched, so
			// ManageCatPageAdapter.checkSelected reads the new state on any later rebind.
			editor.commit();
			final LikeItem likeitem = new LikeItem(pageid, "", catname);
			MainActivity activity = (MainActivity) getActivity();
			
			activity.likecatlistc.addLikeItem( likeitem );
			activity.mNavigationDrawerFragment.updateCategory();
			return true;
		}
		else {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(pageid);
			editor.commit();
			final LikeItem likeitem = new LikeItem(pageid, "", catname);
			MainActivity activity = (MainActivity) getActivity();
			
			activity.likecatlistc.removeLikeItem( likeitem );
			activity.mNavigationDrawerFragment.updateCategory();
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
		
        int id = item.getItemId();
 
        switch(id)
        {
        	case android.R.id.home:
	        	getActivity().onBackPressed();
	        	ret = true;
		       	break;
        	case R.id.action_delete_cat:
        		deleteCategory();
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
	 * Deletion happens only on OK; Cancel leaves both files and likecatlistc untouched.
	 */
	private void deleteCategory() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		String string_category_delete = getString(R.string.text_delete_category);
		alert.setTitle(string_category_delete);
		
		String string_ok = getString(R.string.text_ok);
		alert.setPositiveButton(string_ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  MainActivity activity = (MainActivity) getActivity();
		  // Removes the category from three places in turn: the activity's in-memory list, the
		  // name key in the category file, and every page id in the per-category file.
		  activity.likecatlistc.removeCategory(catname);
		  String CAT_PREFS_NAME = "CategoryPreference";
		  SharedPreferences settings = getActivity().getSharedPreferences(CAT_PREFS_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.remove(catname);
		  editor.commit();
		  String CAT_LIST_PREFS_NAME = CAT_PREFS_NAME + catname;
		  SharedPreferences settingsn = getActivity().getSharedPreferences(CAT_LIST_PREFS_NAME, Context.MODE_PRIVATE);
		  // The file is emptied, not deleted, so adding the same name again starts with no pages
		  // ticked.
		  settingsn.edit().clear().commit();
		  activity.mNavigationDrawerFragment.updateCategory();
		  // Back pops to ManageCatFragment, whose onResume reloads its list without this name.
		  getActivity().onBackPressed();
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
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Replaces any inherited items with this screen's delete, logout and other managecatpage
	    // actions.
	    menu.clear();
	    inflater.inflate(R.menu.managecatpage, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
    
}
