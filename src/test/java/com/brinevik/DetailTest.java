/*
 * Opens single posts from the signed-in feed and checks the detail screen: the header fields, the
 * comments that load once the list is scrolled to its end, the bookmark item, and the page, link
 * and photo intents. Each test goes through openPost, which follows page p1 under a display name,
 * waits for the first posts and taps one by id. After that, content(main) returns the detail view.
 */
package com.brinevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.senab.photoview.PhotoView;

public class DetailTest extends AppTestBase {

    private MainActivity openPost(String id) {
        prefs("PageNamePreference", "p1", "Harbour News");
        MainActivity main = signedIn();
        idleUntil(() -> posts(main) > 0);
        tapPost(main, id);
        return main;
    }

    /**
     * Scans only post rows, since posts leaves out list footers, and reads feed(main) afresh on
     * each step because it may be the list or the card grid.
     */
    private static void tapPost(MainActivity main, String id) {
        for (int i = 0; i < posts(main); i++) {
            if (((BaseListElement) feed(main).getAdapter().getItem(i)).id.equals(id)) {
                tap(feed(main), i);
                return;
            }
        }
        throw new AssertionError("no post " + id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostOpensWithItsCommentsBookmarkAndPage() {
        MainActivity main = openPost("p1_10");
        ListView detail = (ListView) content(main);
        assertEquals("Harbour News", text(detail, R.id.pagename));
        assertEquals("Morning light over the harbour.", text(detail, R.id.postdesc));
        assertEquals("42 Like   8 Comment", text(detail, R.id.likecount));  // c8 lacks its like count
        // The ListView wraps its adapter in HeaderViewListAdapter once it has header or footer
        // views; the comments adapter sits inside.
        CommentListAdapter comments = (CommentListAdapter) ((HeaderViewListAdapter) detail.getAdapter()).getWrappedAdapter();
        // Scrolling to the last row brings in the comments, and the wait ends when all seven have
        // arrived.
        detail.setSelection(detail.getCount() - 1);
        idleUntil(() -> comments.getCount() == 7);
        idle();
        for (int i = 0; i < 7; i++) assertEquals("c" + (i + 1), comments.getItem(i).id);
        // Rows are built fresh with a null convertView. Comment c7 has no text, so its description
        // is hidden and the commenter's name sits in pagename; c3 shows an image and c1 does not.
        View last = comments.getView(6, null, detail);
        assertEquals(View.GONE, last.findViewById(R.id.postdesc).getVisibility());
        assertEquals("Ben Walker", text(last, R.id.pagename));
        assertEquals(View.VISIBLE, comments.getView(2, null, detail).findViewById(R.id.postimage).getVisibility());
        assertEquals(View.GONE, comments.getView(0, null, detail).findViewById(R.id.postimage).getVisibility());

        // Each pick flips the bookmark. The first adds the post id to BookPreference and sets the
        // important icon; the second removes the id and restores the other icon. Icons are
        // compared by getConstantState because getDrawable hands back a new Drawable each call.
        MenuItem bookmark = pick(main, R.id.action_bookmark);
        assertTrue(app.getSharedPreferences("BookPreference", 0).contains("p1_10"));
        assertSame(main.getResources().getDrawable(R.drawable.ic_action_important).getConstantState(), bookmark.getIcon().getConstantState());
        bookmark = pick(main, R.id.action_bookmark);
        assertFalse(app.getSharedPreferences("BookPreference", 0).contains("p1_10"));
        assertSame(main.getResources().getDrawable(R.drawable.ic_action_not_important).getConstantState(), bookmark.getIcon().getConstantState());

        // Without an activity resolving https, checkActivities would make the start fail; the page
        // URL ends in the page id p1.
        installBrowser();
        pick(main, R.id.action_go2fb);
        assertEquals("https://www.facebook.com/p1", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLinkBoxOpensTheLinkOrTheVideo() {
        // p1_9 has a link box. p1_8, reached by going back to the feed, is a video: it shows the
        // play button, and the same box opens the video file.
        MainActivity main = openPost("p1_9");
        assertEquals("The new ferry line", text(content(main), R.id.linkdesc));
        content(main).findViewById(R.id.postlink).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/ferry", link.getDataString());

        main.onBackPressed();
        idle();
        tapPost(main, "p1_8");
        assertEquals(View.VISIBLE, content(main).findViewById(R.id.play_button).getVisibility());
        content(main).findViewById(R.id.postlink).performClick();
        assertEquals("https://example.org/ships.mp4", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPhotoOpensZoomableInThePhotoViewer() {
        MainActivity main = openPost("p1_10");
        // Running the viewer with the started intent checks that the PhotoView gets a drawable and
        // allows zoom.
        content(main).findViewById(R.id.postimage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://graph.facebook.com/ph1/picture?type=normal", intent.getStringExtra("imageurl"));

        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        PhotoView photo = (PhotoView) viewer.findViewById(R.id.photo);
        assertNotNull(photo.getDrawable());
        assertTrue(photo.canZoom());
    }
}
