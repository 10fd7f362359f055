package com.brinevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 *This class define the main screen of the App including
 *Navigation Drawer and Card View. The main functions including UI 
 *handlers, Facebook API calls, User's preference
 * 
 */
public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	private static final String TAG = "MyActivity";
	/**
	 * Static so the click listeners in the static PlaceholderFragment can copy mTitle into
	 * saveTitle; the value is shared by every instance of this activity.
	 */
	private static CharSequence mTitle,saveTitle;
	private static final String appName = "Liking";
	
	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	public NavigationDrawerFragment mNavigationDrawerFragment;

	private ArrayList<DrawerItem> dl;

	private boolean drawerReady = false;
	public boolean getDrawerReady() {
		return drawerReady;
	}

	private FragmentManager fm;
	private static final int SPLASH = 0;
	private static final int SELECTION = 2;
	/**
	 * Three slots: 0 is the login fragment, 1 the navigation drawer, 2 the main content.
	 */
	private static final int FRAGMENT_COUNT = SELECTION + 1;

	public Fragment[] fragments = new Fragment[FRAGMENT_COUNT];
	private boolean isResumed = false;
	private int mselected;
	public boolean likedUs = false;
	public LikeCatList likecatlistc;
	public long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startTime = System.currentTimeMillis();
		likedUs = false;
		/*
		 * Get user's customized category
		 */
		likecatlistc = getCustomizedCategory();
		
		/*
		 * This is the configuration for image loader which caches
		 * images downloaded from Web
		 */
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .discCacheFileNameGenerator(new Md5FileNameGenerator()) 
	        .tasksProcessingOrder(QueueProcessingType.FIFO)
	        .discCacheSize(50 * 1024 * 1024) // 1 Mb  = 1024 * 1024
	        .build();
		// The loader must be initialised before the content fragments request any image.
		ImageLoader.getInstance().init(config);		
		
		

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		mTitle = getTitle();

		// setUp returns the drawer entries in drawer order; onNavigationDrawerItemSelected indexes
		// dl by the clicked position, so the two must stay aligned.
		dl = mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout),likecatlistc);

		
		fm = getSupportFragmentManager();
		fragments[SPLASH] = fm.findFragmentById(R.id.loginFragment);
		// Slot 1 holds the navigation drawer, slot SELECTION the main content
		fragments[1] = mNavigationDrawerFragment;

		FragmentTransaction transaction = fm.beginTransaction();
		// Both are hidden at start; onResumeFragments then shows either the login screen or the
		// content, depending on the access token.
		transaction.hide(fragments[SPLASH]);
		transaction.hide(fragments[1]);
		transaction.commit();
		

		
	}

	/**
	 * Show view options
	 */
	private void pop() {
		PopUpDialog pup = new PopUpDialog();
		pup.mselected = mselected;
		pup.title=String.valueOf(getTitle());
		pup.activity=this;
		pup.show(getSupportFragmentManager(), "PopUpDialog");
	}

	/**
	 * Show adjust font size options
	 */
	private void popFontSize() {
		PopUpFontSizeDialog pup = new PopUpFontSizeDialog();
		pup.mselected = mselected;
		pup.title=String.valueOf(getTitle());
		pup.activity=this;
		pup.show(getSupportFragmentManager(), "PopUpFontSizeDialog");
	}

	@Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

	
	
	
	/**
	 * 
	 * Showing proper fragment (Login page or the main page)
	 * corresponding to logged status 
	 * 
	 * @param fragmentIndex
	 * @param addToBackStack
	 * 
	 */
	private void showFragment(int fragmentIndex, boolean addToBackStack) {
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction transaction = fm.beginTransaction();
	    if (fragmentIndex == SPLASH) {
			transaction.show(fragments[SPLASH]);
			transaction.hide(fragments[1]);
			// The content slot stays null until the first drawer selection made while the drawer
			// is ready.
			if (fragments[SELECTION] != null)
				transaction.hide(fragments[SELECTION]);
	    } else {
			transaction.hide(fragments[SPLASH]);
			transaction.show(fragments[1]);
			if (fragments[SELECTION] != null)
				transaction.show(fragments[SELECTION]);
	    }
	    if (addToBackStack) {
			transaction.addToBackStack(null);
	    }
	    transaction.commit();
	}
	
	CallbackManager callbackManager;
	
	@Override
	public void onResume() {
	    super.onResume();
		this.isResumed = true;
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    this.isResumed = false;
	    AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (callbackManager != null) {
	        callbackManager.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	  }
	
	@Override
	protected void onResumeFragments() {
	    super.onResumeFragments();
	    AccessToken accesstoken = AccessToken.getCurrentAccessToken();
	    // Runs on every resume of the fragments, so logging in or out switches the screen the next
	    // time fragments resume.
	    if (accesstoken != null) {
	        // if the session is already open,
	        // try to show the selection fragment
	            showFragment(SELECTION, false);
	    } else {
	        // otherwise present the splash screen
	        // and ask the person to login.
	            showFragment(SPLASH, false);
	    }
		
	}
		

	/**
	 * Navigation drawer click listener
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		mNavigationDrawerFragment = (NavigationDrawerFragment) this.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		
		GlobalVariable global = (GlobalVariable) getApplicationContext();
		// Selections are ignored until the drawer is ready; logoutFacebook sets this flag back to
		// false.
		if (global.drawerReady) {
			// The first accepted selection always opens home (-1), whatever position was clicked.
			if (fragments[SELECTION] == null) {
				// populate the messages for default selection
				this.mselected = -1;
				fragments[SELECTION] = PlaceholderFragment.newInstance(-1,this.getApplicationContext(),mNavigationDrawerFragment,fragmentManager);
				fragmentManager.beginTransaction().replace(R.id.container, fragments[SELECTION])
				.commit();
			} else {
				// Special sections (home, bookmark)
				if (position < 0) {
				
					this.mselected = position;
					fragments[SELECTION] = PlaceholderFragment.newInstance(position,this.getApplicationContext(),mNavigationDrawerFragment,fragmentManager);
					fragmentManager.beginTransaction().replace(R.id.container, fragments[SELECTION])
						.commit();
					
				} else {
					// Get selected item
					DrawerItem di = dl.get(position);
					// If there is a category or page, then open it
					if (di.type == 1
							|| di.type == 2) {
						// Select page
						this.mselected = position;
						fragments[SELECTION] = PlaceholderFragment.newInstance(position, this.getApplicationContext(),mNavigationDrawerFragment,fragmentManager);
						fragmentManager.beginTransaction()
								.replace(R.id.container, fragments[SELECTION]).commit();
	
					} else if (di.type == 3) {
						// Open bookmarks
						this.mselected = position;
						// Section -2 makes PlaceholderFragment show the bookmark title and skip
						// the endless scroll listener.
						fragments[SELECTION] = PlaceholderFragment.newInstance(-2, this.getApplicationContext(),mNavigationDrawerFragment,fragmentManager);
						fragmentManager.beginTransaction()
								.replace(R.id.container, fragments[SELECTION]).commit();
					} else if (di.type == 4) {
						// If customize category has been clicked then open customize form 
						
						saveTitle=mTitle;
						
						String string_manage_cat = getString(R.string.text_manage_cat);
	
						mTitle = string_manage_cat;
						ActionBar actionBar = getSupportActionBar();
	
						actionBar.setTitle(mTitle);
	
						// Turned off while a form is shown; onBackPressed turns it back on when
						// the back stack empties.
						mNavigationDrawerFragment.mDrawerToggle
								.setDrawerIndicatorEnabled(false);
	
						ManageCatFragment mcf = new ManageCatFragment();
						FragmentTransaction transaction = fm.beginTransaction();
	
						transaction.replace(R.id.container, mcf);
						// Forms go on the back stack so that back returns to the content. Content
						// replacements are never stacked, so a back stack count of 0 means the
						// content is showing.
						transaction.addToBackStack(null);
						
						transaction.commit();
	
					} else if (di.type == 5) {
						// If support us has been clicked then open support form 
						
						saveTitle=mTitle;
						String string_subscribe = getString(R.string.support_us);
	
						mTitle = string_subscribe;
						ActionBar actionBar = getSupportActionBar();
	
						actionBar.setTitle(mTitle);
	
						mNavigationDrawerFragment.mDrawerToggle
								.setDrawerIndicatorEnabled(false);
	
						SupportFragment ff = new SupportFragment();
						FragmentTransaction transaction = fm.beginTransaction();
	
						transaction.replace(R.id.container, ff);

						transaction.addToBackStack(null);
						transaction.commit();
					} else if (di.type == 6) {
						// If manage page has been clicked then open manage page form 
	
						saveTitle=mTitle;
						
						String string_manage_page = getString(R.string.text_manage_page);
	
						mTitle = string_manage_page;
						ActionBar actionBar = getSupportActionBar();
	
						actionBar.setTitle(mTitle);
	
						mNavigationDrawerFragment.mDrawerToggle
								.setDrawerIndicatorEnabled(false);
	
						FollowFragment ff = new FollowFragment();
						FragmentTransaction transaction = fm.beginTransaction();
	
						transaction.replace(R.id.container, ff);
	
						transaction.addToBackStack(null);
						transaction.commit();
					} 
				}
	
			}
		}
	}



	/**
	 * 
	 * Get customized category 
	 * 
	 * 
	 * @return the list of pages in the user's customized categories
	 */
	private LikeCatList getCustomizedCategory() {
		// Layout: the keys of this file are category names. Each category has its own file
		// "CategoryPreference" + name whose keys are the page ids. Mode 0 is MODE_PRIVATE.
		String PREFS_NAME = "CategoryPreference";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				0);

		LikeCatList lcl = new LikeCatList();
		try {
			Map<String, ?> keys = settings.getAll();
			// Only add categories if customized category list
			// is not yet defined
			if (keys.size() == 0) {
				// Default categories
				addCategory(getString(R.string.text_relax));
				addCategory(getString(R.string.text_reading));
				addCategory(getString(R.string.text_travel));
				addCategory(getString(R.string.text_shopping));

			} else {
				for (Map.Entry<String, ?> entry : keys.entrySet()) {
					// Get customized category
					String catname = entry.getKey();
					// Get customized pages contain in the category
					String CAT_PAGE_PREFS_NAME = "CategoryPreference" + catname;
					SharedPreferences settingsn = getSharedPreferences(
							CAT_PAGE_PREFS_NAME, 0);
					
					Map<String, ?> keysn = settingsn.getAll();
					for (Map.Entry<String, ?> entryn : keysn.entrySet()) {
						String pageid = entryn.getKey();
						// Only the page id and category are known here; the name is left as an
						// empty string.
						LikeItem likeitem = new LikeItem (pageid, "", catname);
						lcl.addLikeItem(likeitem);
					}
					
				}
			}
		

		
		} catch( NullPointerException e ){
			
		}
		
		return lcl;
	}

	/**
	 * This function will add customized category to list of category displayed to user
	 * 
	 * @param catname					Category to add
	 * 
	 */
	private void addCategory(String catname) {
		String PREFS_NAME = "CategoryPreference";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				0);

		// add category
		if (!settings.contains(catname)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(catname, "");
			editor.commit();
			// add page in category
			String CAT_PAGE_PREFS_NAME = "CategoryPreference" + catname;
			SharedPreferences settingsn = getSharedPreferences(
					CAT_PAGE_PREFS_NAME, 0);
			SharedPreferences.Editor editorn = settingsn.edit();
			editorn.commit();
		}

	}

	/**
	 * This function will get title of category (selected by user)
	 *
	 * @param number					Category to get title
	 * 
	 */
	public void onSectionAttached(int number) {
		GlobalVariable global = (GlobalVariable) getApplicationContext();
		// A content fragment that the system recreates attaches before onCreate finds the drawer.
		if (global.drawerReady && mNavigationDrawerFragment != null) {
			// Section mapping: 0 or more gives the drawer title, -1 the app name, any other
			// negative value bookmarks.
			if (number >= 0) mTitle = mNavigationDrawerFragment.getTitle(number);
			else if (number == -1) 	mTitle = appName;
			else {
				String string_bookmark = getString(R.string.text_bookmark);
				mTitle = string_bookmark;
			}
		} else {
			// Before the drawer is ready, every number other than -1, positive ones included, is
			// titled as bookmarks.
			if (number == -1)	mTitle = appName;
			else {/* Bookmark */
				String string_bookmark = getString(R.string.text_bookmark);
				mTitle = string_bookmark;
			}
				
				
		}
	}

	/**
	 * This function is to set title for a category on the action bar
	 * and hide tab navigation
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			/*
			 * Only show items in the action bar relevant to this screen if the
			 * drawer is not showing. Otherwise, let the drawer decide what to
			 * show in the action bar.
			 */
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * This function to determine which menu option user has selected. 
	 * Based on menu option which has been selected by user, corresponding 
	 * action will be taken.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.action_view) {
			// Pop up menu option to set a display layout.
			pop();
			return true;
		} else if (id == R.id.action_fontsize) {
			// Pop up menu option to set a display font.
			popFontSize();
			return true;
		} else if (id == R.id.action_home) {
			// Home menu 
			mselected = -1;
			// The content is only rebuilt if the drawer is ready, but the title is set to the app
			// name either way.
			onNavigationDrawerItemSelected(-1);
			mTitle = appName;
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(mTitle);
			return true;
		} else if (id == R.id.action_g2np) {
			saveTitle=mTitle;
			String string_subscribe = getString(R.string.text_subscribe);

			mTitle = string_subscribe;
			ActionBar actionBar = getSupportActionBar();

			actionBar.setTitle(mTitle);

			mNavigationDrawerFragment.mDrawerToggle
					.setDrawerIndicatorEnabled(false);

			SearchFragment df = new SearchFragment();
			FragmentTransaction transaction = fm.beginTransaction();

			transaction.replace(R.id.container, df);

			transaction.addToBackStack(null);
			transaction.commit();
			return true;

		} else if (id == R.id.action_logout) {
            logoutFacebook();	
            return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * This function is to select one category and return back to previous.
	 */
	public void onCatSelected() {
		// Goes through onBackPressed so the title and drawer indicator restore below also runs.
		// The extra pop is only for a form stacked above another: with one entry, two pops would
		// find an empty stack and finish the activity.
		if (fm.getBackStackEntryCount() > 1) fm.popBackStack();
		onBackPressed();
	}
	
	/**
	 * This function is to undo the action bar to previous one (before showing one new).
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The restore runs only when the last form has been popped and the content is showing
		// again.
		if (fm.getBackStackEntryCount() == 0) {
			// Restore navigation drawer for selected category
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(saveTitle);
			mTitle = saveTitle;
			mNavigationDrawerFragment.mDrawerToggle
					.setDrawerIndicatorEnabled(true);

			if (fragments[SELECTION] != null) {
				// The content slot is only ever given PlaceholderFragment instances, so this cast
				// holds.
				PlaceholderFragment pf = (PlaceholderFragment) fragments[SELECTION];
				if (pf.nopage) {
					String PAGEN_PREFS_NAME = "PageNamePreference";
					SharedPreferences settingsn = this.getSharedPreferences(
							PAGEN_PREFS_NAME, 0);
					Map<String, ?> keys = settingsn.getAll();
					// This is just feature for restoring selecting category
					// after user has added page in the category.
					// In that case the action bar need to restore
					// If total page is greater than zero
					if (keys.size() > 0) {
						// Restore action bar
						mselected = -1;
						onNavigationDrawerItemSelected(-1);
						mTitle = appName;
						actionBar.setTitle(mTitle);
					}	
				}
			}
		}

	}

	

	/**
	 * Main content display fragment.
	 */
	@SuppressLint("ValidFragment")
	public static class PlaceholderFragment extends Fragment {
		private static final String TAG = "PlaceholderFragment";
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		private NavigationDrawerFragment mNavigationDrawerFragment;
		private FragmentManager fm;
		public boolean nopage=true;
		private Context context;
		
		private View rootView;

		/**
		 * The framework uses this no-argument constructor when it recreates the fragment. context,
		 * the drawer and fm are then taken from the activity in onCreateView.
		 */
		public PlaceholderFragment() {

		}

		public PlaceholderFragment(Context context,
				NavigationDrawerFragment mNavigationDrawerFragment, FragmentManager fm) {
			super();
			this.context = context;
			this.mNavigationDrawerFragment = mNavigationDrawerFragment;
			this.fm = fm;
		}

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber,
				Context context,
				NavigationDrawerFragment mNavigationDrawerFragment,FragmentManager fm) {
			
			PlaceholderFragment fragment = new PlaceholderFragment(context,mNavigationDrawerFragment,fm);
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			// The section number goes into the arguments because onAttach reads it before
			// onCreateView runs.
			fragment.setArguments(args);
			return fragment;

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
        	// The font style is applied before inflating, so the inflated views pick it up; true
        	// lets it override attributes the theme already sets.
        	getActivity().getTheme().applyStyle(new Preferences(getActivity()).getFontStyle().getResId(), true);
        	// Recreated by the system through the no-argument constructor: the activity has them.
        	if (context == null) {
        		MainActivity activity = (MainActivity) getActivity();
        		context = activity.getApplicationContext();
        		mNavigationDrawerFragment = activity.mNavigationDrawerFragment;
        		fm = activity.getSupportFragmentManager();
        	}
        	
			// Reuse the view created earlier, detaching it from its old parent
			if (rootView != null) {
			    ViewGroup parent = (ViewGroup) rootView.getParent();
			    if (parent != null)
			        parent.removeView(rootView);
			} else {
			
				rootView = inflater.inflate(R.layout.fragment_main, container,
						false);
				// -1 is home, -2 is bookmarks, and anything else is a drawer position.
				int selected = getArguments().getInt(ARG_SECTION_NUMBER);
				CharSequence title="";
				if (selected == -1) { /* Liking */
				} else if (selected == -2) {  /* Bookmark */
					String string_bookmark = getString(R.string.text_bookmark);
					title = string_bookmark;
				} else {
					title = mNavigationDrawerFragment.getTitle(selected);
				}
	
				String PREFS_NAME = "ViewPreference";
				SharedPreferences settings = context.getSharedPreferences(
						PREFS_NAME, 0);
				// View mode: 1, which is also the default, gives the card grid; any other value
				// gives the list.
				int selectedview = settings.getInt("view", 1);
				
				// Shared between the adapter and SessionControl, which fills it for the adapter to
				// display.
				ArrayList<BaseListElement> listElements = new ArrayList<BaseListElement>();
				
				// Set footer progress bar
				View linlaHeaderProgress = inflater.inflate(R.layout.progress_bar, null);
				try {
					String PAGEN_PREFS_NAME = "PageNamePreference";
					SharedPreferences settingsn = context.getSharedPreferences(
							PAGEN_PREFS_NAME, 0);
					Map<String, ?> keys = settingsn.getAll();
	
					// Check if there is no page set up then provide
					// some sample messages
					// to tell user to define some pages
					if (keys.size() == 0) {
						nopage = true;
						ListView hideView =  (ListView) rootView.findViewById(R.id.list_label);
						hideView.setVisibility(View.GONE);
						StaggeredGridView listView =  (StaggeredGridView) rootView.findViewById(R.id.list_label_grid);
						listView.setVisibility(View.GONE);
						TextView thideView = (TextView) rootView
								.findViewById(R.id.start_text);
						thideView.setVisibility(View.VISIBLE);
					} else {
						// Currently support two views, list and card, this
						// is a very generic user interface
						// to accommodate multiple views in future
						nopage = false;
						switch (selectedview) {
						// Grid view
						case 1:
	
							ListView hideView = (ListView) rootView
									.findViewById(R.id.list_label);
							hideView.setVisibility(View.GONE);
							
							
							TextView thideView = (TextView) rootView
									.findViewById(R.id.start_text);
							thideView.setVisibility(View.GONE);
	
							StaggeredGridView listView = (StaggeredGridView) rootView
									.findViewById(R.id.list_label_grid);
							listView.setVisibility(View.VISIBLE);
							ActionListAdapter adapter = new ActionListAdapter(this.getActivity(),
									R.id.list_label_grid, listElements,selectedview);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									mNavigationDrawerFragment.mDrawerToggle
											.setDrawerIndicatorEnabled(false);
									DetailFragment df = new DetailFragment();
	
									df.setItem((BaseListElement) parent.getAdapter().getItem(position));
									
									saveTitle = mTitle;
	
									FragmentTransaction transaction = fm.beginTransaction();
	
									transaction.replace(R.id.container, df);
	
									transaction.addToBackStack(null);
									transaction.commit();
	
								}
							});
							SessionControl sc = new SessionControl(selected,
									mNavigationDrawerFragment.getSelectedCat(selected),listElements, adapter);
							if (selected != -2) { // Bookmark doesn't support autoload
								listView.setOnScrollListener(new EndlessScrollListener(sc));
							}
							// Starts the first load for the grid view.
							sc.execute();
	
							break;
						// List view
						default:
	
							StaggeredGridView hideView0 = (StaggeredGridView) rootView
									.findViewById(R.id.list_label_grid);
							hideView0.setVisibility(View.GONE);
							
							TextView thideView1 = (TextView) rootView.findViewById(R.id.start_text);
							thideView1.setVisibility(View.GONE);
	
							ListView listView2 = (ListView) rootView
									.findViewById(R.id.list_label);
							listView2.setVisibility(View.VISIBLE);
							
							ActionListAdapter adapter1 = new ActionListAdapter(this.getActivity(),
									R.id.list_label, listElements,selectedview);						
							
							// The footer is added before setAdapter, which older Android versions
							// require.
							listView2.addFooterView(linlaHeaderProgress);
	
							listView2.setAdapter(adapter1);
							listView2.setItemsCanFocus(false);
	
							listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
	
									mNavigationDrawerFragment.mDrawerToggle
											.setDrawerIndicatorEnabled(false);
	
									DetailFragment df = new DetailFragment();
	
									BaseListElement dl = (BaseListElement) parent.getItemAtPosition(position);
									
									df.setItem(dl);						
	
									saveTitle = mTitle;
									FragmentTransaction transaction = fm.beginTransaction();
	
									transaction.replace(R.id.container, df);
	
									transaction.addToBackStack(null);
									transaction.commit();
								}
							});
	
							SessionControl sc1 = new SessionControl(selected,
									mNavigationDrawerFragment.getSelectedCat(selected),listElements, adapter1);
							if (selected != -2) { // Bookmark doesn't support autoload
									listView2.setOnScrollListener(new EndlessScrollListener(sc1));
							} else {
								// Bookmarks have no scroll listener to start their one load.
								sc1.execute();
							}
							
							break;
	
						}
					}
	
				} catch (NullPointerException e) {
	
				}
			}

			return rootView;
			
		}
		
		@Override
	    public void onResume() {
	        super.onResume();
	    }

		@Override
		public void onAttach(Activity activity) {
			// onAttach runs before onCreateView, so the activity title is set from the arguments
			// before the view exists.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
			
		}




	}

	



	/**
	 * This function to logout from Liking
	 */
    public void logoutFacebook() {
        LoginManager.getInstance().logOut();
        GlobalVariable global = (GlobalVariable) getApplicationContext();
        // Cleared so drawer selections are ignored until the drawer is set up again after the next
        // login.
        global.drawerReady = false;
        Intent i = new Intent(this, SplashScreen.class);
        startActivity(i);
        // finish removes this activity, so back from the splash screen does not return here.
        finish();
    }
	
}
