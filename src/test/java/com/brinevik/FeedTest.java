/*
 * Drives the post feed after sign-in. Covered are home merging followed pages newest first in the
 * grid and the list, paging on scroll until every post has come, a category's feed, bookmark order
 * and the photo card's image size. Pages are followed through PageNamePreference, and categories
 * through CategoryPreference plus one CategoryPreference<name> file each. Setting ViewPreference
 * "view" to 0 shows the list instead of the card grid.
 */
package com.brinevik;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class FeedTest extends AppTestBase {

    /**
     * Collects post ids in adapter order, skipping any item that is not a BaseListElement.
     */
    private static List<String> ids(AdapterView<?> feed) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof BaseListElement) ids.add(((BaseListElement) item).id);
        }
        return ids;
    }

    /**
     * Checks each neighbouring pair whose second item is a post: equal dates pass, a later date
     * fails.
     */
    private static void assertNewestFirst(AdapterView<?> feed) {
        for (int i = 1; i < feed.getAdapter().getCount(); i++) {
            Object a = feed.getAdapter().getItem(i - 1), b = feed.getAdapter().getItem(i);
            if (b instanceof BaseListElement) {
                assertFalse(((BaseListElement) b).date.after(((BaseListElement) a).date));
            }
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")  // only the first page: no scroll asks for more
    public void homeMergesFollowedPagesNewestFirstInCardsAndList() {
        prefs("PageNamePreference", "p1", "Harbour News", "p2", "Mountain Trails");
        MainActivity main = signedIn();
        idleUntil(() -> posts(main) > 0);
        AdapterView<?> cards = feed(main);
        assertEquals(R.id.list_label_grid, cards.getId());
        // Thirteen posts come from the first load of both pages, with p1_10 and then p2_4 at the
        // top.
        assertEquals(13, posts(main));
        assertEquals("p1_10", ids(cards).get(0));
        assertEquals("p2_4", ids(cards).get(1));
        assertNewestFirst(cards);

        // Storing view 0 and choosing home again rebuilds the feed as the list, with the same
        // posts in the same order and the title Liking.
        app.getSharedPreferences("ViewPreference", 0).edit().putInt("view", 0).commit();
        pick(main, R.id.action_home);
        idleUntil(() -> posts(main) > 0);
        assertEquals(R.id.list_label, feed(main).getId());
        assertEquals(ids(cards), ids(feed(main)));
        assertEquals("Liking", title(main));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")  // few rows in sight, so only a scroll asks for more
    public void scrollingToTheEndLoadsTheNextPostsUntilNoneAreLeft() throws InterruptedException {
        prefs("PageNamePreference", "p1", "Harbour News", "p2", "Mountain Trails", "p3", "City Bakery");
        app.getSharedPreferences("ViewPreference", 0).edit().putInt("view", 0).commit();
        MainActivity main = signedIn();
        idleUntil(() -> posts(main) > 0);
        // Twelve posts come first, without p3_3; scrolling must bring the other four, ending at
        // p2_1.
        assertEquals(12, posts(main));
        assertFalse(ids(feed(main)).contains("p3_3"));

        scrollToTheEnd(main, 16);
        assertEquals("p2_1", ids(feed(main)).get(15));
    }

    /**
     * Scrolls the list to its last row as rows come until it shows all posts, each once and newest
     * first, then goes on scrolling for a while: nothing more comes.
     */
    private static void scrollToTheEnd(MainActivity main, int all) throws InterruptedException {
        // Each round reselects the last row, so every batch that arrives leaves the list at its
        // end again and can ask for the next.
        ListView list = (ListView) feed(main);
        idleUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return posts(main) >= all;
        });
        // Twenty more rounds of about half a second each give any further load time to arrive. The
        // count must still equal all, with no id twice.
        for (int i = 0; i < 20; i++) {
            list.setSelection(list.getCount() - 1);
            idle();
            Thread.sleep(25);
        }
        assertEquals(all, posts(main));
        assertEquals(all, new HashSet<String>(ids(list)).size());
        assertNewestFirst(list);
    }

    @Test
    public void aCategoryShowsItsPagesPostsUnderItsName() throws InterruptedException {
        prefs("PageNamePreference", "p1", "Harbour News", "p2", "Mountain Trails");
        // A category is a key in CategoryPreference, and its pages are the keys of
        // CategoryPreference plus its name; the values are empty here.
        prefs("CategoryPreference", "Travel", "");
        prefs("CategoryPreferenceTravel", "p1", "", "p2", "");
        app.getSharedPreferences("ViewPreference", 0).edit().putInt("view", 0).commit();
        MainActivity main = signedIn();
        drawer(main, "Travel");
        idleUntil(() -> posts(main) > 0);
        assertEquals("Travel", title(main));
        scrollToTheEnd(main, 14);
        assertEquals("p2_1", ids(feed(main)).get(13));
    }

    @Test
    public void bookmarksShowLastBookmarkedFirst() {
        prefs("PageNamePreference", "p1", "Harbour News");
        MainActivity main = signedIn();
        drawer(main, main.getString(R.string.action_g2bm));
        idle();
        idle();
        assertEquals(0, posts(main));
        assertEquals(main.getString(R.string.text_bookmark), title(main));

        // BookPreference maps post ids to string values; p1_9 holds the larger value and is listed
        // first.
        prefs("BookPreference", "p2_3", "1765000000", "p1_9", "1765000100");
        app.getSharedPreferences("ViewPreference", 0).edit().putInt("view", 0).commit();
        drawer(main, main.getString(R.string.action_g2bm));
        idleUntil(() -> posts(main) == 2);
        assertEquals("p1_9", ids(feed(main)).get(0));
        assertEquals("p2_3", ids(feed(main)).get(1));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void aPhotoCardTakesTheClosestWidthOfAThirdOfTheScreen() {
        prefs("PageNamePreference", "p1", "Harbour News");
        MainActivity main = signedIn();
        idleUntil(() -> posts(main) > 0);
        BaseListElement photo = (BaseListElement) feed(main).getAdapter().getItem(0);
        assertEquals("photo", photo.type);
        idleUntil(() -> !photo.imageGoodPhoto.isEmpty());
        assertEquals("http://graph.facebook.com/ph1/image/480", photo.imageGoodPhoto);

        // A card reused for another post before the lookup answers keeps that post's image.
        photo.imageGoodPhoto = "";
        android.widget.Adapter cards = feed(main).getAdapter();
        View card = cards.getView(0, null, feed(main));
        ImageView image = (ImageView) card.findViewById(R.id.postimage);
        cards.getView(3, card, feed(main));  // p1_7, a status
        idleUntil(() -> !photo.imageGoodPhoto.isEmpty());
        assertFalse(ImageLoader.getInstance().getLoadingUriForView(image).startsWith(photo.imageGoodPhoto));
    }
}
