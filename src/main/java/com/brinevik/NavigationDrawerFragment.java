/*
 * Builds the navigation drawer. onCreateView inflates the ListView and routes row taps to
 * selectItem. setUp needs that view to exist first: it gives the view a DrawerListAdapter over the
 * categories, hooks an ActionBarDrawerToggle into the DrawerLayout and selects row 0. selectItem
 * closes the drawer and reports the position to the host activity, which onAttach keeps as
 * NavigationDrawerCallbacks. The dl list is shared with the adapter, and getTitle and
 * getSelectedCat index it by the position a click reports.
 */
package com.brinevik;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The navigation drawer: its rows come from DrawerListAdapter, and a click hands the row position
 * to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Created in setUp and null until then, so onOptionsItemSelected relies on setUp having run.
     */
    public ActionBarDrawerToggle mDrawerToggle;

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private DrawerListAdapter adapter;
    /**
     * Passed to DrawerListAdapter in setUp and returned from it; getTitle and getSelectedCat look
     * rows up here by drawer position.
     */
    private ArrayList<DrawerItem> dl = new ArrayList<DrawerItem>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement
        // NavigationDrawerCallbacks; selectItem calls through this reference.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the fragment's onOptionsItemSelected is not called and the home button
        // never reaches the drawer toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Fills the drawer from the categories, wires it to the action bar and selects the first row.
     * Returns the drawer rows in list order.
     */
    public ArrayList<DrawerItem> setUp(int fragmentId, DrawerLayout drawerLayout, LikeCatList likecatlistc) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        adapter = new DrawerListAdapter(getActivity(), R.layout.drawer_item, likecatlistc, dl);
        mDrawerListView.setAdapter(adapter);

        // The cast requires a MainActivity host; the two settings let the home icon act as the
        // drawer toggle.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilding the options menu on each open and close lets it change with
                // isDrawerOpen.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the toggle's indicator to the drawer's current state now that the listener is
        // added.
        mDrawerToggle.syncState();
        // Row 0 is reported at start-up, and since mDrawerLayout is set by now the drawer is
        // closed as well.
        selectItem(0);
        return dl;
    }

    private void selectItem(int position) {
        // Null for a tap that comes before setUp; the activity is still notified.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Expects a row position of 0 or more; the home and bookmark codes -1 and -2 are handled only
     * by getSelectedCat.
     */
    public CharSequence getTitle(int position) {
        return dl.get(position).name;
    }

    /**
     * The pages of the category row at position; null for home (-1) and bookmarks (-2).
     */
    public LikeList getSelectedCat(int position) {
        return position < 0 ? null : dl.get(position).likelist;
    }

    public void updateCategory() {
        adapter.updateCategory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
