/*
 * Lists the followed pages stored in shared preferences and unfollows a page when its row is
 * tapped. onCreateView reads each page id and name into the list behind FollowListAdapter. A tap
 * runs cancelFollow, which deletes the page from the followed set and from every category holding
 * it, then rebuilds the drawer's categories. The row is then dropped from the list and the adapter
 * refreshed. The options menu offers going back and logging out through MainActivity.
 */
package com.brinevik;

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
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class FollowFragment extends Fragment {
    private static final String TAG="FollowFragment";

    FollowListAdapter adapter;

    private ListView lv;

    private ArrayList<SearchElement> searcharray = new ArrayList<SearchElement>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final String PAGEN_PREFS_NAME = "PageNamePreference";

        // Cleared first so that building the view again does not add each page twice.
        searcharray.clear();
        try {
            SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(PAGEN_PREFS_NAME, 0);
            Map<String, ?> keys = settings.getAll();

            // Each entry maps a page id to its name. A null value throws NullPointerException,
            // which ends the loop and keeps the pages read so far.
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                String pageid = entry.getKey();
                String name = entry.getValue().toString();
                SearchElement searchelement = new SearchElement(pageid, name, 0);
                searcharray.add(searchelement);
            }
        } catch (NullPointerException e) {

        }

        View view = inflater.inflate(R.layout.follow_main, null, false);

        lv = (ListView) view.findViewById(R.id.list_view);
        adapter = new FollowListAdapter(getActivity(), R.layout.follow_item, searcharray);
        lv.setAdapter(adapter);
        lv.setItemsCanFocus(false);

        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                SearchElement searchelement = (SearchElement) parent.getItemAtPosition(position);
                cancelFollow(searchelement);
                // This is the same object the adapter holds, so removing it from the shared list
                // drops its row once the adapter is notified.
                searcharray.remove(searchelement);
                adapter.notifyDataSetChanged();

            }
        });

        return view;
    }

    private void cancelFollow(SearchElement searchelement){
        final String PAGEN_PREFS_NAME = "PageNamePreference";
        SharedPreferences settingsn = getActivity().getSharedPreferences(PAGEN_PREFS_NAME, 0);
        SharedPreferences.Editor editorn = settingsn.edit();

        //check if the page is in the list
        if(settingsn.contains(searchelement.id)) {
            //if yes, remove
            editorn.remove(searchelement.id);
            // commit writes synchronously, so the page is gone from storage before the drawer is
            // rebuilt.
            editorn.commit();
            MainActivity activity = (MainActivity) getActivity();
            // Runs before updateCategory so the drawer is rebuilt from categories that no longer
            // hold the page, and any category left empty disappears from it.
            clearCustomCat(searchelement.id);
            activity.mNavigationDrawerFragment.updateCategory();

            String string_unsubscribed = getString(R.string.text_unsubscribed);
            Toast.makeText(getActivity().getApplicationContext(), string_unsubscribed +" "+searchelement.name  , 2).show();
        }

    }

    /**
     * Category names are the keys of CategoryPreference, and each name has its own preferences
     * file keyed by page id. Example: if page 42 sits in news and sport, both files lose key 42
     * and both in-memory lists lose the item.
     */
    private void clearCustomCat(String pageid) {
        final String CAT_PREFS_NAME = "CategoryPreference";
        SharedPreferences settingsc = getActivity().getSharedPreferences(CAT_PREFS_NAME, 0);
        Map<String, ?> keys = settingsc.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            String catname = entry.getKey();
            final String CAT_PAGE_PREFS_NAME = "CategoryPreference" + catname;
            SharedPreferences settings = getActivity().getSharedPreferences(CAT_PAGE_PREFS_NAME, 0);
            if (settings.contains(pageid)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(pageid);
                editor.commit();

                // Only the id and category are used to remove the item, so the name is left null.
                LikeItem likeitem = new LikeItem(pageid, null, catname);
                MainActivity activity = (MainActivity) getActivity();
                activity.likecatlistc.removeLikeItem(likeitem);

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (id == R.id.action_logout) {
            MainActivity activity = (MainActivity) getActivity();
            activity.logoutFacebook();
        } else {
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items the activity added with this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.follow, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }
}
