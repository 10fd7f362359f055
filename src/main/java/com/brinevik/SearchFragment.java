/*
 * Lets the user search pages by name and subscribe to one by tapping it. Every text change sends
 * an asynchronous /search request whose callback refills searcharray, the list shared with the
 * adapter, and refreshes the view. A tap goes through checkLiked: once more than ten pages are
 * stored, the LIKE flag in LikePreference must be true before another page is added, and otherwise
 * a prompt is shown. A new page id is stored with its name in PageNamePreference, and a
 * CatFragment for it replaces this screen.
 */
package com.brinevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * The same list object is handed to the adapter, so any clear or add on it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<SearchElement> searcharray = new ArrayList<SearchElement>();
    ArrayList<HashMap<String, String>> productList;
    private ListView lv;
    EditText inputSearch;
    SearchListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_main, null, false);

        lv = (ListView) view.findViewById(R.id.list_view);

        inputSearch = (EditText) view.findViewById(R.id.inputSearch);

        adapter = new SearchListAdapter(getActivity(), R.layout.search_item, searcharray);

        lv.setAdapter(adapter);

        lv.setItemsCanFocus(false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchElement searchelement = (SearchElement) parent.getItemAtPosition(position);
                // getItemAtPosition reads from the adapter, so this is the SearchElement shown in
                // the tapped row.
                checkLiked(searchelement);
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            // Each keystroke starts its own request; responses can arrive in any order, and each
            // one replaces the list contents.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                doMySearch(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });
        return view;
    }

    /**
     * Subscribes only if the page id is not yet a key in PageNamePreference; the id is stored as
     * key and the name as value, the same pairs SessionControl reads to build its home feeds. On
     * success the new CatFragment is pushed on the back stack, so Back returns to the search; a
     * duplicate only shows a toast with the page name.
     */
    private void addNewPage(String pageid, String pagename) {
        String PAGEN_PREFS_NAME = "PageNamePreference";
        SharedPreferences settingsn = getActivity().getSharedPreferences(PAGEN_PREFS_NAME, 0);
        if (!settingsn.contains(pageid)) {
            SharedPreferences.Editor editor = settingsn.edit();
            editor.putString(pageid, pagename);
            // commit writes synchronously, so the id is stored before the new fragment is shown.
            editor.commit();
            CatFragment df = new CatFragment();
            df.pageid = pageid;
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, df);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            String string_already_subscribed = getString(R.string.text_already_subscribed);
            Toast.makeText(getActivity().getApplicationContext(), string_already_subscribed + " " + pagename, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With up to ten stored pages the page is added at once. With more, LikePreference decides: an
     * empty file is seeded and the prompt shown, a stored LIKE true adds the page, and false shows
     * the prompt again. Example: 11 pages stored and the prompt's like button pressed on an
     * earlier tap leads straight to addNewPage.
     */
    private void checkLiked(SearchElement searchelement) {
        String PAGEN_PREFS_NAME = "PageNamePreference";
        SharedPreferences settings = getActivity().getSharedPreferences(PAGEN_PREFS_NAME, 0);
        Map<String, ?> keys = settings.getAll();
        if (keys.size() > 10) {
            String LIKE_PREFS_NAME = "LikePreference";
            final SharedPreferences settingsl = getActivity().getSharedPreferences(LIKE_PREFS_NAME, 0);
            try {
                Map<String, ?> keysl = settingsl.getAll();
                if (keysl.size() == 0) {
                    SharedPreferences.Editor editor = settingsl.edit();
                    // Seeding the key means later taps take the else branch, where the stored flag
                    // alone decides.
                    editor.putBoolean("LIKE", false);
                    editor.commit();
                    popLikeMe();
                } else {
                    boolean liked = settingsl.getBoolean("LIKE", false);
                    if (liked) {
                        addNewPage(searchelement.id, searchelement.name);
                    } else {
                        popLikeMe();
                    }
                }
            } catch (NullPointerException e) {

            }

        } else {
            addNewPage(searchelement.id, searchelement.name);
        }
    }

    /**
     * The positive button runs go2fb; cancel does nothing, so the tapped page is not added on this
     * tap.
     */
    private void popLikeMe() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        String string_support_us = getString(R.string.support_us);
        alert.setTitle(string_support_us);
        String string_category_pop = getString(R.string.text_promote_like);
        alert.setMessage(string_category_pop);
        String string_ok = getString(R.string.like_fb);
        alert.setPositiveButton(string_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                go2fb();
            }
        });
        String string_cancel = getString(R.string.text_cancel);
        alert.setNegativeButton(string_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * LIKE is set to true before the page is opened, so later taps with more than ten stored pages
     * go straight to addNewPage whether or not the user likes the page.
     */
    void go2fb() {
        String LIKE_PREFS_NAME = "LikePreference";
        final SharedPreferences settingsl = getActivity().getSharedPreferences(LIKE_PREFS_NAME, 0);
        SharedPreferences.Editor editor = settingsl.edit();
        editor.putBoolean("LIKE", true);
        editor.commit();

        String uri = "fb://page/000000000000000";

        // The fb: URI needs an app that handles that scheme; if startActivity throws, the https
        // page opens in a browser instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
            startActivity(intent);
        }
    }

    /**
     * Runs only while a current access token exists; without one the text change is ignored and
     * the old results stay.
     */
    public void doMySearch(String query) {

        /*make sure user is still logined*/
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        if (accesstoken != null) {
            try {

                Bundle bun = new Bundle();
                bun.putString("q", query);
                // Asks the search endpoint for pages only, returning name, likes and id for each
                // match.
                bun.putString("type", "page");
                bun.putString("fields", "name,likes,id");
                GraphRequest request = new GraphRequest(accesstoken, "/search", bun, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject graphObject = response.getJSONObject();
                        // A null body leaves the old results in place. Otherwise the list is
                        // cleared first; an entry without likes counts 0, and a JSONException
                        // stops parsing and keeps only the entries read so far.
                        if (graphObject != null) {
                            searcharray.clear();
                            try {
                                JSONArray jsonarray = graphObject.getJSONArray("data");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonarray.get(i);
                                    String pagename = jsonObject.getString("name");
                                    String pageid = jsonObject.getString("id");
                                    int likecount = jsonObject.optInt("likes");
                                    SearchElement searchelement = new SearchElement(pageid, pagename, likecount);
                                    searcharray.add(searchelement);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // Runs for every response, null body included, so the list is redrawn from
                        // whatever searcharray now holds.
                        adapter.notifyDataSetChanged();
                    }
                });
                request.executeAsync();
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow behaves like Back and returns to the previous fragment.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;

        } else if (id == R.id.action_logout) {
            MainActivity activity = (MainActivity) getActivity();
            activity.logoutFacebook();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or earlier fragments, so only the
        // search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


}
