/*
 * Drives the post screens of the app under Robolectric, opening a post from the home list, the
 * feed or a link. Each test checks what the screen shows and what it writes to the database paths
 * that valueAt reads back. The helpers read views of the fragment on screen, re-prepare the
 * options menu to read the like icon, and scan the action queue for an action and post id.
 * Host.settle follows each user step so that posted work has run before the asserts.
 */
package com.zenlerex;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;

import com.aotasoft.taggroup.TagGroup;
import com.rd.PageIndicatorView;
import com.zenlerex.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostScreensTest extends AppTestBase {

    /** Opens the featured post at the position through the home screen. */
    private void openFeatured(int position) {
        launch(null);
        tapRow(R.id.featured_list, position);
    }

    /**
     * Searches the view of whatever screen() returns at the moment of the call, so a lookup made
     * after navigation sees the new screen.
     */
    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private int likeIcon(Menu menu) {
        // Calls onPrepareOptionsMenu before reading the icon, so the read follows what the
        // fragment sets up during preparation. The shadow reports the drawable resource the icon
        // was created from, which is compared with R.drawable ids.
        screen().onPrepareOptionsMenu(menu);
        return shadowOf(menu.findItem(R.id.like).getIcon()).getCreatedFromResId();
    }

    private boolean queued(String action, String postid) {
        // The queue is a map whose values are entry maps. Only the values are inspected, so entry
        // keys play no part, and a match needs both fields equal (for example item_viewed with
        // p1).
        Map<?, ?> queue = (Map<?, ?>) valueAt("tamil/action_queue");
        for (Object entry : queue.values()) {
            Map<?, ?> fields = (Map<?, ?>) entry;
            // Calling equals on the arguments means an entry that lacks an action or postid field
            // simply fails to match instead of throwing.
            if (action.equals(fields.get("action")) && postid.equals(fields.get("postid"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void textPostPagesThroughItsItemsAndLikesAndShares() {
        // Featured row 1 is expected to be the text post p1, which has four pages.
        openFeatured(1);
        assertTrue(screen() instanceof TextPostFragment);
        assertEquals("Patience in Hard Times", title());

        ViewPager pager = (ViewPager) view(R.id.pager);
        // The pager adapter and the page indicator must agree on four pages.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Patience in Hard Times", ((TextView) pager.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Faith", "Belief"), Host.texts(pager.findViewById(R.id.topics)));
        assertEquals(4, ((PageIndicatorView) view(R.id.pager_indicator)).getCount());
        // The continue button moves the pager on by one page. Settling lets the page change and
        // its view logging run before the indicator and the queue are checked.
        pager.findViewById(R.id.continue_button).performClick();
        Host.settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((PageIndicatorView) view(R.id.pager_indicator)).getSelection());
        // Reads the HTML last loaded into the page's WebView with a base URL. It must hold the
        // page body and a reference to the text_content.css stylesheet.
        String html = shadowOf((WebView) pager.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>Page 1 of the article on patience in hard times.</p>"));
        assertTrue(html.contains("text_content.css"));
        // Viewing page 1 queues both an item view and a post view for p1, and records the post
        // under the user's history.
        assertTrue(queued("item_viewed", "p1"));
        assertTrue(queued("post_viewed", "p1"));
        assertNotNull(valueAt(userPath("history/p1")));

        // The PopupMenu only supplies a real Menu to inflate the fragment's options into; it is
        // never shown.
        Menu menu = new PopupMenu(activity, pager).getMenu();
        screen().onCreateOptionsMenu(menu, activity.getMenuInflater());
        // The like item toggles. The border icon means not liked and the filled icon means liked,
        // while the likes entry under the user path appears and then returns to null.
        assertEquals(R.drawable.ic_favorite_border_white_36dp, likeIcon(menu));
        screen().onOptionsItemSelected(menu.findItem(R.id.like));
        Host.settle();
        assertNotNull(valueAt(userPath("likes/p1")));
        assertEquals(R.drawable.ic_favorite_white_36dp, likeIcon(menu));
        screen().onOptionsItemSelected(menu.findItem(R.id.like));
        Host.settle();
        assertEquals(null, valueAt(userPath("likes/p1")));
        assertEquals(R.drawable.ic_favorite_border_white_36dp, likeIcon(menu));

        // Share starts an ACTION_SEND intent whose text is the post title, a newline, then the
        // post link, built from the post id and a slug of the title.
        screen().onOptionsItemSelected(menu.findItem(R.id.share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Patience in Hard Times\nhttps://content-site.example/ta/posts/p1/patience-in-hard-times",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textPostShowsTheShareButtonAtTheEndOfTheLastPage() {
        openFeatured(1);
        TextPostFragment fragment = (TextPostFragment) screen();
        ViewPager pager = (ViewPager) view(R.id.pager);
        // Index 3 is the last of the four pages.
        pager.setCurrentItem(3);
        Host.settle();
        View share = view(R.id.share_fab);
        // The scroll callbacks are called directly with null, as if the reader reached the end and
        // then left it. The share button must be visible only in between.
        fragment.onScrollEndReached(null);
        Host.settle();
        assertEquals(View.VISIBLE, share.getVisibility());
        fragment.onScrollEndLeft(null);
        Host.settle();
        // Checked as not VISIBLE, so either GONE or INVISIBLE passes.
        assertTrue(share.getVisibility() != View.VISIBLE);
    }

    @Test
    public void imagePostShowsPageOfPagesAndLikesTheShownItem() {
        // Featured row 2 is the picture post p2 with three items. Its title shows the position in
        // the form Page n of 3 rather than the post title.
        openFeatured(2);
        assertTrue(screen() instanceof ImagePostFragment);
        assertEquals("Page 1 of 3", title());
        assertEquals("Mosques of the World, picture 1", ((TextView) view(R.id.item_title)).getText().toString());
        assertTrue(queued("item_viewed", "p2"));

        ViewPager pager = (ViewPager) view(R.id.pager);
        // Moving to index 1 changes the title to Page 2 of 3, and the like button then acts on the
        // second item.
        pager.setCurrentItem(1);
        Host.settle();
        assertEquals("Page 2 of 3", title());
        AppCompatImageButton like = (AppCompatImageButton) view(R.id.like);
        like.performClick();
        Host.settle();
        // Item likes are keyed postid:itemid, here p2:p2-i2, whereas the text post's like used the
        // post id alone.
        assertNotNull(valueAt(userPath("likes/p2:p2-i2")));
        // The button's tag holds the liked state as a Boolean, and its drawable switches to the
        // filled heart.
        assertEquals(true, like.getTag());
        assertEquals(R.drawable.ic_favorite_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());

        // A feed link arrives as a new intent, then back returns to the picture post. The pager
        // found there must still hold all three items.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://content-site.example/ta/feed")));
        Host.settle();
        activity.onBackPressed();
        Host.settle();
        assertEquals(3, ((ViewPager) view(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void imagePostTapsBeforeItsItemsArriveDoNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(null);
        // tapRowNow is followed by a tap with no settle in between, so the test expects the tap to
        // land before the items have arrived. The title already reads Page 1 of 3, yet no like is
        // stored.
        tapRowNow(R.id.featured_list, 2);
        view(R.id.like).performClick();
        Host.settle();
        assertEquals("Page 1 of 3", title());
        assertEquals(null, valueAt(userPath("likes")));

        // Going back and reopening gives a fresh screen for the early share tap, which must start
        // no activity.
        activity.onBackPressed();
        Host.settle();
        tapRowNow(R.id.featured_list, 2);
        view(R.id.share).performClick();
        Host.settle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imagePostSharesTheShownPicture() throws Exception {
        // Copies a PNG from the app's resources into a temp file. The sample data is then
        // rewritten so that p2's first picture points at that file URI, giving the share path a
        // local image to load.
        File picture = File.createTempFile("picture", ".png");
        picture.deleteOnExit();
        Files.copy(Paths.get("src/main/res/drawable/ic_book_24dp.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get(Host.SAMPLE_DATA)), StandardCharsets.UTF_8)
                .replace("https://media.content-site.example/images/p2-i1.jpg", Uri.fromFile(picture).toString())
                .getBytes(StandardCharsets.UTF_8));
        // Resetting the services onto the edited data file must happen before openFeatured
        // launches the app.
        Host.reset(data.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openFeatured(2);
        view(R.id.share).performClick();
        activity.onBackPressed();
        Host.settle();
        tapRow(R.id.featured_list, 2);

        view(R.id.share).performClick();
        Intent sent = null;
        // The shared intent appears only after real time passes. The loop polls up to 100 times,
        // 50 ms apart (about five seconds), settling and checking for a started activity on each
        // pass.
        for (int wait = 0; wait < 100 && sent == null; wait++) {
            Thread.sleep(50);
            Host.settle();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("nothing was sent", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The text is the post title, a dash and the item title, then a newline and the item's
        // link under its post.
        assertEquals("Mosques of the World - Mosques of the World, picture 1\n"
                + "https://content-site.example/ta/posts/p2/items/p2-i1/mosques-of-the-world-picture-1",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // The picture is sent as a content URI, not as the file URI placed in the data.
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void imagePostOpensAtTheGivenItem() {
        // A link naming item p2-i3 opens the picture post directly at its third item.
        launch("https://content-site.example/ta/posts/p2/items/p2-i3");
        assertTrue(screen() instanceof ImagePostFragment);
        assertEquals("Page 3 of 3", title());
        assertEquals("Mosques of the World, picture 3", ((TextView) view(R.id.item_title)).getText().toString());
    }

    @Test
    public void videoPostOpensTheItemLinkAndRecordsHistory() {
        // Feed row 1 is expected to be the video post p11 with a single part.
        launch(null);
        navigate(R.id.nav_feed);
        tapRow(R.id.posts, 1);
        assertTrue(screen() instanceof VideoPostFragment);
        assertEquals("Raising Children", title());
        assertEquals("1 part", ((TextView) view(R.id.tracks)).getText().toString());
        assertEquals(Arrays.asList("Family", "Parents"), Host.texts(view(R.id.topics)));

        // Tapping the item opens its watch link with ACTION_VIEW rather than playing in the app.
        // It also records history under p11:p11-i1 and queues item_played.
        tapRow(R.id.items, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://video.content-site.example/watch/p11-i1", open.getDataString());
        assertNotNull(valueAt(userPath("history/p11:p11-i1")));
        assertTrue(queued("item_played", "p11"));
    }
}
