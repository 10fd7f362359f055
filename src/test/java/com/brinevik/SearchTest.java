/*
 * Drives MainActivity through search, subscribing and filing a page under a category, and checks
 * each step both on screen and in the SharedPreferences files the app writes. The first test
 * follows one page from a search result into a category and then to a refused second subscription.
 * The second seeds eleven subscriptions, so a like prompt must be answered before a twelfth is
 * accepted.
 */
package com.brinevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    @Test
    public void findAPageSubscribeAndFileItUnderACategory() {
        MainActivity main = signedIn();
        ListView results = search(main, "harbour");
        assertEquals("Subscribe", title(main));
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Harbour News", ((SearchElement) results.getItemAtPosition(0)).name);
        TextView likes = (TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.likecount);
        assertEquals("1200 Like", likes.getText().toString());

        // Tapping result 0 subscribes: the page's name is stored under its id, here p1, and the
        // category list (CatFragment) replaces the results.
        tap(results, 0);
        assertEquals("Harbour News", app.getSharedPreferences("PageNamePreference", 0).getString("p1", null));
        ListView categories = list(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CatFragment);
        int before = categories.getAdapter().getCount();
        pick(main, R.id.action_add_cat);
        type("Travel");
        pick(main, R.id.action_add_cat);
        type("");
        pick(main, R.id.action_add_cat);
        type("Food/Drink");
        // Travel is tapped further down, so it is already counted in before. The duplicate, the
        // empty name and the name with a slash must each leave both the list and
        // CategoryPreference unchanged.
        assertEquals(before, categories.getAdapter().getCount());
        assertEquals(before, app.getSharedPreferences("CategoryPreference", 0).getAll().size());
        pick(main, R.id.action_add_cat);
        type("Food");
        assertEquals(before + 1, categories.getAdapter().getCount());
        assertTrue(app.getSharedPreferences("CategoryPreference", 0).contains("Food"));

        for (int i = 0; i < categories.getCount(); i++) {
            if ("Travel".equals(categories.getItemAtPosition(i))) tap(categories, i);
        }
        // Filing a page under a category writes its id into a preference file named
        // CategoryPreference followed by the category name.
        assertTrue(app.getSharedPreferences("CategoryPreferenceTravel", 0).contains("p1"));
        assertEquals("Travel", main.mNavigationDrawerFragment.getTitle(1));
        assertEquals("p1", main.mNavigationDrawerFragment.getSelectedCat(1).get(0).getId());

        results = list(main);
        tap(results, 0);
        assertEquals("Already subscribed to Harbour News", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastTenPagesTheLikePromptGatesSubscribing() {
        // Eleven stored pages, x0 to x10, put the subscription count past ten before the search.
        for (int i = 0; i < 11; i++) prefs("PageNamePreference", "x" + i, "Page " + i);
        MainActivity main = signedIn();
        installBrowser();
        ListView results = search(main, "bakery");
        tap(results, 0);
        SharedPreferences pages = app.getSharedPreferences("PageNamePreference", 0);
        // The tapped bakery result has the id p3, so its absence shows the tap did not subscribe.
        assertFalse(pages.contains("p3"));
        AlertDialog prompt = dialog();
        assertTrue(prompt.isShowing());
        // The default of true makes this pass only when LIKE is stored as false, not merely
        // absent.
        assertFalse(app.getSharedPreferences("LikePreference", 0).getBoolean("LIKE", true));

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(app.getSharedPreferences("LikePreference", 0).getBoolean("LIKE", false));
        assertEquals("https://www.facebook.com/examplepage", shadowOf(main).getNextStartedActivity().getDataString());

        tap(results, 0);
        // Once LIKE is true, the same tap now subscribes the page.
        assertTrue(pages.contains("p3"));
    }
}
