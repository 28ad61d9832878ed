/*
 * Checks model and helper rules against the sample data. A post or item parsed from a Realtime
 * Database snapshot must equal one parsed from the matching Firestore document. Other tests cover
 * how item share text is built, how categories are grouped, how likes and history depend on the
 * signed-in user, and that an offline search shows a dialog instead of writing a request. The two
 * private helpers turn asynchronous reads into return values: the callback stores the result, and
 * Host.settle runs before it is returned.
 */
package com.zenlerex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.zenlerex.config.FirestoreConfig;
import com.zenlerex.host.Host;
import com.zenlerex.model.firebase.Category;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.presenters.ItemPresenter;
import com.zenlerex.services.firebase.CategoryService;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.FirestoreHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {

    /**
     * The one-slot array lets the anonymous listener write a result that the enclosing method
     * reads. If the callback has not fired when settle returns, null comes back.
     */
    private DataSnapshot snapshot(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            // Cancellation is ignored, which leaves the result null.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Host.settle();
        return result[0];
    }

    /**
     * Returns the first document of the query result. A query that matches nothing makes get(0)
     * throw IndexOutOfBoundsException, failing the test.
     */
    private QueryDocumentSnapshot document(com.google.firebase.firestore.Query query) {
        final List<QueryDocumentSnapshot> documents = new ArrayList<>();
        query.get().addOnCompleteListener((OnCompleteListener<com.google.firebase.firestore.QuerySnapshot>) task -> {
            for (QueryDocumentSnapshot document : task.getResult()) {
                documents.add(document);
            }
        });
        Host.settle();
        return documents.get(0);
    }

    @Test
    public void postsAndItemsReadTheSameFromBothStores() {
        launch(null);
        Post fromDatabase = Post.from(snapshot("tamil/content/pub_posts/p3"));
        // The same post p3 is looked up by its postid field in the Firestore posts collection.
        Post fromFirestore = Post.from(document(FirestoreConfig.postsRef(FirestoreHelper.db()).whereEqualTo("postid", "p3")));
        for (Post post : Arrays.asList(fromDatabase, fromFirestore)) {
            assertEquals("Explanation of the Forty Hadith", post.getTitle());
            assertEquals(Integer.valueOf(3), post.getCount());
            // Published is in epoch milliseconds: 1765000000000 plus two days of 86400000 ms each
            // gives 1765172800000.
            assertEquals(1765000000000L + 2 * 86400000L, post.getPublished());
            assertEquals(true, post.isAudio());
        }

        // The database item is read from pub_items/p3/p3-i2. The Firestore one comes from p3's
        // items, ordered by position and started after 1, so the first result is the item at
        // position 2.
        Item fromItems = Item.from(snapshot("tamil/content/pub_items/p3/p3-i2"), fromDatabase);
        Item fromSubcollection = Item.from(document(FirestoreConfig.itemsRef(FirestoreHelper.db(), "p3").orderBy("position")
                .startAfter(1)), fromFirestore);
        for (Item item : Arrays.asList(fromItems, fromSubcollection)) {
            assertEquals("p3-i2", item.getItemid());
            assertEquals(2, item.getPosition());
            assertEquals(true, item.isAudio());
            // Each item must point back to the post it was built with, p3.
            assertEquals("p3", item.getPost().getPostid());
        }
    }

    @Test
    public void itemShareTextLinksTheItemUnderItsPost() {
        launch(null);
        // shareText(true) puts the post title and a dash before the item title, while false gives
        // the item title alone. Both end with a newline and the item link, whose last segment is a
        // slug of the item title.
        Post post = Post.from(snapshot("tamil/content/pub_posts/p9"));
        Item item = Item.from(snapshot("tamil/content/pub_items/p9/p9-i1"), post);
        assertEquals("Questions on Prayer - Questions on Prayer, page 1\n"
                        + "https://content-site.example/ta/posts/p9/items/p9-i1/questions-on-prayer-page-1",
                ItemPresenter.of(item).shareText(true));
        assertEquals("Questions on Prayer, page 1\n"
                        + "https://content-site.example/ta/posts/p9/items/p9-i1/questions-on-prayer-page-1",
                ItemPresenter.of(item).shareText(false));
    }

    @Test
    public void categoriesGroupUnderTheirParentsInOrder() {
        launch(null);
        final CategoryService.CategoriesData[] data = new CategoryService.CategoriesData[1];
        // The done callback receives the grouped categories, and settle lets it run before data[0]
        // is read.
        CategoryService.get().categories().done(result -> data[0] = result);
        Host.settle();

        List<String> top = new ArrayList<>();
        for (Category category : data[0].topCategories) {
            top.add(category.getName());
        }
        // Top categories keep the data's order. subCategoriesMap is keyed by parent id, so c2's
        // second child is Fasting, and c4, which has no children, has no entry at all rather than
        // an empty list.
        assertEquals(Arrays.asList("Faith", "Worship", "Family", "Manners"), top);
        assertEquals("Fasting", data[0].subCategoriesMap.get("c2").get(1).getName());
        assertEquals(null, data[0].subCategoriesMap.get("c4"));
        assertEquals("Parents", data[0].categoriesMap.get("c31").getName());
    }

    @Test
    public void likesAndHistoryAreKeptPerUserAndNeedSignIn() {
        launch(null);
        Post post = Post.from(snapshot("tamil/content/pub_posts/p3"));
        Item item = Item.from(snapshot("tamil/content/pub_items/p3/p3-i2"), post);

        // Like and history entries go under the signed-in user's path with key postid:itemid, and
        // unlike removes the like again.
        FirebaseHelper.like(item);
        FirebaseHelper.userHistory(item);
        assertNotNull(valueAt(userPath("likes/p3:p3-i2")));
        assertNotNull(valueAt(userPath("history/p3:p3-i2")));
        FirebaseHelper.unlike(item);
        assertNull(valueAt(userPath("likes/p3:p3-i2")));

        // Taken before signing out, so the later check looks at the same user's likes.
        String likes = userPath("likes");
        // Clears the auth instance's currentUser by reflection. Liking a post afterwards must
        // write nothing, and tamil/user_data must still hold exactly one entry.
        org.robolectric.util.ReflectionHelpers.setField(FirebaseAuth.getInstance(), "currentUser", null);
        FirebaseHelper.like(post);
        assertNull(valueAt(likes));
        assertEquals(1, ((java.util.Map<?, ?>) valueAt("tamil/user_data")).size());
    }

    @Test
    public void offlineSearchWarnsInsteadOfAsking() {
        launch(null);
        navigate(R.id.nav_search);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ((EditText) screen().getView().findViewById(R.id.search_bar)).setText("Prayer");
        screen().getView().findViewById(R.id.search_button).performClick();
        Host.settle();

        // No request is written under tamil/search/requests. Instead, the latest dialog's message
        // asks the user to connect.
        assertNull(valueAt("tamil/search/requests"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No internet connection. Please connect and try again.", message.getText().toString());
    }
}
