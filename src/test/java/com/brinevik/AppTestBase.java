package com.brinevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GraphServer;

/**
 * Starts the Graph stand-in, gives the package a signing certificate (SplashScreen logs its hash)
 * and drives the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context app;
    /** What a background thread threw: on a device, each would end the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.brinevik");
        info.signatures = new Signature[] {new Signature("0a0b0c")};
        GraphServer.start();
        FacebookSdk.sdkInitialize(app);
        AccessToken.setCurrentAccessToken(null);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noBackgroundThreadCrashed() {
        if (!crashes.isEmpty()) throw new AssertionError("a background thread crashed", crashes.get(0));
    }

    protected void prefs(String file, String... keyValues) {
        SharedPreferences.Editor editor = app.getSharedPreferences(file, 0).edit();
        for (int i = 0; i < keyValues.length; i += 2) editor.putString(keyValues[i], keyValues[i + 1]);
        editor.commit();
    }

    protected static AccessToken token(String userId) {
        return new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile"), Collections.<String>emptySet(), AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600 * 1000), new Date());
    }

    /** Launches SplashScreen signed in as u1 and opens the MainActivity it starts. */
    protected MainActivity signedIn() {
        return signIn().get();
    }

    protected ActivityController<MainActivity> signIn() {
        AccessToken.setCurrentAccessToken(token("u1"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Runs the main looper, with time passing, until done holds; at most about ten seconds. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The visible feed of the content fragment: the list or the card grid. */
    protected static AdapterView<?> feed(MainActivity activity) {
        View content = activity.fragments[2].getView();
        View list = content.findViewById(R.id.list_label);
        return (AdapterView<?>) (list.getVisibility() == View.VISIBLE ? list : content.findViewById(R.id.list_label_grid));
    }

    protected static int posts(MainActivity activity) {
        AdapterView<?> feed = feed(activity);
        return feed.getAdapter().getCount() - (feed instanceof ListView ? ((ListView) feed).getFooterViewsCount() : 0);
    }

    /** The position of the drawer row whose text is name, or -1. */
    protected static int drawerRow(MainActivity activity, String name) {
        ListView rows = (ListView) activity.mNavigationDrawerFragment.getView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((DrawerItem) rows.getItemAtPosition(i)).name.equals(name)) return i;
        }
        return -1;
    }

    /** Opens the drawer and taps the row whose text is name. */
    protected static void drawer(MainActivity activity, String name) {
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.navigation_drawer);
        layout.openDrawer(drawer, false);
        idle();
        int row = drawerRow(activity, name);
        assertTrue("no drawer row " + name, row >= 0);
        ((ListView) activity.mNavigationDrawerFragment.getView()).performItemClick(null, row, row);
        idle();
        // Robolectric draws no frames, so the drawer's closing slide is ended here.
        layout.closeDrawer(drawer, false);
        idle();
    }

    /** Builds the options menu as the action bar does and picks the item with the given id. */
    protected static Menu menu(Activity activity) {
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    protected static MenuItem pick(Activity activity, int id) {
        MenuItem item = menu(activity).findItem(id);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
        return item;
    }

    /** A browser for https links only, with unresolved intents failing as on a device. */
    protected void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    protected static CharSequence title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle();
    }

    protected static View content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    protected static ListView list(MainActivity activity) {
        return (ListView) content(activity).findViewById(R.id.list_view);
    }

    /** Opens Subscribe from the main menu and types the query; returns the results once shown. */
    protected static ListView search(MainActivity activity, String query) {
        pick(activity, R.id.action_g2np);
        ((android.widget.EditText) content(activity).findViewById(R.id.inputSearch)).setText(query);
        ListView results = list(activity);
        idleUntil(() -> results.getAdapter().getCount() > 0);
        return results;
    }

    /** Types into the latest dialog's text box and presses its positive button. */
    protected static void type(String text) {
        ((android.widget.EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    protected static android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
