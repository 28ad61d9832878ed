/*
 * Exercises the search screen: quick-search tags, an empty phrase, a phrase without hits, a screen
 * rotation, and hits that open a post or play an audio item. searchFor types into the search bar,
 * clicks the search button, then settles. Results are read with Host.texts, which also binds
 * RecyclerView rows that are not on screen.
 */
package com.zenlerex;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aotasoft.taggroup.TagGroup;
import com.zenlerex.host.Host;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private void searchFor(String phrase) {
        ((EditText) view(R.id.search_bar)).setText(phrase);
        view(R.id.search_button).performClick();
        Host.settle();
    }

    @Test
    public void quickSearchTagRunsItsSearchAndGroupsHitsByPost() {
        launch(null);
        navigate(R.id.nav_search);
        TagGroup quickSearches = (TagGroup) view(R.id.quick_searches);
        assertEquals(Arrays.asList("Prayer", "Fasting", "Patience", "Family"), Host.texts(quickSearches));

        // Clicking the first tag fills the search bar and hides the quick-search panel. Results
        // are listed grouped by post: each post title followed by its matching items.
        quickSearches.getChildAt(0).performClick();
        Host.settle();

        assertEquals("Prayer", ((EditText) view(R.id.search_bar)).getText().toString());
        assertEquals(View.GONE, view(R.id.quick_search).getVisibility());
        assertEquals(Arrays.asList(
                "The Night Prayer", "The Night Prayer, part 1", "The Night Prayer, part 2",
                "Questions on Prayer", "Questions on Prayer, page 1"), Host.texts(view(R.id.results)));
    }

    @Test
    public void searchKeepsItsTitleWhenThePhoneIsTurned() {
        launch(null);
        navigate(R.id.nav_search);
        turn();
        assertTrue(screen() instanceof SearchFragment);
        assertEquals("Search", title());
    }

    @Test
    public void typedPhraseWithoutHitsSaysSoAndEmptyInputDoesNothing() {
        launch(null);
        navigate(R.id.nav_search);

        // An empty phrase writes no request and leaves the quick searches shown.
        searchFor("");
        assertNull(valueAt("tamil/search/requests"));
        assertEquals(View.VISIBLE, view(R.id.quick_search).getVisibility());

        // A phrase with no hits shows the no-results panel with the phrase quoted, and hides the
        // results list.
        searchFor("Zakat");
        assertEquals(View.VISIBLE, view(R.id.no_results).getVisibility());
        assertEquals("No result for \"Zakat\"", ((TextView) view(R.id.no_results_text)).getText().toString());
        assertEquals(View.GONE, view(R.id.results).getVisibility());
    }

    @Test
    public void postHitOpensThePostAndAudioItemHitPlaysIt() {
        launch(null);
        navigate(R.id.nav_search);
        searchFor("night");

        RecyclerView results = (RecyclerView) view(R.id.results);
        // The first row's second sub-result is item p6-i2. Clicking it starts playback, seen
        // through the activity's media controller.
        View row = results.getChildAt(0);
        LinearLayout items = row.findViewById(R.id.sub_results);
        items.getChildAt(1).performClick();
        Host.settle();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals("p6-i2", controller.getMetadata().getDescription().getMediaId());

        // Clicking the row's main area opens the post itself, an audio post.
        row.findViewById(R.id.main_result_container).performClick();
        Host.settle();
        assertTrue(screen() instanceof AudioPostFragment);
        assertEquals("The Night Prayer", title());

        activity.onBackPressed();
        Host.settle();
        // After going back, a new search still runs. For fasting, Host.texts returns three texts,
        // post titles and items counted together.
        searchFor("fasting");
        assertEquals(3, Host.texts(view(R.id.results)).size());
    }
}
