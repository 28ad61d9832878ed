/*
 * Checks the first screen the app shows, and the privacy policy dialog that appears on the first
 * start together with the topic subscription.
 */
package com.zenlerex;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zenlerex.data.Datastore;
import com.zenlerex.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void opensOnFeaturedPostsCategoriesAndLectureTypes() {
        launch(null);

        assertTrue(screen() instanceof TopCategoriesFragment);
        // Reads top to bottom: each featured post with its part or page count, then the lecture
        // types starting with All, then each category with its sub-categories joined by commas.
        // Manners has no sub-categories.
        assertEquals(Arrays.asList(
                "Featured",
                "Explanation of the Forty Hadith", "3 parts",
                "Patience in Hard Times", "3 pages",
                "Mosques of the World", "3 pages",
                "All", "Kitab classes", "Articles", "Public lectures", "Q & A",
                "Categories",
                "Faith", "Belief, Prophets",
                "Worship", "Prayer, Fasting",
                "Family", "Parents",
                "Manners"), screenTexts());
    }

    @Test
    public void showsThePrivacyPolicyOnTheFirstStartOnly() {
        launch(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Host.settle();
        assertTrue(Datastore.get(activity).isPrivacyPolicyShown());
        // Reads the messaging instance's private topics set by reflection, to see which topics
        // were subscribed.
        Set<String> topics = org.robolectric.util.ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
        assertTrue(topics.contains("tamil"));

        // Clears the recorded dialogs and topics so the second launch shows whether it repeats
        // either step. It must repeat neither, since the policy is already marked as shown.
        ShadowDialog.reset();
        topics.clear();
        launch(null);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(topics.contains("tamil"));
    }
}
