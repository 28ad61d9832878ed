/*
 * Tests the list screens: the feed with its paging, categories with their recent posts and
 * sub-categories, empty categories, and post lists filtered by category and lecture type. Lists
 * are compared through titles, which drops count, relative time and date lines so that only post
 * names remain.
 */
package com.zenlerex;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aotasoft.taggroup.TagGroup;
import com.zenlerex.host.Host;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ListScreensTest extends AppTestBase {

    private List<String> titles(int listId) {
        RecyclerView list = screen().getView().findViewById(listId);
        List<String> texts = Host.texts(list);
        // Removes lines such as "3 pages", "1 part" and "5 minutes ago", and any line ending in
        // four digits, such as a year. A post name that ends in four digits would be dropped as
        // well.
        texts.removeIf(text -> text.matches("\\d+ (pages?|parts?)|.* ago|.*\\d{4}"));
        return texts;
    }

    @Test
    public void feedListsPostsNewestFirstAndLoadsTheNextPageOnScroll() {
        launch(null);
        navigate(R.id.nav_feed);

        assertTrue(screen() instanceof PostsFragment);
        assertEquals("Feed", title());
        RecyclerView posts = screen().getView().findViewById(R.id.posts);
        // The first page holds 10 posts, newest first.
        assertEquals(10, posts.getAdapter().getItemCount());
        assertEquals("Belief in the Unseen", titles(R.id.posts).get(0));

        // Scrolling to the last loaded row brings in the next page, which takes the sample total
        // to 12.
        posts.scrollToPosition(9);
        Host.settle();
        assertEquals(12, posts.getAdapter().getItemCount());
        // Row 11, the last one, is the oldest post.
        assertEquals("Patience in Hard Times", titles(R.id.posts).get(11));

        tapRow(R.id.posts, 1);
        assertTrue(screen() instanceof VideoPostFragment);
    }

    @Test
    public void categoryShowsItsRecentPostsAndOpensASubCategory() {
        launch(null);
        tapRow(R.id.categories_list, 0);

        assertTrue(screen() instanceof CategoryFragment);
        assertEquals("Faith", title());
        assertEquals(Arrays.asList("Belief in the Unseen", "Calligraphy Collection", "Stories of the Prophets",
                "Explanation of the Forty Hadith", "Patience in Hard Times"), titles(R.id.recent_posts_list));
        TagGroup tags = screen().getView().findViewById(R.id.sub_topics);
        assertEquals(Arrays.asList("Belief", "Prophets"), Host.texts(tags));

        // Tapping the second sub-topic tag opens Prophets. Its posts are a subset of Faith's, and
        // it has no sub-categories, so that container is hidden.
        tags.getChildAt(1).performClick();
        Host.settle();
        assertEquals("Prophets", title());
        assertEquals(Arrays.asList("Stories of the Prophets", "Explanation of the Forty Hadith"),
                titles(R.id.recent_posts_list));
        assertEquals(View.GONE, screen().getView().findViewById(R.id.sub_categories_container).getVisibility());

        // Back returns to the parent category.
        activity.onBackPressed();
        Host.settle();
        assertEquals("Faith", title());
    }

    @Test
    public void categoryWithoutPostsShowsTheEmptyState() {
        launch(null);
        // Row 3 is Manners, which holds no posts, so the empty view shows and the recent posts
        // section is hidden.
        tapRow(R.id.categories_list, 3);

        assertEquals("Manners", title());
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, screen().getView().findViewById(R.id.recent_posts_container).getVisibility());
    }

    @Test
    public void postListsFollowCategoryAndLectureType() {
        launch(null);
        // Lecture type row 1 is Kitab classes, because row 0 is All.
        tapRow(R.id.lecture_types_list, 1);
        assertTrue(screen() instanceof CategoryPostsFragment);
        assertEquals("Kitab classes", title());
        assertEquals(Arrays.asList("Belief in the Unseen", "Stories of the Prophets", "Explanation of the Forty Hadith"),
                titles(R.id.posts));

        activity.onBackPressed();
        Host.settle();
        tapRow(R.id.categories_list, 0);
        // more_posts opens the category's full post list, which here has five posts.
        screen().getView().findViewById(R.id.more_posts).performClick();
        Host.settle();
        assertEquals("Faith", title());
        assertEquals(5, titles(R.id.posts).size());

        activity.onBackPressed();
        Host.settle();
        tapRow(R.id.lecture_types_list, 2);
        assertEquals(Arrays.asList("Calligraphy Collection", "Patience in Hard Times"), titles(R.id.posts));

        activity.onBackPressed();
        Host.settle();
        // Row 3, Public lectures, has no posts, so the list screen shows its loading message as
        // "No post found".
        tapRow(R.id.lecture_types_list, 3);
        TextView message = screen().getView().findViewById(R.id.loading_message);
        assertEquals("No post found", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void allOnTheHomeScreenOpensTheFeed() {
        launch(null);
        // Row 0, All, opens the feed screen rather than a filtered list.
        tapRow(R.id.lecture_types_list, 0);
        assertTrue(screen() instanceof PostsFragment);
    }
}
