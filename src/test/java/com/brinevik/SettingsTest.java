/*
 * Exercises the view and font menu items, a rotation, the support screen, back navigation and log
 * out against a signed-in MainActivity. Most tests start from followHarbour, which seeds one
 * subscribed page and waits for its posts. The view and font tests then use choose, which answers
 * a menu item's list dialog and waits for the feed to come back before anything is measured.
 */
package com.brinevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class SettingsTest extends AppTestBase {

    private MainActivity followHarbour() {
        prefs("PageNamePreference", "p1", "Harbour News");
        MainActivity main = signedIn();
        // Waiting until posts appear keeps later reads of row 0 from meeting an empty adapter.
        idleUntil(() -> posts(main) > 0);
        return main;
    }

    private static void choose(MainActivity main, int menuId, int row) {
        pick(main, menuId);
        // Clicks the dialog row by position; the id argument simply repeats the position.
        dialog().getListView().performItemClick(null, row, row);
        // The wait needs both a view on fragments[2] and posts in it, because the feed is only
        // checked after the choice has redrawn it.
        idleUntil(() -> main.fragments[2].getView() != null && posts(main) > 0);
    }

    private static float textSize(MainActivity main) {
        // Builds a fresh row 0 from the adapter instead of reading an on-screen one, so the size
        // follows the current font setting; getTextSize is in pixels.
        View row = ((android.widget.Adapter) feed(main).getAdapter()).getView(0, null, feed(main));
        return ((TextView) row.findViewById(R.id.postdesc)).getTextSize();
    }

    @Test
    public void theViewItemSwitchesBetweenListAndCards() {
        MainActivity main = followHarbour();
        // With no stored view choice, the feed starts as the grid.
        assertEquals(R.id.list_label_grid, feed(main).getId());
        choose(main, R.id.action_view, 0);
        // Row 0 is stored as 0; the default of -1 would reveal that nothing was saved.
        assertEquals(0, app.getSharedPreferences("ViewPreference", 0).getInt("view", -1));
        assertEquals(R.id.list_label, feed(main).getId());
        choose(main, R.id.action_view, 1);
        assertEquals(R.id.list_label_grid, feed(main).getId());
    }

    @Test
    public void theFontSizeItemRedrawsThePostsWithThatSize() {
        MainActivity main = followHarbour();
        choose(main, R.id.action_fontsize, 0);
        assertEquals(FontStyle.Small, new Preferences(main).getFontStyle());
        float small = textSize(main);
        choose(main, R.id.action_fontsize, 2);
        assertEquals(FontStyle.Large, new Preferences(main).getFontStyle());
        // Only the order of the two sizes is checked, so the test does not depend on pixel values.
        assertTrue(small < textSize(main));
    }

    @Test
    public void aCategoryAndTheFontDialogOutliveARotation() {
        prefs("PageNamePreference", "p1", "Harbour News");
        prefs("CategoryPreference", "Travel", "");
        prefs("CategoryPreferenceTravel", "p1", "");
        ActivityController<MainActivity> controller = signIn();
        drawer(controller.get(), "Travel");
        pick(controller.get(), R.id.action_fontsize);
        // recreate rebuilds the activity, as a rotation does, while the font dialog is open; the
        // dialog answered below was opened before the rebuild.
        MainActivity main = controller.recreate().get();
        idleUntil(() -> posts(main) > 0);
        // Measured after the rebuild but before the choice, so the comparison shows the choice
        // reaching the new activity.
        float before = textSize(main);
        dialog().getListView().performItemClick(null, 2, 2);
        idleUntil(() -> main.fragments[2].getView() != null && posts(main) > 0);
        assertEquals(FontStyle.Large, new Preferences(main).getFontStyle());
        assertTrue(before < textSize(main));
    }

    @Test
    public void theSupportScreenLeadsToOurPageAndBackReturns() {
        MainActivity main = followHarbour();
        installBrowser();
        drawer(main, "Support us");
        assertEquals("Support us", title(main));
        // While the support screen is shown, the drawer toggle hides its drawer indicator.
        assertFalse(main.mNavigationDrawerFragment.mDrawerToggle.isDrawerIndicatorEnabled());
        content(main).findViewById(R.id.like_fb).performClick();
        assertTrue(app.getSharedPreferences("LikePreference", 0).getBoolean("LIKE", false));
        assertEquals("https://www.facebook.com/examplepage", shadowOf(main).getNextStartedActivity().getDataString());

        // Selecting android.R.id.home is how a press on the toolbar's up button reaches the
        // activity.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        idle();
        assertEquals("Liking", title(main));
        assertTrue(main.mNavigationDrawerFragment.mDrawerToggle.isDrawerIndicatorEnabled());
    }

    @Test
    public void backAfterTheFirstSubscriptionShowsTheHomeFeed() {
        MainActivity main = signedIn();
        // A first subscription from an empty start: search, tap the page, then tap the first row
        // of the list that follows.
        tap(search(main, "Mountain"), 0);
        tap(list(main), 0);
        assertEquals("Subscribe", title(main));
        main.onBackPressed();
        idleUntil(() -> main.fragments[2].getView() != null && posts(main) > 0);
        assertEquals("Liking", title(main));
        assertTrue(main.mNavigationDrawerFragment.mDrawerToggle.isDrawerIndicatorEnabled());
    }

    @Test
    public void logOutFromTheMainMenuAndFromAForm() {
        MainActivity main = followHarbour();
        pick(main, R.id.action_logout);
        assertNull(AccessToken.getCurrentAccessToken());
        // Logging out also clears drawerReady on the application object.
        assertFalse(((GlobalVariable) app).drawerReady);
        assertTrue(main.isFinishing());
        // The next started intent is handed to a new SplashScreen, to check that it opens on the
        // login view.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_view).getVisibility());

        main = followHarbour();
        // The second log out is made from the Manage pages screen rather than from the main feed.
        drawer(main, "Manage pages");
        pick(main, R.id.action_logout);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
