/*
 * Drives the page and category management screens opened from the drawer. followTwoPages puts p1
 * alone in Travel and p2 alone in Reading, so a category left with no pages can be seen dropping
 * out of the drawer. The tests cover unfollowing a page, adding categories through the dialog,
 * ticking a page into a category and out, and deleting a category after confirming.
 */
package com.brinevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ManageTest extends AppTestBase {

    private MainActivity followTwoPages() {
        prefs("PageNamePreference", "p1", "Harbour News", "p2", "Mountain Trails");
        prefs("CategoryPreference", "Travel", "", "Reading", "");
        prefs("CategoryPreferenceTravel", "p1", "");
        prefs("CategoryPreferenceReading", "p2", "");
        return signedIn();
    }

    /**
     * Matches LikeItem rows by getName and other rows by toString; returns -1 when no row has the
     * text.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String name = item instanceof LikeItem ? ((LikeItem) item).getName() : item.toString();
            if (name.equals(text)) return i;
        }
        return -1;
    }

    private static boolean drawerHas(MainActivity main, String name) {
        return drawerRow(main, name) >= 0;
    }

    @Test
    public void tappingAFollowedPageUnfollowsIt() {
        MainActivity main = followTwoPages();
        drawer(main, "Manage pages");
        assertEquals("Manage pages", title(main));
        assertEquals(2, list(main).getCount());

        // Tapping a page unfollows it everywhere: PageNamePreference and Travel's file both lose
        // p1. Travel, now empty, leaves the drawer while Reading stays.
        tap(list(main), row(list(main), "Harbour News"));
        assertEquals(1, list(main).getCount());
        assertFalse(app.getSharedPreferences("PageNamePreference", 0).contains("p1"));
        assertFalse(app.getSharedPreferences("CategoryPreferenceTravel", 0).contains("p1"));
        assertFalse(drawerHas(main, "Travel"));
        assertTrue(drawerHas(main, "Reading"));
        assertEquals("Unsubscribed from Harbour News", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addTickAndDeleteACategory() {
        MainActivity main = followTwoPages();
        drawer(main, "Manage categories");
        assertEquals("Manage categories", title(main));
        assertEquals(2, list(main).getCount());

        // An existing name is rejected with a toast, and neither an empty name nor Food/Drink is
        // added, so the list and CategoryPreference still hold two.
        pick(main, R.id.action_add_cat);
        type("Travel");
        assertEquals("This category already exists", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.action_add_cat);
        type("");
        pick(main, R.id.action_add_cat);
        type("Food/Drink");
        assertEquals(2, list(main).getCount());
        assertEquals(2, app.getSharedPreferences("CategoryPreference", 0).getAll().size());
        pick(main, R.id.action_add_cat);
        type("Food");
        assertEquals(3, list(main).getCount());

        // Opening Food lists both followed pages with check boxes, and each tap flips p1's key in
        // CategoryPreferenceFood. Food shows in the drawer after the tick and leaves after the
        // untick. The last tap ticks it again, so Food is in the drawer before the delete.
        tap(list(main), row(list(main), "Food"));
        ListView pages = list(main);
        assertEquals(2, pages.getCount());
        int harbour = row(pages, "Harbour News");
        assertFalse(((CheckBox) pages.getChildAt(harbour).findViewById(R.id.checkBox1)).isChecked());
        tap(pages, harbour);
        assertTrue(((CheckBox) pages.getChildAt(harbour).findViewById(R.id.checkBox1)).isChecked());
        SharedPreferences food = app.getSharedPreferences("CategoryPreferenceFood", 0);
        assertTrue(food.contains("p1"));
        assertTrue(drawerHas(main, "Food"));
        tap(pages, harbour);
        assertFalse(food.contains("p1"));
        assertFalse(drawerHas(main, "Food"));
        tap(pages, harbour);

        // Cancelling keeps Food. Confirming removes its name, empties its file, drops it from the
        // drawer and returns to the category list without it.
        pick(main, R.id.action_delete_cat);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(drawerHas(main, "Food"));
        pick(main, R.id.action_delete_cat);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(app.getSharedPreferences("CategoryPreference", 0).contains("Food"));
        assertTrue(food.getAll().isEmpty());
        assertFalse(drawerHas(main, "Food"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ManageCatFragment);
        assertEquals(-1, row(list(main), "Food"));
    }
}
