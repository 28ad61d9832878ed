/*
 * Launches the app with links on the content site and checks which screen opens, its title and,
 * for audio items, the media loaded into the player. Paths under /posts, /categories, /feed,
 * /search and /lecture-types each open their own screen. An unknown path, or a link to another
 * host, leaves the home screen in place.
 */
package com.zenlerex;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;

import com.zenlerex.host.Host;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends AppTestBase {
    private static final String SITE = "https://content-site.example/ta";

    @Test
    public void postLinkOpensThePost() {
        // A slug after the post id is accepted, and the title comes from the data rather than from
        // the link.
        launch(SITE + "/posts/p1/patience-in-hard-times");
        assertTrue(screen() instanceof TextPostFragment);
        assertEquals("Patience in Hard Times", title());
    }

    @Test
    public void postLinkIsOpenedOnceWhenThePhoneIsTurned() {
        launch(SITE + "/posts/p2");
        // After the phone is turned, the link must not be handled again: there is one back stack
        // entry, and back returns home.
        turn();
        assertTrue(screen() instanceof ImagePostFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        Host.settle();
        assertTrue(screen() instanceof TopCategoriesFragment);
    }

    @Test
    public void audioItemLinkOpensItsPostAndPlaysIt() {
        // An item link opens its post and loads that item into the player by its media id.
        launch(SITE + "/posts/p3/items/p3-i2/part-2");
        assertTrue(screen() instanceof AudioPostFragment);
        assertEquals("p3-i2", MediaControllerCompat.getMediaController(activity).getMetadata().getDescription().getMediaId());
    }

    @Test
    public void categoryLinkOpensTheCategory() {
        launch(SITE + "/categories/c2");
        assertTrue(screen() instanceof CategoryFragment);
        assertEquals("Worship", title());
    }

    @Test
    public void feedLinkOpensTheFeed() {
        launch(SITE + "/feed");
        assertTrue(screen() instanceof PostsFragment);
    }

    @Test
    public void searchLinkRunsThePhraseOrShowsQuickSearches() {
        // The text after # is the search phrase, and the results list the post and its matching
        // pages.
        launch(SITE + "/search#Fasting");
        assertTrue(screen() instanceof SearchFragment);
        assertEquals(Arrays.asList("Rules of Fasting", "Rules of Fasting, page 1", "Rules of Fasting, page 2"), Host.texts(screen().getView().findViewById(R.id.results)));

        // A new intent with no phrase, sent to the running activity, shows the four quick searches
        // instead.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/search")));
        Host.settle();
        assertEquals(4, Host.texts(screen().getView().findViewById(R.id.quick_searches)).size());
    }

    @Test
    public void lectureTypeLinkListsThatType() {
        // In the sample data, type 2 gives the list the title "Q & A" and holds two posts.
        launch(SITE + "/lecture-types/2");
        assertTrue(screen() instanceof CategoryPostsFragment);
        assertEquals("Q & A", title());
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) screen().getView().findViewById(R.id.posts))
                .getAdapter().getItemCount());
    }

    @Test
    public void categoryLectureTypeLinkListsThatTypeInTheCategory() {
        // A number after a category id filters that category by lecture type, and the category
        // name stays as the title.
        launch(SITE + "/categories/c1/1");
        assertTrue(screen() instanceof CategoryPostsFragment);
        assertEquals("Faith", title());
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) screen().getView().findViewById(R.id.posts))
                .getAdapter().getItemCount());
    }

    @Test
    public void otherLinksLeaveTheAppOnItsHomeScreen() {
        // An unknown path with several segments falls back to home, and so does the same path on
        // another host below.
        launch(SITE + "/about/us/here");
        assertTrue(screen() instanceof TopCategoriesFragment);
        launch("https://elsewhere.example/ta/posts/p1");
        assertTrue(screen() instanceof TopCategoriesFragment);
    }
}
