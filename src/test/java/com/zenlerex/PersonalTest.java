/*
 * Tests the personal screen, which lists the user's likes and recent history read from the
 * database under the signed-in user's path. Each entry is stored as a key mapped to a time. The
 * tests check the order, the history limit, the empty states, and that listeners are removed on
 * leaving.
 */
package com.zenlerex;

import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.zenlerex.host.Host;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PersonalTest extends AppTestBase {

    /**
     * Writes one entry under the user's node. The key is a post id or postid:itemid, and the value
     * is the time used for ordering.
     */
    private void store(String node, String key, long time) {
        FirebaseDatabase.getInstance().getReference(userPath(node)).child(key).setValue(time);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    @Test
    public void showsLikesAndTheLastTenHistoryEntriesNewestFirst() {
        launch(null);
        store("likes", "p1", 100);
        store("likes", "p3:p3-i2", 300);
        store("likes", "p5", 200);
        // Stores twelve history entries with times 1001 to 1012, so only p12 down to p3 should
        // show.
        for (int i = 1; i <= 12; i++) {
            store("history", "p" + i, 1000 + i);
        }
        navigate(R.id.nav_personal);

        // The liked list is checked newest first by stored time, and the item like stored at 300
        // comes first.
        assertEquals(Arrays.asList("Explanation of the Forty Hadith, part 2", "Explanation of the Forty Hadith",
                "Rules of Fasting", "Patience in Hard Times"), Host.texts(view(R.id.liked_list)));
        assertEquals(Arrays.asList("Belief in the Unseen", "Raising Children", "Calligraphy Collection",
                "Questions on Prayer", "Stories of the Prophets", "Kindness to Parents", "The Night Prayer",
                "Rules of Fasting", "Friday Sermon Series", "Explanation of the Forty Hadith"),
                Host.texts(view(R.id.history_list)));

        // History row 1 is a video post in the sample data.
        tapRow(R.id.history_list, 1);
        assertTrue(screen() instanceof VideoPostFragment);

        activity.onBackPressed();
        Host.settle();
        navigate(R.id.nav_home);
        // Leaving the personal screen must remove every listener it held on likes and history.
        assertEquals(0, listenersAt(userPath("likes")) + listenersAt(userPath("history")));
    }

    @Test
    public void withNothingLikedOrSeenSaysSoAndHidesHistory() {
        launch(null);
        navigate(R.id.nav_personal);

        // With no likes, the empty message replaces the list and the history section is hidden
        // entirely.
        assertEquals(View.VISIBLE, view(R.id.empty_liked_list).getVisibility());
        assertEquals(View.GONE, view(R.id.liked_list).getVisibility());
        assertEquals(View.GONE, view(R.id.history_container).getVisibility());
    }
}
